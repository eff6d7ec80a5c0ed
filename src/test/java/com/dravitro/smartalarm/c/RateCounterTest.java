package com.dravitro.smartalarm.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateCounterTest {
    private static MusicCounter music(int action, int skipped) throws Exception {
        return new MusicCounter(new JSONObject().put("action", action).put("skipped", skipped));
    }

    @Test
    public void musicPromptIsDueAtOneFourAndNineWhileSkipsStayLow() throws Exception {
        assertTrue(music(1, 0).isPromptDue());
        assertFalse(music(1, 1).isPromptDue());
        assertTrue(music(4, 1).isPromptDue());
        assertFalse(music(4, 2).isPromptDue());
        assertTrue(music(9, 2).isPromptDue());
        assertFalse(music(9, 3).isPromptDue());
        assertFalse(music(5, 0).isPromptDue());
    }

    @Test
    public void eligibilityNeedsMoreThanTenMusicUpdatesOrTwoPresses() throws Exception {
        assertFalse(music(10, 0).isEligible());
        assertTrue(music(11, 0).isEligible());
        PressCounter press = new PressCounter();
        press.incrementAction();
        assertFalse(press.isEligible());
        press.incrementAction();
        assertTrue(press.isEligible());
        assertFalse(press.isPromptDue());
    }

    @Test
    public void countersSurviveTheirJsonForm() throws Exception {
        MusicCounter counter = music(3, 1);
        counter.incrementAction();
        counter.incrementSkipped();
        JSONObject json = counter.toJson();
        assertEquals(4, json.getInt("action"));
        assertEquals(2, json.getInt("skipped"));
        assertFalse(new MusicCounter(json).isPromptDue());
    }
}
