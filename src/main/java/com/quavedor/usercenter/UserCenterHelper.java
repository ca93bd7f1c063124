/*
 * Opens the user center. With third-party login it hands off to the SDK callback; otherwise it
 * shows a plain alert with an info message and a confirm button.
 */
package com.quavedor.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quavedor.third.base.SdkCallback;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;

public class UserCenterHelper {
    public static void showUserCenter(Activity activity, SdkCallback callback){
        if (SDKSettings.isThirdLogin){
            // Returns right after the callback, so no alert is shown in third-party mode; callback
            // must be non-null on this path.
            callback.onUserCenterCallback(true,"openThirdUserCenter");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(ResourceUtil.getStringId(activity, "quavedor_usercenter_info")));
        builder.setTitle(activity.getString(ResourceUtil.getStringId(activity,"quavedor_usercenter")));
        builder.setPositiveButton(activity.getString(ResourceUtil.getStringId(activity,"quavedor_sure")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button only closes the alert.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
