/*
 * Watches for SMS changes and posts an EventBus event carrying the recipient address of each sent
 * message whose body matches the invite text.
 */
package com.prilaren.instories.sms;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.prilaren.instories.event.PathHolder;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.utils.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

public class SmsObserver extends ContentObserver {

    public SmsObserver(Handler handler) {
        super(handler);
    }

    /**
     * Each change rescans the entire outbox, so a matching message that was already seen is posted
     * again on every later change.
     */
    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor = AppContextHolder.context.getContentResolver().
                query(Uri.parse("content://sms/outbox"), null, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String body = cursor.getString(cursor.getColumnIndex("body"));

            if (body.equals(DataManager.getInstance().getInviteSmsMessage())) {
                EventBus.getDefault().post(new PathHolder(address));
            }
        }
        // The cursor is closed only after the loop has read every row.
        if (cursor != null) {
            cursor.close();
        }
        super.onChange(selfChange);
    }
}
