/*
 * Drives RateState's rating-prompt decision from a stored state and checks the prompt it picks.
 * store writes the whole "rate_state" preference as JSON holding action and skipped counts for
 * pressed, music_updated and sleep. decision asks RateState for a prompt and reads what its
 * listener received only after Screens.settle(), so every check sees the work RateState queued.
 * The second test also feeds sleep records and a music update through RateState and reads the
 * effect back through decision and the raw preference.
 */
package com.dravitro.smartalarm.c;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.dravitro.smartalarm.Screens;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.SleepRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules RateState decides the rating prompt by, run through its background tasks. */
@RunWith(RobolectricTestRunner.class)
public class RateCounterTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private void store(int... c) {
        // Takes six counts in the order of a DECISIONS row; a longer row is fine since only the
        // first six are read, and commit() writes at once so the next decision sees the new state.
        prefs.edit().putString("rate_state", String.format("{\"pressed\":{\"action\":%d,\"skipped\":%d},"
                + "\"music_updated\":{\"action\":%d,\"skipped\":%d},\"sleep\":{\"action\":%d,\"skipped\":%d}}",
                c[0], c[1], c[2], c[3], c[4], c[5])).commit();
    }

    /** The prompt RateState asks for; -1 when the listener hears nothing. */
    private int decision() throws Exception {
        // A one-element array, because the lambda may only capture effectively final locals; -1
        // stays when no type is delivered.
        final int[] decided = {-1};
        RateState.requestRateDecision(RuntimeEnvironment.getApplication(), type -> decided[0] = type);
        Screens.settle();
        return decided[0];
    }

    /** Counters pressed, music and sleep as action/skipped pairs, and the decision each state gives. */
    private static final int[][] DECISIONS = {
            {0, 0, 0, 0, 0, 0, -1},
            // music is due at 1, 4 and 9 picks with at most 0, 1 and 2 skips, and wins over sleep
            {0, 0, 1, 0, 1, 0, 1}, {0, 0, 1, 1, 0, 0, -1}, {0, 0, 4, 1, 0, 0, 1}, {0, 0, 4, 2, 0, 0, -1},
            {0, 0, 9, 2, 0, 0, 1}, {0, 0, 9, 3, 0, 0, -1}, {0, 0, 5, 0, 0, 0, -1},
            // sleep is due at the 1st and 6th long night with at most 0 and 1 skips
            {0, 0, 2, 0, 1, 0, 2}, {0, 0, 0, 0, 1, 1, -1}, {0, 0, 0, 0, 6, 1, 2}, {0, 0, 0, 0, 6, 2, -1},
            {0, 0, 0, 0, 3, 0, -1},
            // a due prompt is dropped once any counter is eligible: presses > 1, music > 10, nights > 7
            {1, 0, 1, 0, 0, 0, 1}, {2, 0, 1, 0, 0, 0, -1},
            {0, 0, 10, 0, 1, 0, 2}, {0, 0, 11, 0, 1, 0, -1},
            {0, 0, 1, 0, 7, 0, 1}, {0, 0, 1, 0, 8, 0, -1}};

    @Test
    public void promptIsMusicThenSleepWhenDueAndNoneOnceAnyCounterIsEligible() throws Exception {
        // Each row rewrites the whole state, so rows don't depend on each other, and the row's
        // text becomes the failure message.
        for (int[] row : DECISIONS) {
            store(row);
            assertEquals(Arrays.toString(row), row[6], decision());
        }
    }

    @Test
    public void onlyNightsOfTwoHoursCountAndAStateMissingACounterDecidesAndRecordsNothing() throws Exception {
        Alarm alarm = AlarmContract.loadAlarm(RuntimeEnvironment.getApplication().getContentResolver(), 1);
        // Nights one second under and exactly two hours long; per the table, one counted night
        // with no skips gives prompt 2, which the assert below expects.
        for (long seconds : new long[]{2 * 3600 - 1, 2 * 3600}) {
            Time start = new Time();
            start.set(1700000000000L);
            SleepRecord night = new SleepRecord(alarm, start);
            // The night's end is its start plus its length in milliseconds.
            night.endDate.set(start.toMillis(false) + seconds * 1000);
            RateState.recordSleep(RuntimeEnvironment.getApplication(), night);
        }
        Screens.settle();
        assertEquals(2, decision()); // one night counted, the 2 h one

        // A state with no "sleep" entry: a music update must neither produce a prompt nor rewrite
        // the stored text, which the exact string match checks.
        String broken = "{\"pressed\":{\"action\":0,\"skipped\":0},\"music_updated\":{\"action\":0,\"skipped\":0}}";
        prefs.edit().putString("rate_state", broken).commit();
        RateState.recordMusicUpdate(RuntimeEnvironment.getApplication());
        assertEquals(-1, decision());
        assertEquals(broken, prefs.getString("rate_state", null));
    }
}
