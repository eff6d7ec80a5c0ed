/*
 * Starts HomeActivity in Robolectric with a real RecordService behind its binding, then drives the
 * main looper until pending work settles.
 */
package com.dravitro.smartalarm;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.dravitro.smartalarm.app.RecordService;
import com.dravitro.smartalarm.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: binding hands out a real RecordService, and the main looper and the
 * background threads of AsyncTasks and loaders run until the screen settles.
 */
public final class Screens {
    public static RecordService recordService;

    public static ActivityController<HomeActivity> startHome() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and registered for binding before the activity is built, so a
        // bindService made during setup receives this service's binder.
        recordService = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecordService.class), recordService.onBind(null));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        return controller;
    }

    public static void settle() throws InterruptedException {
        // Forty rounds of idling with a 10 ms sleep give background threads about 400 ms to post
        // their results. The final idle runs whatever the last of them posted.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
