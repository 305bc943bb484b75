/*
 * For an intent with UpdateNotifier's alarm action and a KEY_NOTIFY string, parses the string into
 * a NotifyInfo and passes it to UpdateNotifier.showNotification. It then asks to stop; failures
 * are printed.
 */
package com.prilaren.instories.updatenotify;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prilaren.instories.manager.UpdateNotifier;

/**
 * Started by the alarms UpdateNotifier schedules: reads the NotifyInfo the alarm carries and posts
 * its notification, then stops.
 */
public class AlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && UpdateNotifier.ALARM_ACTION.equals(intent.getAction())) {
            String notify = intent.getStringExtra("KEY_NOTIFY");
            if (notify != null) {
                try {
                    UpdateNotifier.showNotification(this, NotifyInfo.from(notify));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // stopSelf(startId) stops only if no later start has arrived. START_NOT_STICKY keeps a
        // killed service from being restarted.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
