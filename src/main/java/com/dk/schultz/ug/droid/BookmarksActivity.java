/*
 * Shows the saved bookmarks as a list, returns a tapped bookmark's URL to the calling activity and
 * lets the user add or delete bookmarks. Bookmarks live in the mBookmarks list, which the adapter
 * draws from; every change to that list goes through saveData, which rewrites the whole
 * preferences file and refreshes the adapter. The caller can pass the page it is showing as the
 * "urlString" extra, and only then is the menu with the new-bookmark button inflated. A new
 * bookmark pairs the name the user types with that URL.
 */
package com.dk.schultz.ug.droid;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class BookmarksActivity extends ListActivity {
	
	private static final String PREFERENCES_NAME = "UddannelsesGuiden";
	
	/**
	 * Result code sent back with a chosen bookmark; NavigationDrawerActivity loads the URL only
	 * when it receives this code.
	 */
	public static final int RESULT_URL_REQUESTED = 1;
	public static final int BOOKMARK_RESULT_IDENTIFIER = 999;
	public static final String URL_STRING_IDENTIFIER = "url_string";
	
	/**
	 * Each bookmark at index i is stored as two keys, these prefixes plus i, so index 0 uses
	 * "bookmark_name_0" and "bookmark_url_string_0".
	 */
	private static final String KEY_PREFIX_NAME = "bookmark_name_";
	private static final String KEY_PREFIX_URL_STRING = "bookmark_url_string_";
	
	/**
	 * One bookmark: the name shown in the list and the URL it opens.
	 */
	public class BookmarkEntry {
		
		private String name;
		private String urlString;
		
		public BookmarkEntry(String name, String urlString) {
			this.name = name;
			this.urlString = urlString;
		}
		
		public String getName() {
			return this.name;
		}
		
		public String getUrlString() {
			return this.urlString;
		}
		
	}
	
	/**
	 * Adapter over the activity's own mBookmarks list, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public class BookmarksArrayAdapter extends ArrayAdapter<BookmarksActivity.BookmarkEntry> {
		private final Context context;
		private final ArrayList<BookmarksActivity.BookmarkEntry> values;

		public BookmarksArrayAdapter(Context context, ArrayList<BookmarksActivity.BookmarkEntry> values) {
			super(context, R.layout.bookmarks_list_item, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and fills it with the entry's name only; the URL is not
			// shown.
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.bookmarks_list_item,
					parent, false);
			TextView textView = (TextView) rowView
					.findViewById(R.id.bookmarks_list_content);
			textView.setText(this.values.get(position).getName());
			return rowView;
		}
	}
	
	private BookmarksArrayAdapter mAdapter;
	private ArrayList<BookmarkEntry> mBookmarks;
	
	/**
	 * URL of the page the caller is showing, or null when no page was passed; it decides which
	 * menu is inflated and becomes the URL of any new bookmark.
	 */
	private String mCurrentUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		mCurrentUrl = intent.getStringExtra("urlString");
		
		// The list must be loaded before the adapter is built, because the adapter keeps this same
		// list instance.
		mBookmarks = loadData();
		
		mAdapter = new BookmarksArrayAdapter(this, mBookmarks);
		setListAdapter(mAdapter);
		
		setContentView(R.layout.activity_bookmarks);
		
		
		ListView list = getListView();
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
				// Position is captured as final so the delete button removes the entry that was
				// long-pressed.
				final BookmarkEntry entry = mBookmarks.get(position);
				
				AlertDialog.Builder alert = new AlertDialog.Builder(BookmarksActivity.this)
		        .setTitle(getString(R.string.delete_alert_title))
		        .setMessage(getString(R.string.delete_alert_message) + 
		        		" '" + entry.getName() + "'?")
		        .setPositiveButton(getString(R.string.alert_button_delete), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface arg0, int arg1) {
		            	// saveData also refreshes the adapter, so the row disappears once the file
		            	// is rewritten.
		            	mBookmarks.remove(position);
		            	saveData(mBookmarks);
		            }
		        }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface arg0, int arg1) {

		            }
		        }).setIcon(android.R.drawable.ic_dialog_alert);

				alert.show();
				
				// Returning true consumes the long press, so onListItemClick does not fire as
				// well.
				return true;
			}
		});
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (mCurrentUrl == null) {
			getMenuInflater().inflate(R.menu.bookmarks, menu);
		} else {
			getMenuInflater().inflate(R.menu.bookmarks_with_new_button, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.action_about_bookmarks) {
			Toast toast = Toast.makeText(BookmarksActivity.this, getString(R.string.bookmarks_help_text), Toast.LENGTH_LONG);
			toast.show();
		} else if (id == R.id.action_new_bookmark) {
			openNewBookmarkAlert();
		} else {
			// The up button closes the bookmarks screen, and the event is still passed on to the
			// superclass.
			if (id == android.R.id.home) {
				finish();
			}
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		BookmarkEntry entry = mBookmarks.get(position);
		
		String urlString = entry.getUrlString();
		
		Intent resultIntent = new Intent();
		// The URL goes back under URL_STRING_IDENTIFIER, and finish() then delivers the result to
		// the caller's onActivityResult.
		resultIntent.putExtra(URL_STRING_IDENTIFIER, urlString);
		
		setResult(RESULT_URL_REQUESTED, resultIntent);
		
		finish();
	}
	
	private void saveData(ArrayList<BookmarkEntry> bookmarks) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		// Clearing first removes keys with indexes beyond the new list size. For example, after
		// deleting one of three bookmarks, indexes 0 and 1 are rewritten and no index 2 remains,
		// which keeps the indexes contiguous as loadData requires.
		editor.clear();
		
		for (int i = 0; i < bookmarks.size(); i++) {
			BookmarkEntry entry = bookmarks.get(i);
			editor.putString(KEY_PREFIX_NAME + i, entry.getName());
			editor.putString(KEY_PREFIX_URL_STRING + i, entry.getUrlString());
		}
		
		// commit() writes synchronously, so the file is up to date before the list redraws.
		editor.commit();
		
		mAdapter.notifyDataSetChanged();
	}
	
	private ArrayList<BookmarkEntry> loadData() {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		
		// Reads index 0, 1, 2, … and stops at the first index with no name. With names stored at 0
		// and 1, the loop adds two entries, finds index 2 empty and returns; entries after a gap
		// are never read.
		int i = 0;
		String name;
		ArrayList<BookmarkEntry> bookmarks = new ArrayList<BookmarkEntry>();
		do {
			name = prefs.getString(KEY_PREFIX_NAME + i, null);
			String urlString = prefs.getString(KEY_PREFIX_URL_STRING + i, null);
			
			if (name != null) {
				BookmarkEntry entry = new BookmarkEntry(name, urlString);
				bookmarks.add(entry);
			}
			
			i++;
		} while (name != null);
		
		return bookmarks;
	}
	
	private void openNewBookmarkAlert() {
        // A single-line text field for the bookmark name. It is saved by the positive button or by
        // the Enter key, and both paths hide the soft keyboard first.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setMaxLines(1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.new_bookmark_alert_title))
                .setMessage(getString(R.string.new_bookmark_alert_message))
                .setView(input)
                .setPositiveButton(getString(R.string.new_bookmark_alert_button),
                		new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int whichButton) {
			                	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			
				                addCurrentUrl(input);
			                }
            			}
        	)
                .setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });
        
        final AlertDialog alertDialog = builder.create();
        
        // Shows the soft keyboard as soon as the dialog opens, so the user can type straight away.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
        
        input.setImeActionLabel(getString(R.string.keyboard_action_key_save), KeyEvent.KEYCODE_ENTER);
        input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    
                    addCurrentUrl(input);
                    // The Enter path closes the dialog itself, because no dialog button was
                    // pressed that would close it.
                    alertDialog.dismiss();
                    
                    return true;
                }
                
                return false;
            }
        });
	}
	
	private void addCurrentUrl(EditText input) {
		// Names that are empty after trimming are ignored, so nothing is added.
		String name = input.getText().toString().trim();
    	if (!name.equals("")) {
    		BookmarkEntry newEntry = new BookmarkEntry(name, mCurrentUrl);
    		mBookmarks.add(newEntry);
    		saveData(mBookmarks);
    		mAdapter.notifyDataSetChanged();
    	}
	}

}
