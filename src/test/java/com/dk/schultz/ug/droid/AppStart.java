/*
 * Starts the app as a device launcher would, by asking the package manager for this package's
 * LAUNCHER activity and building it under Robolectric. Once the main looper has drained, it prints
 * the action bar title and items, the drawer's sections, each tile's title and detail, and the
 * guide button's text, so the first screen can be read without a device.
 */
package com.dk.schultz.ug.droid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part. It launches under Robolectric the launcher activity that the
 * manifest names and prints what the screen shows. Its name keeps it out of the test run; README
 * gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; with no launcher entry in the manifest, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The launch intent is passed on so the activity gets the same start a launcher gives, and
        // setup runs it through create, start and resume until visible.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Runs the work the start posted to the main looper, such as committed fragment changes,
        // before the screen is read.
        Screen.idle();

        System.out.println("action bar title: " + activity.getActionBar().getTitle());
        Menu menu = Screen.actionBarMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("action bar item: " + menu.getItem(i).getTitle());
        }
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("drawer section: " + drawer.getAdapter().getItem(i));
        }
        for (int id : new int[]{R.id.main_button_1, R.id.main_button_2, R.id.main_button_3, R.id.main_button_4}) {
            View tile = activity.findViewById(id);
            System.out.println("tile: "
                    + ((TextView) tile.findViewById(R.id.main_menu_button_skeleton_title)).getText() + " - "
                    + ((TextView) tile.findViewById(R.id.main_menu_button_skeleton_detail)).getText());
        }
        System.out.println("button: " + ((TextView) activity.findViewById(R.id.guide_button)).getText());
    }
}
