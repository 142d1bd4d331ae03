/*
 * Drives the app through its first screens under Robolectric and prints each one in turn. It
 * builds the launcher screen and follows each started activity with AppRun.next. It leaves the
 * first-run guide by paging to its last page and tapping the finish button that is visible, then
 * taps the four index tabs one after another. Every print gives the screen's class name and its
 * visible texts joined by " | ", so the output reads as a trace of the launch.
 */
package com.garviria;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dordeno.garviria.R;
import com.garviria.activity.WelcomeActivity;
import com.garviria.testing.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program in its host, Robolectric, as Android would from the manifest: World, then
 * the launcher WelcomeActivity, the first-run guide and the index with its tabs, against the server
 * stand-in; prints each screen's class and its visible texts. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        System.out.println("server stand-in on 127.0.0.1:" + AppRun.server().port());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(welcome);
        Activity guide = AppRun.next(welcome);
        print(guide);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.updata_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // The pager can hold several pages as children at once, so every child's finish view is
        // checked and only a visible one is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View finish = pager.getChildAt(i).findViewById(R.id.tv_finish);
            if (finish.getVisibility() == View.VISIBLE) {
                finish.performClick();
            }
        }
        Activity index = AppRun.next(guide);
        print(index);
        for (int tab : new int[] {R.id.firstpager_community, R.id.firstpager_shop, R.id.firstpager_person, R.id.firstpager_find}) {
            index.findViewById(tab).performClick();
            AppRun.until(() -> true);
            print(index);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        System.out.println("   " + String.join(" | ", AppRun.texts(activity)));
    }
}
