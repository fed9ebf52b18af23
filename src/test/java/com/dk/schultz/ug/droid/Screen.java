/*
 * Test helpers that launch the app, drain the main looper, and read what a user would see: the
 * fragment in the content container, its URL, and the action bar items in order. Launching routes
 * ShadowPausedAsyncTask to a given executor, and most steps end in idle so that work posted to the
 * main looper has run before anything is checked.
 */
package com.dk.schultz.ug.droid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests drive and read as a user would: the launched app, its action bar and drawer. */
final class Screen {

    private Screen() {
    }

    /**
     * Launches NavigationDrawerActivity as the start does. Downloads wait in the returned executor
     * until the test runs them.
     */
    static ActivityController<NavigationDrawerActivity> launch(PausedExecutorService downloads) {
        // Set before the activity is built, so even downloads started during launch wait in the
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        ActivityController<NavigationDrawerActivity> controller = Robolectric.buildActivity(
                NavigationDrawerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog's buttons call their listeners through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static Fragment content(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Works only while the content is a WebContentFragment; on the main menu the cast throws
     * ClassCastException.
     */
    static String shownUrl(Activity activity) {
        return ((WebContentFragment) content(activity)).getCurrentUrlString();
    }

    /** Lets the drawer's slide run to its end, as the frames of a device would. */
    static void settleDrawer(Activity activity) {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Moves the clock a second ahead, past the end of the slide; computeScroll, which a frame
        // would call, then moves the drawer, twice as two frames would, and idle runs the state
        // change and callbacks it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        drawerLayout.computeScroll();
        idle();
    }

    /** The menu that the window's action bar shows, as the framework built it. */
    static Menu actionBarMenu(Activity activity) {
        // The window's action bar is a Toolbar with the platform id action_bar, so the id is
        // looked up by name in the system resources.
        return ((Toolbar) activity.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("action_bar", "id", "android"))).getMenu();
    }

    static List<Integer> actionBarItemIds(Activity activity) {
        Menu menu = actionBarMenu(activity);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }
}
