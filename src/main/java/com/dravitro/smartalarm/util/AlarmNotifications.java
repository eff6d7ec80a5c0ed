/*
 * Builds the app's notifications for an alarm that is ringing, was silenced or is snoozed, and
 * posts each one under the shared id 101. A new one therefore replaces whichever is showing, and
 * cancelAlarmNotification clears any of them. The two build methods, for sleep recording and
 * chill-out playback, only return a Notification for the caller to post. Every method follows the
 * same path: set text and icon, attach PendingIntents for the tap and any action buttons, then on
 * Jelly Bean or later raise the priority and call build(). Older releases fall back to
 * getNotification() instead.
 */
package com.dravitro.smartalarm.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.dravitro.smartalarm.app.AlertDismissReceiver;
import com.dravitro.smartalarm.app.AlertSnoozeReceiver;
import com.dravitro.smartalarm.app.CancelSnoozeReceiver;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.ui.AlertActivity;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.ui.fragment.SettingsFragment;

public final class AlarmNotifications {
    /**
     * Posts the notification for a ringing alarm, with the alarm's chill-out time as its text.
     * Tapping it, or the system firing the full-screen intent, opens AlertActivity for this alarm.
     * On Jelly Bean or later it also carries Snooze and Stop buttons that broadcast to the snooze
     * and dismiss receivers.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showAlarmNotification(Context context, Alarm alarm) {
        Log.v(null, "Displaying alarm notification: 101 for alarm: " + alarm.id);

        final Resources resources = context.getResources();
        // Ongoing with auto-cancel off, so the user cannot swipe it away and a tap leaves it in
        // place. It stays until id 101 is cancelled or replaced.
        final Notification.Builder mBuilder =
                new Notification.Builder(context)
                        .setContentTitle(resources.getString(R.string.app_name))
                        .setContentText(TimeFormats.formatTime(context, alarm.getChillOutTime().toMillis(false)))
                        .setSmallIcon(R.drawable.notify_smart_alarm)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setWhen(0);

        final Intent activityIntent = AlertActivity.createIntent(context, alarm);

        // The activity is started through a PendingIntent from outside any existing task, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so this alarm's extras
        // replace a previous alarm's instead of being reused.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        // Setup to notify the user when the alarm triggers
        final Intent queueIntent = AlertActivity.createIntent(context, alarm);

        // Both activity PendingIntents use request code 0 and the same target. The action set here
        // keeps them apart whenever createIntent gives a different action, so FLAG_CANCEL_CURRENT
        // here does not cancel the content intent above.
        queueIntent.setAction("fullscreen_activity");
        // FLAG_ACTIVITY_NO_USER_ACTION marks the launch as not user-initiated, so the activity in
        // front is not told the user is leaving it.
        queueIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The system may launch this intent directly instead of only showing the notification,
        // bringing the alert screen forward while the alarm rings.
        mBuilder.setFullScreenIntent(PendingIntent.getActivity(context, 0, queueIntent, PendingIntent.FLAG_CANCEL_CURRENT), true);

        // Notification action buttons need API 16, hence the version check.
        if (DeviceUtils.isJellyBeanOrLater()) {
            // The snooze length from the settings only fills in the button label, e.g. 10 formats
            // the snooze_x_min string with 10.
            final int snoozeDuration = SettingsFragment.getSnoozeDuration(context);
            final Intent snoozeIntent = AlertSnoozeReceiver.createIntent(context, alarm);
            // Broadcast and activity PendingIntents are kept apart by the system, so request code
            // 0 here does not clash with the two activity intents above.
            final PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context, 0, snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            mBuilder.addAction(R.drawable.stat_notify_alarm,
                    resources.getString(R.string.snooze_x_min, snoozeDuration), snoozePendingIntent);

            final Intent dismissIntent = AlertDismissReceiver.newIntent(context, alarm);
            final PendingIntent dismissPendingIntent =
                    PendingIntent.getBroadcast(context, 0, dismissIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);

            mBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
                    resources.getString(R.string.stop), dismissPendingIntent);
        }

        final Notification notification;

        // setPriority and build() need API 16; below that the deprecated getNotification()
        // produces the Notification.
        if (DeviceUtils.isJellyBeanOrLater()) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            notification = mBuilder.build();
        } else {
            notification = mBuilder.getNotification();
        }

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling first removes whatever is shown under id 101, so this one is posted as a new
        // entry rather than as an update.
        notificationManager.cancel(101);
        notificationManager.notify(101, notification);
    }

    /**
     * Posts a dismissible notification saying the alarm was silenced, e.g. a silencedMinutes of 5
     * fills the silenced string with 5. Auto-cancel removes it on tap, and the tap opens
     * HomeActivity. The alarm is only used in the log line.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showMissedNotification(Context context, Alarm alarm, int silencedMinutes) {
        Log.v(null, "Displaying missed notification: 101 for alarm: " + alarm.id);

        final Notification.Builder mBuilder =
                new Notification.Builder(context.getApplicationContext())
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getResources().getString(R.string.silenced, silencedMinutes))
                        .setSmallIcon(R.drawable.notify_smart_alarm)
                        .setAutoCancel(true);

        // This intent has no action, so it matches the one in showSnoozedNotification, because
        // flags are not compared when matching. Each FLAG_CANCEL_CURRENT call therefore cancels
        // the other's PendingIntent, but both notifications use id 101, so only one is shown at a
        // time.
        final Intent homeIntent = new Intent(context, HomeActivity.class);
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        final Notification notification;

        if (DeviceUtils.isJellyBeanOrLater()) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            notification = mBuilder.build();
        } else {
            notification = mBuilder.getNotification();
        }

        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(101);
        notificationManager.notify(101, notification);
    }

    /**
     * Posts the ongoing notification for a snoozed alarm, showing the time in alarm.dateSnoozed,
     * which must be set. For example, 07:10 fills the snooze_until string with "07:10" or "7:10
     * AM". On Jelly Bean or later a Stop button broadcasts to CancelSnoozeReceiver.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showSnoozedNotification(Context context, Alarm alarm) {
        Log.v(null, "Displaying snoozed notification: 101 for alarm: " + alarm.id);

        final Resources resources = context.getResources();
        final Notification.Builder mBuilder =
                new Notification.Builder(context.getApplicationContext())
                        .setContentTitle(resources.getString(R.string.app_name))
                        .setContentText(resources.getString(R.string.snooze_until,
                                TimeFormats.formatTime(context, alarm.dateSnoozed.toMillis(false))))
                        .setSmallIcon(R.drawable.notify_smart_alarm)
                        .setOngoing(true)
                        .setAutoCancel(false);

        final Intent homeIntent = new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        // The action button needs API 16, as in showAlarmNotification.
        if (DeviceUtils.isJellyBeanOrLater()) {
            final Intent cancelSnoozeIntent = CancelSnoozeReceiver.createIntent(context, alarm);
            final PendingIntent cancelSnoozePendingIntent = PendingIntent.getBroadcast(context, 0, cancelSnoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            mBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
                    resources.getString(R.string.stop), cancelSnoozePendingIntent);
        }

        final Notification notification;

        if (DeviceUtils.isJellyBeanOrLater()) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            notification = mBuilder.build();
        } else {
            notification = mBuilder.getNotification();
        }

        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(101);
        notificationManager.notify(101, notification);
    }

    /**
     * Clears whatever is posted under id 101, whether ringing, missed or snoozed, since all three
     * share that id. The alarm is read only for the log.
     */
    public static void cancelAlarmNotification(Context context, Alarm alarm) {
        Log.v(null, "Clearing notification: 101 for alarm: " + alarm.id);

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        nm.cancel(101);
    }

