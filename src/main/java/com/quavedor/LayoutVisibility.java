/*
 * Turns a server bit mask into four global flags in SDKSettings, then applies two of those flags
 * to views in a given dialog. ControlKFSwitch has to run first, because the two view helpers only
 * read the flags.
 */
package com.quavedor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;

public class LayoutVisibility {
    //按位解析开关：邮箱、用户协议、客服、Logo
    public static void ControlKFSwitch(int switches) {
        // Bits 0 to 3 map in order to the four flags. For example, 5 (binary 0101) sets
        // isShowEmail and isShowKF true, and isShowUserPro and isShowLogo false.
        SDKSettings.isShowEmail = (switches & 0x1) > 0;
        SDKSettings.isShowUserPro = (switches & 0x2) > 0;
        SDKSettings.isShowKF = (switches & 0x4) > 0;
        SDKSettings.isShowLogo = (switches & 0x8) > 0;
    }
    //是否显示Logo
    public static  void isShowLogo(Dialog  dialog,Context cxt){
        ImageView imageView=(ImageView) dialog.findViewById(ResourceUtil.getId(cxt,"iv_logo"));
        if(imageView!=null) {
            // INVISIBLE keeps the logo's space in the layout. A layout without iv_logo is skipped.
            if (!SDKSettings.isShowLogo) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }
    //是否显示用户服务协议
    public static void isShowUserPro(Dialog dialog,Context cxt){
        // There is no null check here, so when the flag is off the dialog's layout must contain
        // rl_register_agree. INVISIBLE keeps its space.
        if(!SDKSettings.isShowUserPro){
            RelativeLayout relativeLayout=(RelativeLayout) dialog.findViewById(ResourceUtil.getId(cxt,"rl_register_agree"));
            relativeLayout.setVisibility(View.INVISIBLE);
        }
    }

}
