/*
 * Main screen: a navigation drawer plus a container that shows either the main menu fragment or a
 * web content fragment. mUrlHistory is a stack of visited URLs; its top is the page on screen, and
 * an empty stack means the main menu. Back and up pop that stack, while drawer items, searches,
 * bookmarks and links from the web fragment push onto it. The stack is saved with the instance
 * state, and after recreation mRestoreFromHistory makes the first drawer callback redisplay the
 * last page instead of acting on a drawer position.
 */
package com.dk.schultz.ug.droid;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NavigationDrawerActivity extends Activity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks,
		MainMenuFragment.OnMainMenuFragmentInteractionListener,
		WebContentFragment.OnWebContentFragmentInteractionListener {
	
	/**
	 * Request code for the bookmarks screen, matched in onActivityResult.
	 */
	private static final int BOOKMARK_REQUEST_IDENTIFIER = 999;
	
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private MainMenuFragment mCurrentMainMenuFragment;
	private WebContentFragment mCurrentWebContentFragment;
	
	private ArrayList<String> mUrlHistory;
	/**
	 * True only between recreation and the first drawer selection callback, which clears it.
	 */
	private boolean mRestoreFromHistory;

	/**
	 * Fired when the activity is first created or recreated.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState == null) {
        	mUrlHistory = new ArrayList<String>();
        	mRestoreFromHistory = false;
        } else {
        	// Restores the history saved in onSaveInstanceState under the same key.
        	mUrlHistory = savedInstanceState.getStringArrayList("urlHistory");
        	mRestoreFromHistory = true;
        }
        
        setContentView(R.layout.activity_navigation_drawer);
        
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putStringArrayList("urlHistory", mUrlHistory);
	}
	
	private void loadUrl(String urlString) {
		// Pushes the URL before showing it. doLoadUrl shows a page without touching the history,
		// for pages that are already on the stack.
		mUrlHistory.add(urlString);
		doLoadUrl(urlString);
	}

	private void doLoadUrl(String urlString) {
		mCurrentWebContentFragment = WebContentFragment.newInstance(urlString);
        mCurrentMainMenuFragment = null;
		
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, mCurrentWebContentFragment)
                .commit();
	}
	
	/**
	 * Shows the main menu and hides the up arrow; mUrlHistory is left unchanged.
	 */
	private void loadMainMenu() {
		mCurrentMainMenuFragment = MainMenuFragment.newInstance();
        mCurrentWebContentFragment = null;
        
		FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, mCurrentMainMenuFragment)
                .commit();
        
        getActionBar().setDisplayHomeAsUpEnabled(false);
	}

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    	if (mRestoreFromHistory) {
    		mRestoreFromHistory = false;
    		
    		// On recreation, redisplays the top of the restored history with doLoadUrl, so it is
    		// not pushed a second time.
    		if (mUrlHistory.size() == 0) {
    			loadMainMenu();
    		} else {
    			String urlString = mUrlHistory.get(mUrlHistory.size()-1);
    			doLoadUrl(urlString);
    		}
    	} else {
    		// Position 0 is the main menu and positions 1 to 5 load fixed section URLs; any other
    		// position does nothing.
    		switch(position) {
    		case 0:
    			loadMainMenu();
    			break;
    		case 1:
    			loadUrl(getString(R.string.url_section2));
    			break;
    		case 2:
    			loadUrl(getString(R.string.url_section3));
    			break;
    		case 3:
    			loadUrl(getString(R.string.url_section4));
    			break;
    		case 4:
    			loadUrl(getString(R.string.url_section5));
    			break;
    		case 5:
    			loadUrl(getString(R.string.url_section6));
    			break;
    		}
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// With no pages on the stack, the default back behaviour runs; otherwise back steps
    	// through the page history.
    	if (mUrlHistory.size() == 0) {
    		super.onBackPressed();
    	} else {
    		goBack();
    	}
    }
    
    /**
     * Callers check first that the stack is not empty. Pops the current page, then shows the new
     * top without pushing it: [A, B] becomes [A] and shows A, while [A] becomes empty and shows
     * the main menu.
     */
    private void goBack() {
    	mUrlHistory.remove(mUrlHistory.size() - 1);
    	
		if (mUrlHistory.size() == 0) {
			loadMainMenu();
		} else {
			String urlString = mUrlHistory.get(mUrlHistory.size()-1);
			doLoadUrl(urlString);
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;

		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.navigation_drawer, menu);
			result = true;
		} else {
			result = super.onCreateOptionsMenu(menu);
		}
		
		return result;
	}
	
	private void openSearchAlert() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setMaxLines(1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.search_alert_dialog))
                .setView(input)
                .setPositiveButton(getString(R.string.search_alert_button),
                		new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int whichButton) {
			                    // The keyboard is hidden before loading, because the dialog closes
			                    // and the keyboard would otherwise stay open over the new page.
			                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			
			                    handleSearchRequest(input);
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
        
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
        
        input.setImeActionLabel(getString(R.string.keyboard_action_key_search), KeyEvent.KEYCODE_ENTER);
        input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    
                    handleSearchRequest(input);
                    alertDialog.dismiss();
                    
                    return true;
                }
                
                return false;
            }
        });
	}
	
	private void handleSearchRequest(EditText input) {
		try {
			// Trims and URL-encodes the query as UTF-8, so "a b" becomes "a+b" in the search path.
			// Input that is empty after trimming loads nothing.
			String searchString = URLEncoder.encode(input.getText().toString().trim(), "UTF-8");

			if (!searchString.equals("")) {
				loadUrl("https://www.ug.dk/search/" + searchString);
			}
		} catch (UnsupportedEncodingException ex) {}
	}
	
	/**
	 * Listener for WebView to tell us to load a new url.
	 */
	@Override
	public void onURLRequest(String urlString) {
		loadUrl(urlString);
	}
	
	/**
	 * Listener for WebView to tell us to add an already loaded address to our history.
	 */
	@Override
	public void onUrlInterceptedAndLoaded(String urlString) {
		// Pushes without loading, because the web fragment has already shown the page; back then
		// returns to the page before it.
		mUrlHistory.add(urlString);
	}
	
	/**
	 * Listener for the {@link WebContentFragment} to tell us that the user wants to browse to the root url
	 * of the site. 
	 */
	@Override
	public void onRootUrlRequest() {
		loadMainMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_search:
			openSearchAlert();
			break;
		case R.id.action_drawer_open:
			mNavigationDrawerFragment.openDrawer();
			break;
		case R.id.action_drawer_close:
			mNavigationDrawerFragment.closeDrawer();
			break;
		case R.id.action_bookmarks:
			Intent bookmarksIntent = new Intent(this, BookmarksActivity.class);
			if (mCurrentWebContentFragment != null) {
				// The current page is passed only when a web page is shown, and its presence is
				// what lets BookmarksActivity offer the new-bookmark button.
				bookmarksIntent.putExtra("urlString", mCurrentWebContentFragment.getCurrentUrlString());
			}
			startActivityForResult(bookmarksIntent, BOOKMARK_REQUEST_IDENTIFIER);
			break;
		case android.R.id.home:
			// Up does nothing on the main menu; otherwise it behaves like back.
			if (mUrlHistory.size() > 0) {
				goBack();
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        case BOOKMARK_REQUEST_IDENTIFIER:
        	// Only an explicit bookmark choice carries this code; a result with any other code
        	// loads nothing.
        	if (resultCode == BookmarksActivity.RESULT_URL_REQUESTED) {
        		String urlString = data.getStringExtra(BookmarksActivity.URL_STRING_IDENTIFIER);
				// The chosen bookmark is pushed onto the history like any other navigation.
				loadUrl(urlString);
        	}
            
            break;
        }
    }

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_navigation_drawer,
					container, false);
			
			return rootView;
		}
	}

}
