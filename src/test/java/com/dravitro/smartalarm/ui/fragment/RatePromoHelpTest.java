/*
 * Checks what the home screen opens beyond the alarms: a rate prompt whose counters are kept as
 * JSON in the default shared preferences, the promo page, the support mail, and the help and
 * tutorial pages. The test does not wait for a real night. trackNight writes a finished sleep
 * record and a SHARED state straight through the resolver, which brings up the night's result
 * screen, and then closes it. pickTrack picks wake-up tracks from the side panel. After each
 * action the code calls Screens.settle(), then reads the prompt fragment, the intents the activity
 * started, or the stored counters.
 */
package com.dravitro.smartalarm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.smartalarm.Screens;
import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.MusicTrackAndBundle;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.ui.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The rate prompt, the promo page, the support mail and the help pages, each from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RatePromoHelpTest {

    /** A new user: the first start's tutorial, then the alarm list. */
    private static HomeActivity start() throws Exception {
        HomeActivity activity = Screens.startHome().get();
        activity.onBackPressed();
        Screens.settle();
        return activity;
    }

    private static String screen(HomeActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame).getTag();
    }

    /**
     * The prompt is found by its fragment tag. It is null whenever no prompt is showing.
     */
    private static DialogFragment prompt(HomeActivity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("app_rate_dialog");
    }

    private static void press(DialogFragment prompt, int button) throws Exception {
        ((AlertDialog) prompt.getDialog()).getButton(button).performClick();
        Screens.settle();
    }

    /** {"pressed":{"action":..,"skipped":..},"music_updated":{..},"sleep":{..}} as stored. */
    private static String counts(HomeActivity activity) throws Exception {
        JSONObject state = new JSONObject(PreferenceManager.getDefaultSharedPreferences(activity).getString("rate_state", null));
        StringBuilder out = new StringBuilder();
        for (String key : new String[]{"pressed", "music_updated", "sleep"}) {
            out.append(state.getJSONObject(key).getInt("action")).append('/').append(state.getJSONObject(key).getInt("skipped")).append(' ');
        }
        return out.toString().trim();
    }

    /** A night of alarm 1 ending now; the alarm turns SHARED, its result shows and the user closes it. */
    private static void trackNight(HomeActivity activity, int hours) throws Exception {
        // The night runs from `hours` ago until now. The product is a long because of 3600000L, so
        // 3 hours gives 10,800,000 ms.
        ContentResolver cr = activity.getContentResolver();
        Alarm before = AlarmContract.loadAlarm(cr, 1);
        Time start = new Time();
        start.set(System.currentTimeMillis() - hours * 3600000L);
        SleepRecord record = new SleepRecord(before, start);
        record.endDate.set(System.currentTimeMillis());
        Alarm after = new Alarm(before);
        after.sleepRecordId = ContentUris.parseId(cr.insert(SleepRecordTable.contentUri, record.toContentValues()));
        after.state = AlarmStatus.SHARED;
        // Only the values that differ from the alarm loaded before are written, namely the new
        // record id and the SHARED state.
        cr.update(after.getUri(), after.getChangedValues(before), null, null);
        Screens.settle();
        assertEquals("sleep_record", screen(activity));
        activity.findViewById(R.id.action_close).performClick();
        Screens.settle();
        assertEquals("alarm", screen(activity));
    }

    /** Opens the wake-up track picker from the side panel, picks the n-th track and goes back. */
    private static void pickTrack(HomeActivity activity, int n) throws Exception {
        activity.findViewById(R.id.alarm_wakeup_music_track).performClick();
        Screens.settle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Only MusicTrackAndBundle items count, so headers and other rows are passed over. For
        // example, n = 1 skips the first track (n drops to 0) and clicks the second. The loop has
        // no end bound, so asking for more tracks than exist runs past the adapter.
        for (int i = 0; ; i++) {
            if (list.getAdapter().getItem(i) instanceof MusicTrackAndBundle && n-- == 0) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                break;
            }
        }
        Screens.settle();
        activity.onBackPressed();
        Screens.settle();
        assertEquals("alarm", screen(activity));
    }

    @Test
    public void aLongNightBringsTheSleepPromptAShortOneDoesNotAndRateOpensTheStore() throws Exception {
        HomeActivity activity = start();
        assertNull(prompt(activity));

        // A one-hour night brings no prompt.
        trackNight(activity, 1);
        assertNull(prompt(activity));

        // A three-hour night brings the prompt in mode 2.
        trackNight(activity, 3);
        DialogFragment prompt = prompt(activity);
        assertEquals(2, prompt.getArguments().getInt("mode"));
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dravitro.smartalarm.googleplay.paid", store.getDataString());
        // The store is opened in a new task and kept out of recents.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, store.getFlags());
        assertNull(prompt(activity));
        // the press is counted, and the dismissal that follows counts as a skip of the sleep prompt
        assertEquals("1/0 0/0 1/1", counts(activity));
    }

    @Test
    public void musicPicksBringTheMusicPromptAtTheFirstAndFourthPickSkipAndComplainAreRecorded() throws Exception {
        // Media sources get default info here, so picking a track needs no set length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        HomeActivity activity = start();

        // The first pick brings the music prompt, mode 1.
        pickTrack(activity, 1);
        DialogFragment prompt = prompt(activity);
        assertEquals(1, prompt.getArguments().getInt("mode"));
        press(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertNull(prompt(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The negative button records one music action and one skip, and starts nothing.
        assertEquals("0/0 1/1 0/0", counts(activity));

        pickTrack(activity, 0);
        // The second and third picks bring no prompt.
        pickTrack(activity, 1);
        assertNull(prompt(activity));

        // The fourth pick brings it again.
        pickTrack(activity, 0);
        prompt = prompt(activity);
        assertEquals(1, prompt.getArguments().getInt("mode"));
        press(prompt, AlertDialog.BUTTON_NEUTRAL);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The prompt's mail subject comes from a string resource filled with Build.MODEL.
        assertEquals(activity.getString(R.string.support_email_subject, Build.MODEL), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(prompt(activity));
        // Counts now read 4 music picks with 2 skips, plus one pressed action.
        assertEquals("1/0 4/2 0/0", counts(activity));
    }

    @Test
    public void supportItemMailsWithTheSubjectNamingTheDevice() throws Exception {
        HomeActivity activity = start();
        activity.findViewById(R.id.menu_support).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", mail.getType());
        // The support item's subject names Build.DEVICE, not Build.MODEL, and the alarm screen
        // stays in place.
        assertEquals("Smart Alarm support (" + Build.DEVICE + ")", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("alarm", screen(activity));
    }

    @Test
    public void promoShowsThePinnedPictureTitleAndDescriptionAndATapOpensTheStudioPage() throws Exception {
        HomeActivity activity = start();
        activity.findViewById(R.id.menu_promo).performClick();
        Screens.settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.promo_pager);
        // The promo pager holds exactly one page. Its picture comes from the promo drawable
        // resource.
        assertEquals(1, pager.getAdapter().getCount());
        ImageView picture = (ImageView) pager.findViewById(R.id.promo_icon);
        View page = (View) picture.getParent();
        assertEquals(2131099675, R.drawable.promo_yoga_studio);
        assertEquals(R.drawable.promo_yoga_studio, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.promo_yoga_studio_title), ((TextView) page.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(activity.getString(R.string.promo_yoga_studio_description), ((TextView) page.findViewById(android.R.id.text2)).getText().toString());
        // The tutorial indicator stays hidden outside the tutorial.
        assertEquals(View.GONE, activity.findViewById(R.id.help_tutorial_list_indicator).getVisibility());

        // The picture and the get-now button open the same page, with only FLAG_ACTIVITY_NEW_TASK
        // set.
        for (View tapped : new View[]{picture, activity.findViewById(R.id.promo_get_now)}) {
            tapped.performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("https://example.com/yoga-studio", open.getDataString());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags());
        }
    }

    @Test
    public void helpShowsFiveTutorialPagesThroughTheirIndicatorAndTheTextOfEachHelpPage() throws Exception {
        HomeActivity activity = start();
        activity.findViewById(R.id.menu_help).performClick();
        Screens.settle();
        activity.findViewById(R.id.menu_help_tutorial).performClick();
        Screens.settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.help_tutorial_pager);
        View indicator = activity.findViewById(R.id.help_tutorial_list_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        int[] steps = {R.string.help_tutorial_step_1, R.string.help_tutorial_step_2, R.string.help_tutorial_step_3,
                R.string.help_tutorial_step_4, R.string.help_tutorial_step_5};
        // Five steps, each read from the fragment the pager adapter tags as
        // "android:switcher:<pager id>:<position>".
        assertEquals(steps.length, pager.getAdapter().getCount());
        for (int i = 0; i < steps.length; i++) {
            assertEquals(i, pager.getCurrentItem());
            View step = activity.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i).getView();
            assertEquals(activity.getString(steps[i]), ((TextView) step.findViewById(android.R.id.text1)).getText().toString());
            tap(indicator, indicator.getWidth() - 1); // a tap right of the dots turns to the next page
            // Forty frames of 20 ms give 800 ms for the page's scroll to finish.
            for (int frame = 0; frame < 40; frame++) { // the display's frames run the page's scroll
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                pager.computeScroll();
            }
        }
        // The tap on the last page does not go past it.
        assertEquals(steps.length - 1, pager.getCurrentItem());

        int[][] pages = {{R.id.menu_help_sleep_quality, R.string.help_sleep_quality},
                {R.id.menu_help_sleep_cycles, R.string.help_sleep_cycles}};
        for (int[] help : pages) {
            // Back from the tutorial or a help page returns to the help menu, where the next item
            // is opened.
            activity.onBackPressed();
            Screens.settle();
            activity.findViewById(help[0]).performClick();
            Screens.settle();
            View body = activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
            assertEquals(activity.getString(help[1]), ((TextView) body.findViewById(android.R.id.text1)).getText().toString());
        }
    }

    /**
     * Down and up arrive at the same moment and point, at y = 1, so the view sees a tap at x.
     */
    private static void tap(View view, float x) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        Screens.settle();
    }
}
