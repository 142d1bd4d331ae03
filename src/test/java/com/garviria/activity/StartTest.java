/*
 * Robolectric tests drive the launcher, the guide pager and the index screen's bottom tabs, with
 * AppRun.server() before each test and AppRun.answered() after it. A screen leads to the next
 * through AppRun.next, which returns the activity that a click or a launch started. The shown
 * helper picks the visible fragment, so a tab switch is checked by the type of fragment it leaves
 * on screen. The first test reads the preference that the guide writes, so a second launch goes
 * straight to the index. The last test logs in first, so the index opens on its logged-in tab.
 */
package com.garviria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dordeno.garviria.R;
import com.garviria.fragment.CommunityFindFragment1;
import com.garviria.fragment.CommunityIndexFragment;
import com.garviria.fragment.MarketHomeFragment;
import com.garviria.fragment.PersonFragment;
import com.garviria.testing.AppRun;
import com.garviria.utils.World;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1-3: the launcher routes to the guide or the index; the guide's end; the index's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Called before any screen is built, because the launcher and the index load from this
        // server as soon as they are set up.
        AppRun.server();
    }

    @After
    public void tearDown() {
        AppRun.answered();
    }


    @Test
    public void firstRunGoesThroughTheGuideToTheIndexAndIsRemembered() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Activity guide = AppRun.next(welcome);
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.updata_viewpager);
        // The guide has four pages, so index 3 is the last one, and only that page is expected to
        // show its finish button.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        View finish = null;
        // The pager keeps more than the current page as children, so the loop searches for the one
        // finish button that is visible rather than using a fixed child index; if none is visible,
        // finish stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.tv_finish);
            if (button.getVisibility() == View.VISIBLE) {
                finish = button;
            }
        }
        finish.performClick();
        assertTrue(AppRun.next(guide) instanceof IndexActivity);
        // The default passed here is true, so reading false proves that the guide wrote the flag
        // rather than that the flag is simply absent.
        assertFalse(World.loginOutSharedPreferences.getBoolean("isFirstOpen", true));

        // A fresh launcher skips the guide because of the flag written above, so the next screen
        // is the index itself.
        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(AppRun.next(again) instanceof IndexActivity);
    }

    @Test
    public void indexStartsOnFindWhenLoggedOutAndItsTabsSwitch() {
        FragmentActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // When logged out, the index opens on the find fragment; the add tab needs a login, so it
        // starts the login screen instead of showing a fragment.
        assertTrue(shown(index) instanceof CommunityFindFragment1);
        index.findViewById(R.id.firstpager_shop).performClick();
        assertTrue(shown(index) instanceof MarketHomeFragment);
        index.findViewById(R.id.firstpager_person).performClick();
        assertTrue(shown(index) instanceof PersonFragment);
        index.findViewById(R.id.firstpager_add).performClick();
        assertTrue(AppRun.next(index) instanceof LoginActivity);
    }

    /** Job 3, a rotation: the index is built again on 社区 and the app goes on. */
    @Test
    public void indexIsRecreatedOnItsCommunityTab() {
        AppRun.login("13800000031", "pw0031");
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        assertTrue(shown(controller.get()) instanceof CommunityIndexFragment);
        // recreate runs the destroy-and-create cycle of a configuration change, and
        // controller.get() then returns the new instance, so the checks below look at the rebuilt
        // screen.
        controller.recreate();
        assertFalse(controller.get().isFinishing());
        assertTrue(shown(controller.get()) instanceof CommunityIndexFragment);
        assertTrue(World.Is_login());
    }

    private static Fragment shown(FragmentActivity activity) {
        // Waits on a condition that is already true, so the only effect is that AppRun.until gets
        // to run pending work before the fragment list is read.
        AppRun.until(() -> true);
        // Returns the first visible fragment in the manager's order, or null when none is visible,
        // which makes the caller's instanceof check fail.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
