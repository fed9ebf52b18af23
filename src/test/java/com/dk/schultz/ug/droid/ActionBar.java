package com.dk.schultz.ug.droid;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Menu;
import android.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/** Reads the items that the window's action bar shows, as the framework built them. */
final class ActionBar {

    private ActionBar() {
    }

    static List<Integer> itemIds(Activity activity) {
        Menu menu = ((Toolbar) activity.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("action_bar", "id", "android"))).getMenu();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }
}
