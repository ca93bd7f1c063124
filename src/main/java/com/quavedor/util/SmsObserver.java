package com.quavedor.util;

import android.content.Context;
import android.database.Cursor;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听收到的短信，取出其中的验证码后发给Handler（what=10000，obj=验证码）
 */
public class SmsObserver extends ContentObserver {
    public static final int MSG_RECEIVED_CODE = 10000;
    private final Context context;
    private final Handler handler;

    public SmsObserver(Context context, Handler handler) {
        // onChange runs on the handler's thread.
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            // Only the newest inbox message is read. Without SMS read permission the query throws
            // and is only logged.
            cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                // First run of 4 to 6 digits not touching other digits: "code 482913, valid 5 min"
                // gives 482913; a 7-digit run gives nothing.
                Matcher matcher = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(cursor.getString(0));
                if (matcher.find()) {
                    handler.obtainMessage(MSG_RECEIVED_CODE, matcher.group()).sendToTarget();
                }
            }
        } catch (Exception e) {
            SHLog.e("SmsObserver: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