    /**
     * Builds, without posting, an ongoing notification whose text is the title of the alarm's
     * sleep mode type, so alarm.sleepMode and its type must be non-null. A tap opens HomeActivity
     * with the action "recording".
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Notification buildRecordingNotification(Context context, Alarm alarm) {
        final Notification.Builder mBuilder =
                new Notification.Builder(context.getApplicationContext())
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getResources().getString(alarm.sleepMode.type.getTitleResId()))
                        .setSmallIcon(R.drawable.notify_smart_alarm)
                        .setOngoing(true)
                        .setAutoCancel(false);

        final Intent homeIntent = new Intent(context, HomeActivity.class);
        // This action keeps the PendingIntent separate from the chill-out one, which also targets
        // HomeActivity with request code 0. Without it, FLAG_CANCEL_CURRENT in one method would
        // cancel the other's.
        homeIntent.setAction("recording");
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        final Notification notification;

        if (DeviceUtils.isJellyBeanOrLater()) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            notification = mBuilder.build();
        } else {
            notification = mBuilder.getNotification();
        }
        return notification;
    }

    /**
     * Builds, without posting, an ongoing chill-out notification with its own icon. A null track
     * leaves it without content text. A tap opens HomeActivity with the action "chill_out".
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Notification buildChillOutNotification(Context context, MusicTrack musicTrack) {
        final Notification.Builder mBuilder =
                new Notification.Builder(context.getApplicationContext())
                        .setContentTitle(context.getString(R.string.app_name))
                        .setSmallIcon(R.drawable.notify_chill_out)
                        .setOngoing(true)
                        .setAutoCancel(false);

        if (musicTrack != null) {
            mBuilder.setContentText(musicTrack.getTitle(context));
        }

        final Intent homeIntent = new Intent(context, HomeActivity.class);

        homeIntent.setAction("chill_out");
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        final Notification notification;

        if (DeviceUtils.isJellyBeanOrLater()) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            notification = mBuilder.build();
        } else {
            notification = mBuilder.getNotification();
        }
        return notification;
    }
}
