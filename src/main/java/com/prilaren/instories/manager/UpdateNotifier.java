/*
 * Posts local notifications and schedules alarms that start AlarmService at given times.
 * scheduleUpdateNotifications turns up to three update guides the user has not yet seen into
 * NotifyInfo records one day apart. It passes them to scheduleAlarms, which numbers alarms from 1
 * and stores the highest number in SharedPreferences. cancelAllAlarms reads that number back and
 * cancels ids 1 through it, so it finds only alarms set through scheduleAlarms with ALARM_ACTION.
 * showNotification builds and posts a notification right away.
 */
package com.prilaren.instories.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.prilaren.instories.MyApplication;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.SettingActivity;
import com.prilaren.instories.configmodel.TemplateUpdateGuide;
import com.prilaren.instories.configmodel.UpdateGuide;
import com.prilaren.instories.updatenotify.AlarmService;
import com.prilaren.instories.updatenotify.NotifyInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateNotifier {
    /**
     * Creates the instance lazily, taking the class lock only while it is still null.
     */
    public static UpdateNotifier getInstance() {
        if (instance == null) {
            synchronized (UpdateNotifier.class) {
                if (instance == null) {
                    instance = new UpdateNotifier();
                }
            }
        }
        return instance;
    }
    private static UpdateNotifier instance;

    private UpdateNotifier() {
    }

    private static final String TAG = "UpdateAlarmManager";
    /**
     * SharedPreferences file holding KEY_MAX_ALARM_ID, the number of alarms set by the last
     * scheduleAlarms call.
     */
    private static final String PREFS_NAME = "storyart_update_notifyv"; //sp store alarm
    /**
     * Action put on every alarm intent; cancelAlarm must use the same action for its PendingIntent
     * to match.
     */
    public static final String ALARM_ACTION = "STORY_ALARM_ACTION";

    /**
     * Uses the NotifyInfo type as the notification id, so a later notification of the same type
     * replaces the earlier one. Null arguments are ignored.
     */
    public static void showNotification(final Context context, final NotifyInfo not) {
        if (context != null && not != null) {
            NotificationManager notiMana = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            postNotification(context, not, not.type, System.currentTimeMillis(), notiMana);
        }
    }


    /**
     * atTime only gates posting and must be positive; the shown time is always the current time.
     */
    private static void postNotification(
            final Context context,
            final NotifyInfo notifyCntent,
            final int notifyId, long atTime,
            NotificationManager notiMana
    ) {
        if (context == null || notifyCntent == null) return;
        if (notiMana == null) {
            notiMana = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (atTime <= 0)
            return;
        if (notiMana == null) return;

        Intent resultIntent = new Intent(context, notifyCntent.activityClass);
        if (notifyCntent.param != null && notifyCntent.param.trim().length() > 0) {
            resultIntent.putExtra("notifyparam", notifyCntent.param);
        }
        String content = notifyCntent.content;


        // Request code 1 and FLAG_UPDATE_CURRENT are the same for every post, so notifications
        // with the same target activity share one PendingIntent whose extras the latest post
        // replaces.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        // From API 26 a channel is required; creating a channel whose id already exists does not
        // reset its importance, sound or vibration, so changing those settings has no effect on a
        // channel already created under this id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_id = "story_vv_up_no";
            CharSequence channel_name = "notice";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mNotificationChannel = new NotificationChannel(channel_id, channel_name, importance);
            mNotificationChannel.enableLights(true);
            mNotificationChannel.setDescription("just show notice");
            mNotificationChannel.enableLights(true);
            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mNotificationChannel.setLightColor(Color.GREEN);

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            int LegacyStreamType = AudioManager.STREAM_RING;
            AudioAttributes.Builder audioBuilder = new AudioAttributes.Builder();
            audioBuilder.setLegacyStreamType(LegacyStreamType);
            mNotificationChannel.setSound(uri, audioBuilder.build());
            mNotificationChannel.enableVibration(true);
            mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            Notification.Builder builder = null;

            notiMana.createNotificationChannel(mNotificationChannel);
            builder = new Notification.Builder(context, channel_id);
            builder.setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(notifyCntent.title)
                    .setContentText(notifyCntent.content)
                    .setOngoing(false)
                    .setSmallIcon(notifyCntent.icon)
                    .setWhen(System.currentTimeMillis());

            if (notifyCntent.subText != null && notifyCntent.subText.trim().length() > 0) {
                builder.setSubText(notifyCntent.subText);
            }
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(notifyCntent.title)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentText(content)
                    .setSmallIcon(notifyCntent.icon)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis());
            if (notifyCntent.subText != null && notifyCntent.subText.trim().length() > 0) {
                builder.setSubText(notifyCntent.subText);
            }
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(notifyCntent.title)
                    .setContentText(content).setOngoing(false)
                    .setSmallIcon(notifyCntent.icon)
                    .setWhen(System.currentTimeMillis());
            if (notifyCntent.subText != null && notifyCntent.subText.trim().length() > 0) {
                builder.setSubText(notifyCntent.subText);
            }

            notification = builder.build();


        }


        if (notification != null) {
            notiMana.notify(notifyId, notification);
        }
    }


    /**
     * Rebuilds the intent with the same service class and action so that PendingIntent matching
     * finds the one setAlarm registered under alarmId; extras play no part in that match.
     */
    public void cancelAlarm(Context context, String action, int alarmId) {
        Intent myIntent = new Intent();
        myIntent.setClass(context, AlarmService.class);
        myIntent.setAction(action);

        PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }



    /**
     * Cancels every notification this app shows, then each alarm id from 1 to the stored maximum,
     * then deletes the stored maximum. With no stored value the loop does nothing. Any exception
     * is caught and ignored.
     */
    public void cancelAllAlarms(Context contex) {
        try {
            NotificationManager notiMana = (NotificationManager) contex.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notiMana != null) {
                notiMana.cancelAll();
            }

            SharedPreferences sp = contex.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            int maxAlarmId = sp.getInt("KEY_MAX_ALARM_ID", 0);

            for (int i = 1; i <= maxAlarmId; i++) {
                cancelAlarm(contex, ALARM_ACTION, i);
            }

            sp.edit()
                    .remove("KEY_MAX_ALARM_ID").apply();
        } catch (Exception e) {
        }
    }


    /**
     * Schedules alarms for the given notifications and stores the highest alarm id used.
     *
     * @param context
     * @param notifies notifications by id
     */
    public void scheduleAlarms(final Context context, Map<Integer, NotifyInfo> notifies) {
        // Alarm ids start at 1 and rise by one for each alarm set, matching the 1-to-max range
        // that cancelAllAlarms walks.
        int alarmIndex = 0;
        for (Integer key : notifies.keySet()) {
            if (!notifies.containsKey(key)) break;
            NotifyInfo notifyInfo = notifies.get(key);
            // A null entry stops the loop, so entries iterated after it get no alarm.
            if (notifyInfo == null) break;
            // An entry without explicit times gets one alarm at firstTime, or none if firstTime is
            // not positive.
            if (notifyInfo.times.size() <= 0) {
                long firstTrigger = notifyInfo.firstTime;
                if (firstTrigger > 0) {
                    try {
                        Map<String, Serializable> params = new HashMap<>();
                        params.put("KEY_NOTIFY_ID", notifyInfo.type);
                        // NotifyInfo.to runs before the index is raised, so an entry whose
                        // conversion throws IOException uses no alarm id.
                        params.put("KEY_NOTIFY", NotifyInfo.to(notifyInfo));
                        alarmIndex++;
                        setAlarm(context, alarmIndex, firstTrigger, ALARM_ACTION, params);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                continue;
            }


            // Otherwise each positive time gets its own alarm id, all carrying the same extras.
            for (long nextTrigger : notifyInfo.times) {
                if (nextTrigger <= 0) continue;
                try {
                    Map<String, Serializable> params = new HashMap<>();
                    params.put("KEY_NOTIFY_ID", notifyInfo.type);
                    params.put("KEY_NOTIFY", NotifyInfo.to(notifyInfo));
                    alarmIndex++;
                    setAlarm(context, alarmIndex, nextTrigger, ALARM_ACTION, params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }


        // Overwrites the stored number with this call's total, e.g. two entries with three times
        // each store 6.
        SharedPreferences sp = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        sp.edit()
                .putInt("KEY_MAX_ALARM_ID", alarmIndex).apply();

    }


    /**
     * Schedules one alarm that starts AlarmService at the given time.
     *
     * @param context
     * @param alarmId
     * @param atTime    trigger time
     * @param action
     * @param addParams extras put on the intent
     */
    public void setAlarm(Context context, int alarmId, long atTime,
                         String action,
                         Map<String, Serializable> addParams) {
        Intent myIntent = new Intent();
        myIntent.setAction(action);
        myIntent.setClass(context, AlarmService.class);
        if (addParams != null) {
            for (String key : addParams.keySet()) {
                myIntent.putExtra(key, addParams.get(key));
            }
        }
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent for the same id and action is
        // returned with its extras replaced by these.
        PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Picks the most exact call each API level offers: plain set before 19, setExact on 19
            // and 20, setAlarmClock on 21 and 22 with this same intent as the alarm's show intent,
            // and setExactAndAllowWhileIdle from 23 so the alarm can fire during Doze.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, atTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, atTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(atTime, pendingIntent);

                alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atTime, pendingIntent);
            }

        }

    }


    /**
     * Does nothing when there are no pending guides.
     */
    public void scheduleUpdateNotifications() {
        List<TemplateUpdateGuide> guides = getPendingGuides();
        if (guides != null && !guides.isEmpty()) {
            long now = System.currentTimeMillis();

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            int h = calendar.get(Calendar.HOUR_OF_DAY);

            // first notification at 20:00, today or tomorrow
            if (h < 20) {
                // Calendar is lenient by default, so d + 1 past the month's end rolls into the
                // next month; set leaves the millisecond field at its current value.
                calendar.set(y, m, d, 20, 0, 0);
            } else {
                calendar.set(y, m, d + 1, 20, 0, 0);
            }
            long firstTime = calendar.getTimeInMillis();

            Map<Integer, NotifyInfo> notifyMap = new HashMap<>();
            // At most three guides are used, in list order, with type 0, 1 and 2 serving as map
            // key and notification id.
            int size = guides.size() > 3 ? 3 : guides.size();
            for (int i = 0; i < size; i++) {
                TemplateUpdateGuide g = guides.get(i);
                NotifyInfo info = new NotifyInfo();
                info.type = i;
                info.content = g.content;
                info.title = g.title;
                // Each guide fires 24 hours after the previous one; e.g. at 21:30 the first alarm
                // is tomorrow at 20:00. The trailing 1000L makes the last multiplication use long
                // arithmetic.
                info.firstTime = firstTime + i * 24 * 3600 * 1000L;
                info.icon = R.drawable.ic_launcher;
                info.activityClass = SettingActivity.class;
                info.param = "clickNotify";
                notifyMap.put(info.type, info);
            }

            // Schedules with the application context, not a caller's context.
            scheduleAlarms(MyApplication.appContext, notifyMap);
        }
    }

    /**
     * Returns null when there is no UpdateGuide, otherwise a new list: all guides when no keys are
     * stored, else those whose name is not among the stored keys.
     */
    private List<TemplateUpdateGuide> getPendingGuides() {
        UpdateGuide updateGuide = TemplateManager.getInstance().getUpdateGuide();
        if (updateGuide == null) {
            return null;
        }
        List<TemplateUpdateGuide> allGuides = updateGuide.templateUpdateGuides;
        List<TemplateUpdateGuide> templateUpdateGuides = new ArrayList<>();
        if (allGuides != null && !allGuides.isEmpty()) {
            Set<String> updateGuideKeys = UserDataManager.getInstance().getUpdateGuideKeys();
            if (updateGuideKeys.isEmpty()) {
                templateUpdateGuides.addAll(allGuides);
                return templateUpdateGuides;
            }
            // Walks backward and inserts at index 0, so the kept guides stay in their original
            // order.
            for (int i = allGuides.size() - 1; i >= 0; i--) {
                if (!updateGuideKeys.contains(allGuides.get(i).name)) {
                    templateUpdateGuides.add(0, allGuides.get(i));
                }
            }
        }
        return templateUpdateGuides;
    }
}
