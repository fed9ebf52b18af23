/*
 * Drives BookmarksActivity through its starting intent, action bar items, dialogs and list, and
 * checks both the screen and the shared preferences it writes. Bookmarks are stored under paired
 * keys bookmark_name_i and bookmark_url_string_i, with i counting up from 0, and the tests seed or
 * read those keys directly. Every test starts with an empty store, since Robolectric gives each
 * test a fresh application.
 */
package com.dk.schultz.ug.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    /**
     * Passed in as the URL extra; the tests expect this exact string back, both in the store and
     * in the result.
     */
    private static final String PAGE = "https://www.ug.dk/job";

    /** As NavigationDrawerActivity starts it: the URL extra only when a page is shown. */
    private static BookmarksActivity open(String urlString) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class);
        if (urlString != null) {
            intent.putExtra("urlString", urlString);
        }
        // setup brings the activity to visible, and idle then runs what it posted, so the list is
        // filled before a test reads it.
        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class, intent).setup().get();
        Screen.idle();
        return activity;
    }

    /**
     * The same file name and mode the activity uses, so what is seeded here is what it loads when
     * it is created.
     */
    private static SharedPreferences store() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("UddannelsesGuiden", Context.MODE_PRIVATE);
    }

    private static String shownName(BookmarksActivity activity, int position) {
        ListView list = activity.getListView();
        // Builds the row through the adapter with no view to reuse, so the name is read as it
        // would be drawn even if the list has laid out no rows.
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.bookmarks_list_content)).getText().toString();
    }

    /**
     * Package-private so that WebPagesTest adds bookmarks the same way; returns the dialog with
     * the name typed in but not yet confirmed.
     */
    static AlertDialog newBookmarkDialog(BookmarksActivity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.action_new_bookmark);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        return dialog;
    }

    private static void longPress(BookmarksActivity activity, int position) {
        ListView list = activity.getListView();
        // Calls the list's long-press listener directly, with no row view and the position also
        // passed as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void savesAPageAndReturnsItsUrlWhenTapped() {
        BookmarksActivity activity = open(PAGE);
        // With a page given, the new-bookmark item comes first and the help item second.
        assertEquals(Arrays.asList(R.id.action_new_bookmark, R.id.action_about_bookmarks),
                Screen.actionBarItemIds(activity));

        Screen.press(newBookmarkDialog(activity, "Job"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Job", shownName(activity, 0));

        // Opened again, from the main menu this time: the bookmark is still stored.
        activity = open(null);
        // Without a URL extra there is nothing to save, so only help is offered.
        assertEquals(Collections.singletonList(R.id.action_about_bookmarks), Screen.actionBarItemIds(activity));
        assertEquals(1, activity.getListView().getAdapter().getCount());

        shadowOf(activity.getListView()).performItemClick(0);
        assertEquals(BookmarksActivity.RESULT_URL_REQUESTED, shadowOf(activity).getResultCode());
        assertEquals(PAGE, shadowOf(activity).getResultIntent()
                .getStringExtra(BookmarksActivity.URL_STRING_IDENTIFIER));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enterKeySavesAndBlankNamesAreIgnored() {
        BookmarksActivity activity = open(PAGE);

        Screen.press(newBookmarkDialog(activity, "   "), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, activity.getListView().getAdapter().getCount());
        assertFalse(store().contains("bookmark_name_0"));

        // The spaces around the name are trimmed before storing, and Enter in the field both saves
        // and closes the dialog.
        AlertDialog dialog = newBookmarkDialog(activity, " Job ");
        shadowOf(dialog).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(dialog.isShowing());
        assertEquals("Job", store().getString("bookmark_name_0", null));
        assertEquals(PAGE, store().getString("bookmark_url_string_0", null));
    }

    @Test
    public void deleteAsksFirstAndClosesUpTheStoredIndices() {
        store().edit()
                .putString("bookmark_name_0", "A").putString("bookmark_url_string_0", "https://www.ug.dk/a")
                .putString("bookmark_name_1", "B").putString("bookmark_url_string_1", "https://www.ug.dk/b")
                .putString("bookmark_name_2", "C").putString("bookmark_url_string_2", "https://www.ug.dk/c")
                .commit();
        BookmarksActivity activity = open(null);

        // The first long press is refused with the negative button and changes nothing; the second
        // one is confirmed.
        longPress(activity, 1);
        Screen.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, activity.getListView().getAdapter().getCount());

        longPress(activity, 1);
        Screen.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, activity.getListView().getAdapter().getCount());
        // With B at index 1 deleted, C moves from index 2 down to 1 in both the list and the
        // store, and index 2 is cleared, so the stored indices stay unbroken.
        assertEquals("C", shownName(activity, 1));
        assertEquals("C", store().getString("bookmark_name_1", null));
        assertEquals("https://www.ug.dk/c", store().getString("bookmark_url_string_1", null));
        assertFalse(store().contains("bookmark_name_2"));
    }

    @Test
    public void loadingStopsAtTheFirstMissingName() {
        // Index 1 has a URL but no name, so loading ends there and C at index 2 is never read.
        store().edit()
                .putString("bookmark_name_0", "A").putString("bookmark_url_string_0", "https://www.ug.dk/a")
                .putString("bookmark_url_string_1", "https://www.ug.dk/b")
                .putString("bookmark_name_2", "C").putString("bookmark_url_string_2", "https://www.ug.dk/c")
                .commit();
        BookmarksActivity activity = open(null);

        assertEquals(1, activity.getListView().getAdapter().getCount());
        assertEquals("A", shownName(activity, 0));
    }

    @Test
    public void helpShowsAToastAndUpClosesWithoutAResult() {
        BookmarksActivity activity = open(null);

        shadowOf(activity).clickMenuItem(R.id.action_about_bookmarks);
        assertEquals(activity.getString(R.string.bookmarks_help_text), ShadowToast.getTextOfLatestToast());

        // android.R.id.home is the Up item; it finishes the activity without setting a result, so
        // the caller gets RESULT_CANCELED and no data.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
