/*
 * Launches NavigationDrawerActivity through Screen with a paused download executor that these
 * tests never run, so pages are opened and tracked but never filled. Checks the starting screen,
 * the action bar items that follow the drawer state, that each drawer section and each main menu
 * button pushes its page, and how a tile colours and sizes itself.
 */
package com.dk.schultz.ug.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerActivityTest {

    /**
     * Index i is the page of drawer position i + 1, and of button i in the tile test, in the order
     * MainMenuFragment wires them.
     */
    private static final int[] SECTION_URLS = {R.string.url_section2, R.string.url_section3,
            R.string.url_section4, R.string.url_section5, R.string.url_section6};

    private NavigationDrawerActivity activity;
    private NavigationDrawerFragment drawer;

    @Before
    public void launch() {
        activity = Screen.launch(new PausedExecutorService()).get();
        // The fragment carries the layout id navigation_drawer, the same id under which
        // findViewById returns its ListView.
        drawer = (NavigationDrawerFragment) activity.getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
    }

    @Test
    public void startsOnTheMainMenuWithTheDrawerClosed() {
        assertTrue(Screen.content(activity) instanceof MainMenuFragment);
        assertFalse(drawer.isDrawerOpen());
        assertEquals(Arrays.asList(R.id.action_search, R.id.action_bookmarks, R.id.action_drawer_open),
                Screen.actionBarItemIds(activity));
    }

    @Test
    public void actionBarItemsOpenAndCloseTheDrawerAndTheMenuFollows() {
        shadowOf(activity).clickMenuItem(R.id.action_drawer_open);
        // The click only starts the slide; settleDrawer brings it to its end so that isDrawerOpen
        // and the rebuilt menu can be read.
        Screen.settleDrawer(activity);
        assertTrue(drawer.isDrawerOpen());
        assertEquals(Collections.singletonList(R.id.action_drawer_close), Screen.actionBarItemIds(activity));

        shadowOf(activity).clickMenuItem(R.id.action_drawer_close);
        Screen.settleDrawer(activity);
        assertFalse(drawer.isDrawerOpen());
        assertEquals(Arrays.asList(R.id.action_search, R.id.action_bookmarks, R.id.action_drawer_open),
                Screen.actionBarItemIds(activity));
    }

    @Test
    public void eachDrawerSectionShowsItsPageAndClosesTheDrawer() {
        ListView sections = (ListView) activity.findViewById(R.id.navigation_drawer);
        assertEquals(6, sections.getAdapter().getCount());
        // Position 0 shows the main menu rather than a page, so it is checked after the loop.
        for (int position = 1; position <= 5; position++) {
            // Opened first so the test can see the tap close it again.
            drawer.openDrawer();
            Screen.settleDrawer(activity);
            shadowOf(sections).performItemClick(position);
            Screen.settleDrawer(activity);
            assertFalse(drawer.isDrawerOpen());
            assertEquals(activity.getString(SECTION_URLS[position - 1]), Screen.shownUrl(activity));
        }

        // Each page was pushed: Back shows the one before.
        activity.onBackPressed();
        Screen.idle();
        assertEquals(activity.getString(R.string.url_section5), Screen.shownUrl(activity));

        // Position 0 returns to the main menu even while pages remain in the history.
        shadowOf(sections).performItemClick(0);
        Screen.idle();
        assertTrue(Screen.content(activity) instanceof MainMenuFragment);
    }

    @Test
    public void eachTileAndTheGuideButtonAskForTheirPage() {
        int[] buttons = {R.id.main_button_1, R.id.main_button_2, R.id.main_button_3,
                R.id.main_button_4, R.id.guide_button};
        for (int i = 0; i < buttons.length; i++) {
            // performClick returns true only when a click listener ran, which also proves each
            // button is wired.
            assertTrue(activity.findViewById(buttons[i]).performClick());
            Screen.idle();
            assertEquals(activity.getString(SECTION_URLS[i]), Screen.shownUrl(activity));
            // Back returns to the main menu after each page, so every button is tapped from the
            // same screen.
            activity.onBackPressed();
            Screen.idle();
        }
        assertTrue(Screen.content(activity) instanceof MainMenuFragment);
    }

    @Test
    public void aTileTakesThePressedColourWhileTouchedAndItsHeightFromTheWidth() {
        View tile = activity.findViewById(R.id.main_button_1);
        // The background is a ColorDrawable both while pressed and after release, so its colour
        // can be read straight after the down and the up events.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(0xFF3276B1, ((ColorDrawable) tile.getBackground()).getColor());
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(0xFF06324B, ((ColorDrawable) tile.getBackground()).getColor());

        // An exact width of 200 with no limit on height leaves the height to the tile's onMeasure:
        // this tile, which has a detail line, comes out at 200.
        int width = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tile.measure(width, height);
        assertEquals(200, tile.getMeasuredHeight());

        MainMenuButton withoutDetail = new MainMenuButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Job")
                .addAttribute(R.attr.image, "@drawable/main_menu_image_02")
                .build());
        withoutDetail.measure(width, height);
        assertEquals(180, withoutDetail.getMeasuredHeight());

        MainMenuButton madeInCode = new MainMenuButton(activity);
        madeInCode.measure(width, height);
        // Built in code with no attribute set, a tile still measures and gets the same 180 as one
        // without detail.
        assertEquals(180, madeInCode.getMeasuredHeight());
    }
}
