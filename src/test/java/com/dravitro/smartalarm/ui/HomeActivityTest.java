/*
 * Drives HomeActivity through its navigation under Robolectric. The current screen is identified
 * by the tag of the fragment in content_frame and by the action bar title. The first test relies
 * on state kept between two starts within one test, since the tutorial shows only on the first.
 * The second test walks every drawer item in order, checks the support item's send intent, and
 * opens each of the three help pages, each returning to help by up or back. It then checks that
 * back from help finishes the activity.
 */
package com.dravitro.smartalarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dravitro.smartalarm.Screens;
import com.dravitro.smartalarm.googleplay.paid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    static Fragment screen(HomeActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String title(HomeActivity activity) {
        return String.valueOf(activity.getActionBar().getTitle());
    }

    @Test
    public void firstStartShowsTheTutorialThenTheAlarmListWhichASecondStartShowsAtOnce() throws Exception {
        HomeActivity activity = Screens.startHome().get();
        assertEquals("help_tutorial", screen(activity).getTag());

        // Back from the first-start tutorial leads to the alarm screen, titled with the app name.
        activity.onBackPressed();
        Screens.settle();
        assertEquals("alarm", screen(activity).getTag());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.alarm_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.app_name), title(activity));

        HomeActivity second = Screens.startHome().get();
        assertEquals("alarm", screen(second).getTag());
    }

    @Test
    public void drawerOpensEachScreenWithItsTitleAndBackLeadsWhereTheNavigatorSays() throws Exception {
        HomeActivity activity = Screens.startHome().get();
        // Each pair is a drawer item id and its expected title string. tags holds the fragment tag
        // for the item at the same index, so the two arrays must stay in step.
        int[][] items = {
                {R.id.menu_music, R.string.menu_music}, {R.id.menu_statistics, R.string.menu_statistics},
                {R.id.menu_settings, R.string.menu_settings}, {R.id.menu_promo, R.string.menu_promo},
                {R.id.menu_help, R.string.menu_help}, {R.id.menu_alarm, R.string.app_name}};
        String[] tags = {"music", "statistics_overview_days", "settings", "promo", "help", "alarm"};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i][0]).performClick();
            Screens.settle();
            assertEquals(tags[i], screen(activity).getTag());
            assertEquals(activity.getString(items[i][1]), title(activity));
        }

        activity.findViewById(R.id.menu_support).performClick();
        // Support starts another activity rather than a screen. The shadow records its intent, and
        // the first EMAIL extra holds the recipient.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.findViewById(R.id.menu_help).performClick();
        Screens.settle();
        // once back has been pressed, back from the tutorial also leads to the help menu
        int[] pages = {R.id.menu_help_sleep_quality, R.id.menu_help_sleep_cycles, R.id.menu_help_tutorial};
        String[] pageTags = {"help_sleep_quality", "help_sleep_cycles", "help_tutorial"};
        for (int i = 0; i < pages.length; i++) {
            activity.findViewById(pages[i]).performClick();
            Screens.settle();
            assertEquals(pageTags[i], screen(activity).getTag());
            // The first page returns through the action bar's up item and the others through back,
            // and both must lead to help.
            if (i == 0) {
                shadowOf(activity).clickMenuItem(android.R.id.home); // up
            } else {
                activity.onBackPressed();
            }
            Screens.settle();
            assertEquals("help", screen(activity).getTag());
        }

        // Back from help finishes the activity instead of returning through the screens visited
        // before.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
