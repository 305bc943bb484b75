/*
 * Drives UpdateNotifier against Robolectric's shadow AlarmManager and NotificationManager. Each
 * test cancels every alarm first and then schedules from TemplateManager's update guides. The
 * scheduled alarms must match the guides whose names UserDataManager has not recorded through
 * addUpdateGuideKey. Two tests also take the first alarm's saved intent, start AlarmService with
 * it, and inspect the notification it posts.
 */
package com.prilaren.instories.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prilaren.instories.configmodel.TemplateUpdateGuide;
import com.prilaren.instories.updatenotify.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * Update notices: one alarm per template update guide not seen yet; the alarm's service posts the
 * guide's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotifierTest {

    @Test
    public void pendingGuidesAreScheduledAndTheAlarmPostsTheNotice() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first makes the count below reflect only this scheduling call.
        UpdateNotifier.getInstance().cancelAllAlarms(context);
        UpdateNotifier.getInstance().scheduleUpdateNotifications();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        int guides = TemplateManager.getInstance().getUpdateGuide().templateUpdateGuides.size();
        // With no guide recorded as seen, there is one alarm per guide.
        assertEquals(guides, scheduled.size());

        // The alarm's PendingIntent keeps the Intent it wraps; starting AlarmService with that
        // Intent reproduces what the alarm would deliver.
        Intent alarmIntent = shadowOf(scheduled.get(0).operation).getSavedIntent();
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(AlarmService.class, alarmIntent).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The one delivered alarm must post exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
    }

    /** A guide seen before the next run leaves its alarm id to the next guide, whose notice then shows. */
    @Test
    public void rescheduledAlarmShowsTheNextUnseenGuide() {
        Context context = RuntimeEnvironment.getApplication();
        List<TemplateUpdateGuide> guides = TemplateManager.getInstance().getUpdateGuide().templateUpdateGuides;
        UpdateNotifier.getInstance().cancelAllAlarms(context);
        UpdateNotifier.getInstance().scheduleUpdateNotifications();
        // The first guide is recorded as seen between two full cancel-and-schedule runs.
        UserDataManager.getInstance().addUpdateGuideKey(guides.get(0).name);
        UpdateNotifier.getInstance().cancelAllAlarms(context);
        UpdateNotifier.getInstance().scheduleUpdateNotifications();

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // The seen guide is skipped, so there is one alarm fewer than there are guides.
        assertEquals(guides.size() - 1, scheduled.size());
        Intent alarmIntent = shadowOf(scheduled.get(0).operation).getSavedIntent();
        Robolectric.buildService(AlarmService.class, alarmIntent).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        // The first alarm now carries guide 1, so the posted title must equal guides.get(1).title.
        assertEquals(guides.get(1).title, notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void seenGuidesAreNotScheduled() {
        Context context = RuntimeEnvironment.getApplication();
        // Every guide is recorded as seen, so scheduling must add no alarm at all.
        for (com.prilaren.instories.configmodel.TemplateUpdateGuide guide
                : TemplateManager.getInstance().getUpdateGuide().templateUpdateGuides) {
            UserDataManager.getInstance().addUpdateGuideKey(guide.name);
        }
        UpdateNotifier.getInstance().cancelAllAlarms(context);
        UpdateNotifier.getInstance().scheduleUpdateNotifications();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
