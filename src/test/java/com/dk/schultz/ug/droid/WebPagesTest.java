/*
 * Follows pages from request to display: drawer sections, links inside a page, search, bookmarks,
 * Back and Up, and recreation. Downloads wait in a PausedExecutorService until finishDownloads
 * runs them, so a test can check the screen both before and after a page arrives. What is shown is
 * read from the WebView's last loadDataWithBaseURL call, and the current address from the content
 * fragment; the two differ while a download is pending.
 */
package com.dk.schultz.ug.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own empty executor.
     */
    private final PausedExecutorService downloads = new PausedExecutorService();
    private ActivityController<NavigationDrawerActivity> controller;
    private NavigationDrawerActivity activity;

    @Before
    public void launch() {
        controller = Screen.launch(downloads);
        activity = controller.get();
    }

    private void openSection(int position) {
        shadowOf((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(position);
        Screen.idle();
    }

    private void finishDownloads() {
        // Runs every queued download on this thread; the idle that follows lets their results
        // reach the screen through the main looper.
        downloads.runAll();
        Screen.idle();
    }

    private WebView webView() {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    private ShadowWebView.LoadDataWithBaseURL shownPage() {
        // Null until a download has finished, because the page is only put into the WebView once
        // its text is in.
        return shadowOf(webView()).getLastLoadDataWithBaseURL();
    }

    private boolean upArrowShown() {
        return (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private void back() {
        activity.onBackPressed();
        Screen.idle();
    }

    private void up() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Screen.idle();
    }

    @Test
    public void aSectionDownloadsItsPageAndShowsItWithTheStyle() {
        openSection(1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertNull(shownPage());

        finishDownloads();
        assertFalse(progress.isShowing());
        // The base URL keeps only the page's scheme and host, and the data is the downloaded page
        // with a style block added to its head that hides the header, breadcrumb and cookie notice
        // and removes the body's top padding.
        assertEquals("https://www.ug.dk", shownPage().baseUrl);
        assertEquals("<html><head><title>/uddannelser</title><style>body{padding-top:0}header{display:none}"
                + ".breadcrumb{display:none}.ug3-cookie-info-container{display:none}</style></head>"
                + "<body><h1>/uddannelser</h1></body></html>", shownPage().data);
        assertTrue(upArrowShown());
    }

    @Test
    public void aPageThatFailsToDownloadOrIsEmptyShowsEmpty() throws IOException {
        // This address cannot be fetched; the failure still shows a page, empty, whose base URL is
        // built from the address's scheme and host.
        activity.onURLRequest("https://offline.example/side");
        Screen.idle();
        finishDownloads();
        assertEquals("", shownPage().data);
        assertEquals("https://offline.example", shownPage().baseUrl);

        // A file URI to a fresh empty temp file reads without error but yields no text, which
        // shows the same empty page.
        activity.onURLRequest(File.createTempFile("empty", ".html").toURI().toString());
        Screen.idle();
        finishDownloads();
        assertEquals("", shownPage().data);
    }

    @Test
    public void aPageDownloadedWhileTheAppIsAwayShowsOnReturn() {
        openSection(1);
        controller.pause().saveInstanceState(new Bundle()).stop();
        finishDownloads();
        controller.start().resume();
        // After start and resume, the page whose download ended while the activity was stopped is
        // the one on screen.
        assertTrue(shownPage().data.contains("<h1>/uddannelser</h1>"));
    }

    @Test
    public void linksOfTheSiteLoadInTheAppAndOthersLeaveIt() {
        openSection(1);
        finishDownloads();
        ShadowActivity shadowActivity = shadowOf(activity);
        WebView webView = webView();

        // A tool path on the site and a link to another host both go to the device as ACTION_VIEW
        // intents for the same URI, and the WebView is told not to load them.
        for (String leaving : new String[]{"https://www.ug.dk/vaerktoej/beregner", "https://example.org/x"}) {
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, leaving));
            Intent view = shadowActivity.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(leaving), view.getData());
        }
        // From here Robolectric makes startActivity throw when no activity resolves the intent; a
        // link with a scheme nothing handles must still be consumed without that exception
        // escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "intet-program:x"));

        // Another page of the site is pushed as new content inside the app and downloaded like a
        // section page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://ug.dk/job/tomrer");
        finishDownloads();
        assertTrue(shownPage().data.contains("<h1>/job/tomrer</h1>"));
        assertEquals("https://ug.dk/job/tomrer", Screen.shownUrl(activity));
        back();
        assertEquals(activity.getString(R.string.url_section2), Screen.shownUrl(activity));

        // Fetched again because Back replaced the content fragment, and its WebView with it.
        webView = webView();
        // The site's root address returns to the main menu instead of loading a page, and starts
        // nothing outside the app.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.ug.dk/");
        Screen.idle();
        assertTrue(Screen.content(activity) instanceof MainMenuFragment);
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void backAndUpPopTheHistoryThenBackLeavesTheApp() {
        openSection(1);
        openSection(2);

        up();
        assertEquals(activity.getString(R.string.url_section2), Screen.shownUrl(activity));
        back();
        assertTrue(Screen.content(activity) instanceof MainMenuFragment);
        assertFalse(upArrowShown());

        // On the main menu Up does nothing, while Back finishes the activity and so leaves the
        // app.
        up();
        assertTrue(Screen.content(activity) instanceof MainMenuFragment);
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the search dialog from the action bar, types the term and confirms it with Enter or
     * the positive button; either way the dialog must close.
     */
    private void search(String term, boolean byEnterKey) {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(term);
        if (byEnterKey) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            Screen.idle();
        } else {
            Screen.press(dialog, AlertDialog.BUTTON_POSITIVE);
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void searchLoadsTheTrimmedEncodedTermAndNothingWhenBlank() {
        search("  data science ", false);
        // The term is trimmed and form-encoded, so the space becomes a plus sign; the address is
        // set at once while the download waits.
        assertEquals("https://www.ug.dk/search/data+science", Screen.shownUrl(activity));
        finishDownloads();
        assertTrue(shownPage().data.contains("Resultater for data science"));

        search("æble", true);
        assertEquals("https://www.ug.dk/search/%C3%A6ble", Screen.shownUrl(activity));

        search("   ", false);
        // A blank term loads nothing, so the last search stays shown, and Back returning to the
        // one before shows that each search is pushed.
        assertEquals("https://www.ug.dk/search/%C3%A6ble", Screen.shownUrl(activity));
        back();
        assertEquals("https://www.ug.dk/search/data+science", Screen.shownUrl(activity));
    }

    private BookmarksActivity openBookmarks() {
        shadowOf(activity).clickMenuItem(R.id.action_bookmarks);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Started for a result with request code 999; Robolectric only records the start, so the
        // bookmarks screen is built here from the recorded intent.
        assertEquals(999, started.requestCode);
        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class, started.intent)
                .setup().get();
        Screen.idle();
        return bookmarks;
    }

    @Test
    public void bookmarksOpenWithThePageAndAChosenOneLoads() {
        assertNull(openBookmarks().getIntent().getStringExtra("urlString"));

        openSection(2);
        BookmarksActivity bookmarks = openBookmarks();
        assertEquals(activity.getString(R.string.url_section3), bookmarks.getIntent().getStringExtra("urlString"));
        Screen.press(BookmarksActivityTest.newBookmarkDialog(bookmarks, "Job"), AlertDialog.BUTTON_POSITIVE);

        openSection(0);
        bookmarks = openBookmarks();
        shadowOf(bookmarks.getListView()).performItemClick(0);
        // Feeds the bookmarks screen's result back to the activity under the request that started
        // it, as the framework would once that screen finishes.
        shadowOf(activity).receiveResult(bookmarks.getIntent(), shadowOf(bookmarks).getResultCode(),
                shadowOf(bookmarks).getResultIntent());
        Screen.idle();
        assertEquals(activity.getString(R.string.url_section3), Screen.shownUrl(activity));
        finishDownloads();
        assertTrue(shownPage().data.contains("<h1>/job</h1>"));

        // Back shows the section opened earlier: the bookmark's page was pushed on top of a
        // history that still held that entry.
        back();
        assertEquals(activity.getString(R.string.url_section3), Screen.shownUrl(activity));
    }

    @Test
    public void recreationShowsTheTopOfTheHistoryOrTheMainMenu() {
        controller.recreate();
        Screen.idle();
        // recreate builds a new activity, so the field is read again from the controller.
        activity = controller.get();
        assertTrue(Screen.content(activity) instanceof MainMenuFragment);

        openSection(1);
        openSection(2);
        // With two pages pushed, the new activity shows the top one and keeps the one below for
        // Back.
        controller.recreate();
        Screen.idle();
        activity = controller.get();
        assertEquals(activity.getString(R.string.url_section3), Screen.shownUrl(activity));
        back();
        assertEquals(activity.getString(R.string.url_section2), Screen.shownUrl(activity));
    }
}
