package com.quavedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavedor.usercenter.TermsDialog;
import com.quavedor.usercenter.UserCenterHelper;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitAndProgressTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKSettings.isThirdLogin = false;
    }

    private TextView view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(activity, name));
    }

    /** 退出游戏：按BaseSDK.SDKExit的方式创建，确定与取消各自回调其监听 */
    @Test
    public void exitConfirmAndCancelReachTheirListeners() {
        SDKSettings.isShowLogo = false;
        final List<String> clicks = new ArrayList<>();
        ExitGameDialog.Builder builder = new ExitGameDialog.Builder(activity);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clicks.add("exit:" + which);
            }
        });
        builder.setnegativeButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clicks.add("cancel:" + which);
            }
        });
        ExitGameDialog dialog = builder.Create();
        dialog.show();
        assertEquals(View.INVISIBLE, dialog.findViewById(ResourceUtil.getId(activity, "iv_logo")).getVisibility());
        assertEquals("确定", view(dialog, "find_pwd_confirm_btn").getText().toString());
        assertEquals("取消", view(dialog, "find_pwd_cancel_btn").getText().toString());

        view(dialog, "find_pwd_cancel_btn").performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        view(dialog, "find_pwd_confirm_btn").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[cancel:" + DialogInterface.BUTTON_NEGATIVE + ", exit:" + DialogInterface.BUTTON_POSITIVE + "]",
                clicks.toString());
    }

    /** 加载框：BaseDialogView与ProgressDialogUtil显示加载文字 */
    @Test
    public void progressDialogsShowTheirLoadingText() {
        TermsDialog terms = new TermsDialog(activity);
        terms.showProgressDialog();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("加载中…", view(progress, "id_tv_loadingmsg").getText().toString());
        terms.dismissProgressDialog();
        assertFalse(progress.isShowing());

        ProgressDialogUtil.show(activity, "正在查询…");
        Dialog util = ShadowDialog.getLatestDialog();
        assertTrue(util.isShowing());
        assertEquals("正在查询…", view(util, "id_tv_loadingmsg").getText().toString());
        assertTrue(util.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        ProgressDialogUtil.dismiss();
        assertFalse(util.isShowing());
    }

    /** 非第三方登录时，用户中心只弹出说明框，确定关闭 */
    @Test
    public void userCenterShowsItsInfoAlert() {
        UserCenterHelper.showUserCenter(activity, null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        ShadowAlertDialog shadow = shadowOf(alert);
        assertEquals("用户中心", shadow.getTitle().toString());
        assertEquals("请通过游戏内悬浮窗进入用户中心", shadow.getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }
}
