package com.quavedor.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.quavedor.UnderAgeManager;
import com.quavedor.floatingView.FloatingViewController;
import com.quavedor.sdk.SDKEntry;
import com.quavedor.util.PwdCipher;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import demohost.DemoHost;
import demohost.GameStart;
import sdkbackend.Backend;
import sdkbackend.Health;

/**
 * The floating ball and the user centre from the demo game's start, as the host plays them, against the backend
 * stand-in on the port the shipped config names.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {
    /**
     * Log lines for SDK screens start with this prefix, then the activity's simple name, then ":"
     * when it is shown or " finishes" when it closes.
     */
    private static final String ACTIVITY = "[activity] com.quavedor.usercenter.activity.";
    @Rule
    public final GameStart start = new GameStart(800, SDKEntry.class, "instance", UnderAgeManager.class, "instance",
            FloatingViewController.class, "instance", FloatingViewController.class, "windowManager");
    private final DemoHost host = new DemoHost();

    @Before
    public void setUp() throws Exception {
        // Every test begins after the announcement has been agreed to, so logins start from the
        // game's own screen.
        host.launch();
        host.play("quavedor_announce_agree", null);
    }

    private void login() throws Exception {
        host.play("login", "[dialog]");
        host.play("user_edit=demo");
        host.play("pwd_edit=demo123");
        host.play("checkbox");
        // The login counts as done once a "[window]" line is logged, which is the floating ball
        // being added.
        host.play("enter_btn", "[window]");
    }

    /** Taps the menu icon (tapping the ball first when the menu has closed), and waits for the account's info. */
    private void open(String icon, String screen) throws Exception {
        // Only the lines logged from here on are checked, so a "no view" from an earlier step is
        // not mistaken for this tap's result.
        int from = host.log.size();
        host.play(icon);
        // "[host] no view" means the icon was not on screen because the menu had collapsed.
        // Tapping the ball reopens it, and the second tap then waits for the activity's line.
        if (host.log.subList(from, host.log.size()).stream().anyMatch(line -> line.startsWith("[host] no view"))) {
            host.play("ball", "[window]");
            host.play(icon, ACTIVITY + screen + ":");
        }
        // Settles once more so the account info and page load have landed before callers assert on
        // them.
        host.settle(null);
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // At most 12 settles. The final assert turns a condition that never holds into a failure
        // instead of a hang.
        for (int i = 0; i < 12 && !done.getAsBoolean(); i++) {
            host.settle(null);
        }
        assertTrue(done.getAsBoolean());
    }

    private void assertShown(String text) {
        assertTrue(text + " not in " + host.log, host.log.stream().anyMatch(line -> line.contains(text)));
    }

    /**
     * Every view the shadow window manager holds, such as the floating ball and the activities'
     * windows.
     */
    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private long count(String text) {
        return host.log.stream().filter(line -> line.contains(text)).count();
    }

    @Test
    public void ballMenuOpensTheUserCentreWithTheAccountAndItsButtonsReturn() throws Exception {
        login();
        assertShown("[window] [quavedor_user_float_view]");
        open("quavedor_float_usercenter", "UserCenterActivity");
        assertShown("[window] [quavedor_float_usercenter] [quavedor_float_gift] [quavedor_float_game] [quavedor_float_service] [quavedor_float_bbs]");
        assertShown("[tv_user_id=玩家ID：1001] [tv_user_name=账号：demo]");
        assertShown("/pages/usercenter.html?gameid=1001&tokenid=" + SDKSettings.token + ": 用户中心");

        // Closes the first user centre. The finish counts below expect 3 UserCenterActivity
        // closes: back, ib_center_close and ib_center_h5_goback. They also expect 1
        // UserCenterModifyPwdActivity close, from ib_center_back.
        host.play("back");
        open("quavedor_float_game", "UserCenterActivity");
        assertShown("/pages/game.html?gameid=1001&tokenid=");
        host.play("ib_center_close");
        open("quavedor_float_bbs", "UserCenterActivity");
        host.play("iv_modify_pwd", ACTIVITY + "UserCenterModifyPwdActivity:");
        assertShown("[tv_account_number=demo]");
        host.play("ib_center_back");
        host.play("ib_center_h5_goback");
        assertEquals(1, count(ACTIVITY + "UserCenterModifyPwdActivity finishes"));
        assertEquals(3, count(ACTIVITY + "UserCenterActivity finishes"));
    }

    @Test
    public void pageBridgeCopiesOpensADialogClosesAndSwitchesToLogin() throws Exception {
        login();
        open("quavedor_float_gift", "UserCenterActivity");
        host.play("h5_copy", "[clipboard]");
        assertShown("[clipboard] NEWBIE2024");
        host.play("h5_close", "finishes");

        open("quavedor_float_service", "UserCenterActivity");
        host.play("h5_kf", "[dialog]");
        assertShown("[tv_kf_QQ=客服Q Q：800001]");
        host.play("bt_back");
        host.play("h5_close", "finishes");

        open("quavedor_float_usercenter", "UserCenterActivity");
        host.play("h5_switch_login", "[dialog]");
        // 3 closes: the two h5_close taps and the switch to login.
        assertEquals(3, count(ACTIVITY + "UserCenterActivity finishes"));
        // The login dialog the switch opens is already filled with the account's name.
        assertTrue(host.log.get(host.log.size() - 1).contains("[user_edit=demo]"));
    }

    @Test
    public void bindAndUnbindAPhoneWithThePrintedCode() throws Exception {
        login();
        open("quavedor_float_usercenter", "UserCenterActivity");
        host.play("iv_band_phone", ACTIVITY + "UserCenterBandPhoneActivity:");
        assertShown("[iv_center_title=绑定手机] [tv_band_account_number=demo]");
        host.play("et_pwd_input=demo123");
        host.play("et_phone_input=13800000001");
        host.play("tv_get_code");
        // The code is only known once the backend has recorded it, which happens after the request
        // is handled.
        waitFor(() -> start.backend.lastCode("13800000001") != null);
        host.play("et_code_input=000000");
        host.play("iv_phone_band_commit", "[toast]");
        assertShown("[toast] 手机绑定失败");
        host.play("et_code_input=" + start.backend.lastCode("13800000001"));
        host.play("iv_phone_band_commit", "[toast] 手机绑定成功");
        waitFor(() -> SDKSettings.bPhoneBind);

        host.play("iv_band_phone", ACTIVITY + "UserCenterUnbandPhoneActivity:");
        assertShown("[iv_center_title=解绑手机] [tv_unband_phone_number=13800000001] [tv_unband_account_number=demo]");
        // The bind code is kept so the wait can tell when a new unbind code has been issued for
        // the same phone.
        String bindCode = start.backend.lastCode("13800000001");
        host.play("tv_unband_get_code");
        waitFor(() -> !bindCode.equals(start.backend.lastCode("13800000001")));
        host.play("et_unband_code_input=" + start.backend.lastCode("13800000001"));
        host.play("usercenter_unband_commit", "[toast] 手机解绑成功");
        waitFor(() -> !SDKSettings.bPhoneBind);
        // Unbinding clears the phone to an empty string, not null.
        assertEquals("", SDKSettings.phone);
    }

    @Test
    public void bindAndUnbindAnEmail() throws Exception {
        login();
        open("quavedor_float_usercenter", "UserCenterActivity");
        host.play("iv_band_email", ACTIVITY + "UserCenterBandEmailActivity:");
        host.play("et_email_pwd_input=demo123");
        host.play("et_email_input=demo@example.com");
        // The commit first shows BindTipDialog. Only its confirm sends the bind and returns to the
        // user centre.
        host.play("iv_email_band_commit", "BindTipDialog");
        host.play("bind_confirm_btn", ACTIVITY + "UserCenterActivity:");
        waitFor(() -> SDKSettings.bMailBind);

        host.play("iv_band_email", ACTIVITY + "UserCenterUnbandEmailActivity:");
        assertShown("[iv_center_title=解绑邮箱] [tv_unband_phone_number=demo@example.com] [tv_unband_account_number=您的账号：demo]");
        host.play("usercenter_unband_email_commit", "[toast]");
        assertShown("[toast] 解绑确认邮件已发送，请前往邮箱确认");
        waitFor(() -> !SDKSettings.bMailBind);
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginUses() throws Exception {
        login();
        open("quavedor_float_usercenter", "UserCenterActivity");
        host.play("iv_modify_pwd", ACTIVITY + "UserCenterModifyPwdActivity:");
        host.play("et_pwd_input=wrong1");
        host.play("et_new_pwd_input=demo456");
        host.play("et_confirm_new_pwd_input=demo456");
        host.play("iv_usercenter_commit", "[toast]");
        assertShown("[toast] 原密码错误");
        host.play("et_pwd_input=demo123");
        host.play("iv_usercenter_commit", "[toast] 密码修改成功");
        // The saved password must not be the plain new one, but it must decrypt to it.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("quavedor", 0).getString("password", "");
        assertNotEquals("demo456", saved);
        assertEquals("demo456", PwdCipher.decrypt(saved));

        host.play("h5_close", "finishes");
        host.play("logout");
        host.play("login", "LoginSuccessed");
        // 2 successes: the first login and the login after logout, which uses the changed
        // password.
        assertEquals(2, count("[toast] LoginSuccessed:uid=1001"));
    }

    @Test
    public void certifyOnTheRealNamePageAndOpenTheGuardianPage() throws Exception {
        login();
        // Makes the account a minor so that a successful certification can be seen turning it
        // adult.
        start.backend.health.setAgeGroup("demo", Health.MINOR);
        open("quavedor_float_usercenter", "UserCenterActivity");
        host.play("iv_certification", ACTIVITY + "UserCertificationActivity:");
        assertShown("/userExt/act_realname?param=");
        assertShown(": 实名认证 账号：demo 提交认证] [h5_submit=提交认证] [name=真实姓名] [idcard=身份证号]");
        host.play("name=张三");
        host.play("idcard=110101199001011234");
        host.play("h5_submit", "[page:");
        assertShown("[page: 实名认证 认证成功]");
        assertEquals(Health.ADULT, start.backend.health.ageGroup("demo"));

        host.play("back", "finishes");
        host.play("iv_custody", ACTIVITY + "UserCertificationActivity:");
        assertShown("[page http://portal.example/parent/?hidetop=1");
    }

    @Test
    public void theBallGoesWithLogoutAndNeedsTheMenu() throws Exception {
        login();
        host.play("logout");
        host.play("ball");
        assertShown("[host] no floating ball");

        // A failing menu request must still leave the login in place while no ball appears. Only
        // the first login's window is ever logged.
        start.backend.handle("nav/lists", request -> Backend.fail(-1, "登录已失效，请重新登录"));
        host.play("login", "LoginSuccessed");
        host.play("ball");
        assertEquals(2, count("[host] no floating ball"));
        assertEquals(1, count("[window]"));
        assertTrue(SDKEntry.getSdkInstance().loggedIn);
    }

    @Test
    public void noBallWhenTheMenuArrivesAfterTheLogout() throws Exception {
        CountDownLatch loggedOut = new CountDownLatch(1);
        // The menu answer is held until the logout has happened, so it arrives late. No ball
        // window may appear for it.
        start.backend.handle("nav/lists", request -> {
            try {
                loggedOut.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return Backend.ok(new JsonArray());
        });
        host.play("login", "[dialog]");
        host.play("user_edit=demo");
        host.play("pwd_edit=demo123");
        host.play("checkbox");
        host.play("enter_btn", "LoginSuccessed");
        host.play("logout");
        loggedOut.countDown();
        host.settle(null);
        assertEquals(0, count("[window]"));
    }

    @Test
    public void aLinkToAnotherSiteLoadsWithoutThePageBridgeAndPagesReadNoFiles() throws Exception {
        login();
        open("quavedor_float_usercenter", "UserCenterActivity");
        WebView page = windows().stream().map(window -> (WebView) window.findViewById(ResourceUtil.getId(RuntimeEnvironment.getApplication(), "wb_user_info")))
                .filter(view -> view != null).findFirst().get();
        assertFalse(page.getSettings().getAllowFileAccess());
        // A page on another site must be loaded without the JavaScript bridge. A page under
        // API_URL gets the bridge back.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/page.html");
        assertNull(shadowOf(page).getJavascriptInterface("shFloatViewJSFunction"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SDKSettings.API_URL + "pages/gift.html");
        assertNotNull(shadowOf(page).getJavascriptInterface("shFloatViewJSFunction"));
    }

    @Test
    public void theBallAfterALogoutGoesToTheActivityThatAsksForIt() throws Exception {
        login();
        host.play("logout");
        // After a logout the ball is created for whichever activity calls init, not for the one it
        // was first shown on.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingViewController.getSdkInstance(next).init();
        View ball = windows().stream().filter(view -> view instanceof ImageView).findFirst().get();
        assertSame(next, ball.getContext());
    }
}
