package com.quavedor.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavedor.DialogManager;
import com.quavedor.base.BasePresenter2;
import com.quavedor.base.BaseView;
import com.quavedor.usercenter.activity.UserCenterBandEmailActivity;
import com.quavedor.usercenter.activity.UserCenterBandPhoneActivity;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterDialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKSettings.isShowLogo = false;
    }

    /**
     * Unlike the notice tests, this returns null for a missing view instead of failing with the
     * name.
     */
    private <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(activity, name));
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    /** 登录页“客服”：显示设置中的联系方式，点QQ在未安装时提示、安装后打开会话 */
    @Test
    public void customerServiceShowsTheContactsFromTheSettings() {
        SDKSettings.kf_qqun = "10001";
        SDKSettings.kf_qq = "20002";
        SDKSettings.kf_weixin = "kf_wx";
        SDKSettings.kf_time = "9:00-21:00";
        DialogManager.getInstance().startDialogView(activity, CustomerServiceDialog.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("玩家Q 群：10001", text(dialog, "tv_kf_phone"));
        assertEquals("客服Q Q：20002", text(dialog, "tv_kf_QQ"));
        assertEquals("客服微信：kf_wx", text(dialog, "tv_kf_WX"));
        assertEquals("服务时间：9:00-21:00", text(dialog, "tv_kf_time"));
        assertEquals(View.INVISIBLE, view(dialog, "iv_logo").getVisibility());

        // The first click comes before the QQ package is installed and must only toast. After
        // installPackage, the same click must start the chat intent with the configured QQ number.
        view(dialog, "tv_kf_QQ").performClick();
        assertEquals("您尚未安装QQ", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(activity.getPackageManager()).installPackage(qq);
        view(dialog, "tv_kf_QQ").performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=20002&version=1", intent.getDataString());

        view(dialog, "bt_back").performClick();
        assertFalse(dialog.isShowing());
    }

    /** 注销协议页：打开协议网页，返回与确认都关闭 */
    @Test
    public void termsOpenTheTermsPage() {
        // Each close button is tried on a freshly opened dialog. Both the back and confirm buttons
        // must dismiss it.
        for (String close : new String[]{"usercener_back", "confirm_cancellation"}) {
            DialogManager.getInstance().startDialogView(activity, TermsDialog.class);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("https://terms.example/clause/logout.html",
                    shadowOf((WebView) view(dialog, "quavedor_term")).getLastLoadedUrl());
            view(dialog, close).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    /** H5按名称打开弹窗：跑马灯公告显示标题与内容，返回与关闭 */
    @Test
    public void h5OpensTheNoticeByViewName() {
        SDKSettings.lb_title = "公告";
        SDKSettings.lb_content = "新服开启";
        // Both the "qs921." and "com.quavedor." names open the notice. Each call makes a new
        // dialog rather than reusing the closed one.
        new H5JsBridge(activity).switchSHAnyView("qs921.quavedor.usercenter.LbContentView", "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("公告", text(dialog, "tv_lb_title"));
        assertEquals("新服开启", text(dialog, "tv_lb_content"));
        view(dialog, "iv_close").performClick();
        assertFalse(dialog.isShowing());

        new H5JsBridge(activity).switchSHAnyView("com.quavedor.usercenter.LbContentDialog", "1");
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != dialog && second.isShowing());
        view(second, "bt_back").performClick();
        assertFalse(second.isShowing());
        // An unknown view name opens nothing, so the latest dialog is still the second one.
        new H5JsBridge(activity).switchSHAnyView("qs921.quavedor.NoSuchView", "1");
        assertTrue(ShadowDialog.getLatestDialog() == second);
    }

    /** 加载框：关闭后再有请求时再次显示，并换上新的提示（弹窗、页面与presenter的加载框） */
    @Test
    public void progressDialogShowsAgainWithTheNewMessage() {
        BasePresenter2<BaseView> presenter = new BasePresenter2<>();
        // A dismissed loading dialog must show again on the next request with the new text, not
        // the earlier "1".
        presenter.showProgressDialog(activity, "1");
        presenter.dismissProgressDialog();
        presenter.showProgressDialog(activity, "2");
        assertEquals("2", text(ShadowDialog.getLatestDialog(), "id_tv_loadingmsg"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        presenter.dismissProgressDialog();
        BaseView dialog = DialogManager.getInstance().startDialogView(activity, CustomerServiceDialog.class);
        BaseView page = Robolectric.buildActivity(UserCenterBandEmailActivity.class).setup().get();
        // The same rule holds for a dialog and for an activity page. showProgressDialog() with no
        // argument must replace the old text with the default "加载中…".
        for (BaseView view : new BaseView[]{dialog, page}) {
            view.showProgressDialog("1");
            view.dismissProgressDialog();
            view.showProgressDialog();
            assertEquals("加载中…", text(ShadowDialog.getLatestDialog(), "id_tv_loadingmsg"));
            view.dismissProgressDialog();
            view.showProgressDialog("2");
            assertEquals("2", text(ShadowDialog.getLatestDialog(), "id_tv_loadingmsg"));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** 绑定手机页：离开（销毁）后不再监听短信 */
    @Test
    public void thePhoneBindingScreenStopsReadingTheSmsWhenDestroyed() {
        Uri sms = Uri.parse("content://sms");
        ActivityController<UserCenterBandPhoneActivity> screen = Robolectric.buildActivity(UserCenterBandPhoneActivity.class).setup();
        assertFalse(shadowOf(activity.getContentResolver()).getContentObservers(sms).isEmpty());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(sms).isEmpty());
    }
}
