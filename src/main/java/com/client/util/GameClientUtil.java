package com.client.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class GameClientUtil {

    /**
     * 单按钮提示框，须点按钮关闭
     */
    public static void ShowAlertDialog(Activity activity, String title, String msg, String button, DialogInterface.OnClickListener listener) {
        // With setCancelable(false), back and outside touches don't close it; only the button
        // does.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(button, listener)
                .setCancelable(false)
                .show();
    }
}
