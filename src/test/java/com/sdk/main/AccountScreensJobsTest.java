package com.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabWidget;

import com.quavedor.UnderAgeManager;
import com.quavedor.sdk.SDKEntry;
import com.quavedor.util.DbHelper;
import com.quavedor.util.PwdCipher;
import com.quavedor.util.ResourceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import demohost.DemoHost;
import demohost.GameStart;

/**
 * Registration, phone login and the security centre, from the demo game's start as the host plays them, against
 * the backend stand-in on the port the shipped config names.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensJobsTest {
    @Rule
    public final GameStart start = new GameStart(200, SDKEntry.class, "instance", UnderAgeManager.class, "instance");
    private final DemoHost host = new DemoHost();
    private MainActivity main;

    /** The phone's SMS inbox: its newest message. */
    public static class Inbox extends ContentProvider {
        /**
         * Static so a test can set the message before the SDK queries the inbox.
         */
        static String newest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Always returns one row with a "body" column, whatever the URI or selection. Before a
            // test sets it, that body is null.
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            cursor.addRow(new Object[]{newest});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void start() throws Exception {
        main = host.launch();
        // The longer step covers only the announcement tap. Later taps run at 200 ms.
        System.setProperty("stepMillis", "1500");
        host.play("quavedor_announce_agree", null);
        System.setProperty("stepMillis", "200");
    }

    private void login(String user, String pwd, String expect) throws Exception {
        host.play("user_edit=" + user);
        host.play("pwd_edit=" + pwd);
        // The checkbox is tapped only when unticked, because each tap toggles it.
        if (!((CheckBox) top().findViewById(ResourceUtil.getId(main, "checkbox"))).isChecked()) {
            host.play("checkbox");
        }
        host.play("enter_btn", expect);
    }

    private void assertShown(String text) {
        assertTrue(text + " not in " + host.log, count(text) > 0);
    }

    private long count(String text) {
        return host.log.stream().filter(line -> line.contains(text)).count();
    }

    /**
     * Real-time wait of up to 10 s, idling the main looper every 10 ms. It serves work that
     * finishes on other threads.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * The most recently shown dialog that is still showing, or null when none is.
     */
    private static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private String text(String name) {
        // Throws when no dialog is showing or the dialog has no such field.
        return ((EditText) top().findViewById(ResourceUtil.getId(main, name))).getText().toString();
    }

    /** Taps the tab at {@code index} of the dialog on top. */
    private static void tab(int index) {
        ((TabWidget) top().findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
    }

    /** The user-centre page asks for a screen by name: its activity returns 102 with "anyView" to the game. */
    private void openByName(String viewName, String until) throws Exception {
        // Delivered as if the user-centre activity had finished. The tap then waits for the text
        // the named screen should show.
        main.onActivityResult(101, 102, new Intent().putExtra("anyView", viewName));
        host.play(until, until);
    }

    private static String wrong(String code) {
        // Any code that is not the given one. For example, "000000" gives "111111" and every other
        // code gives "000000".
        return "000000".equals(code) ? "111111" : "000000";
    }

    @Test
    public void registerByPhoneWithThePrintedCodeAndLandLoggedIn() throws Exception {
        // Turns on phone registration for the game, so the register button reads 手机注册.
        start.backend.sdk.config("demo_pkg").addProperty("isPhoneRegister", true);
        start();
        host.play("login", "[dialog]");
        assertShown("[reg_btn=手机注册]");
        host.play("reg_btn", "phone_edit=");
        host.play("phone_edit=123");
        host.play("get_code", "[toast] 请输入正确的手机号");
        assertShown("[toast] 请输入正确的手机号");
        host.play("phone_edit=13800000001");
        host.play("get_code", "[toast] 验证码已发送");
        String code = start.backend.lastCode("13800000001");
        host.play("code_edit=" + wrong(code));
        host.play("pwd_edit=abc12345");
        host.play("register_btn", "[toast] 验证码错误");
        // the code is right but the password too short: fixing the password alone then completes the registration
        host.play("code_edit=" + code);
        host.play("pwd_edit=abc");
        host.play("register_btn", "[toast] 密码须为6-15位字母或数字");
        host.play("pwd_edit=abc12345");
        host.play("register_btn", "LoginSuccessed");
        assertShown("[toast] 注册成功，账号密码已截图保存到相册");
        assertShown("[toast] LoginSuccessed:uid=1002");
    }

    @Test
    public void registerByAccountThenSwitchingAccountDoesNotLogInAgain() throws Exception {
        start();
        host.play("login", "[dialog]");
        host.play("reg_btn", "account_edit=g");
        host.play("pwd_edit=12");
        host.play("register_btn", "[toast] 密码须为6-15位字母或数字");
        host.play("pwd_edit=abc12345");
        host.play("register_btn", "LoginSuccessed");
        host.play("logout");
        host.play("login", "tv_account_logining_tip=g");
        // The switch to the account login is given a longer step.
        System.setProperty("stepMillis", "2500");
        host.play("tv_swtich_user");
        assertShown("[enter_btn=登录]");
        // Switching accounts must neither register again nor log in again, so each text appears
        // once.
        assertEquals(1, count("注册成功，账号密码已截图保存到相册"));
        assertEquals(1, count("LoginSuccessed"));
    }

    @Test
    public void bindAnEmailThenFindThePasswordByItAndLogInWithTheNewOne() throws Exception {
        start();
        host.play("login", "[dialog]");
        host.play("usercenter_btn", "[dialog]");
        host.play("band_email", "new_pwd_edit=请输入邮箱");
        host.play("usercenter_account_edit=demo");
        host.play("new_pwd_edit=demo@mail.test");
        host.play("usercenter_commit", "[toast] 密码和邮箱不能为空");
        host.play("old_pwd_edit=demo123");
        host.play("usercenter_commit", "bind_confirm_btn");
        host.play("bind_confirm_btn");
        // A confirmed email bind clears the email field.
        assertEquals("", text("new_pwd_edit"));

        host.play("find_pwd", "tv_findpwd_tip");
        host.play("usercenter_account_edit=demo");
        host.play("confirm_pwd_edit=other@mail.test");
        host.play("usercenter_commit", "[toast] 邮箱与账号不匹配");
        host.play("confirm_pwd_edit=demo@mail.test");
        host.play("usercenter_commit", "[toast] 新密码已发送至您的邮箱");
        host.play("login", "[dialog]");
        login("demo", "demo123", "账号或密码错误");
        // The new password the backend sends is recorded under the account's name.
        login("demo", start.backend.lastCode("demo"), "LoginSuccessed");
        assertShown("[toast] LoginSuccessed:uid=1001");
    }

    @Test
    public void bindAPhoneWithThePrintedCodeFilledFromTheSmsThenFindThePasswordByIt() throws Exception {
        start();
        Robolectric.buildContentProvider(Inbox.class).create("sms");
        host.play("login", "[dialog]");
        host.play("usercenter_btn", "[dialog]");
        host.play("band_phone", "code_edit=");
        host.play("usercenter_account_edit=demo");
        host.play("new_pwd_edit=13800000003");
        host.play("get_code", "[toast] 请输入密码");
        host.play("old_pwd_edit=demo123");
        // an SMS before any code was asked for is not taken
        Inbox.newest = "您的验证码为246810";
        main.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text("code_edit"));
        host.play("get_code");
        // The code must be recorded and get_code disabled. Only then has the form's request gone
        // out, and an SMS can be taken.
        waitFor("code sent", () -> start.backend.lastCode("13800000003") != null
                && !top().findViewById(ResourceUtil.getId(main, "get_code")).isEnabled());
        String code = start.backend.lastCode("13800000003");
        // Only the digits after 验证码为 may land in the field, not the surrounding text.
        Inbox.newest = "【游戏】您的验证码为" + code + "，5分钟内有效";
        main.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, text("code_edit"));
        host.play("usercenter_commit", "[toast] 手机绑定成功");
        // A successful bind closes the phone form.
        assertFalse(top() != null && top().findViewById(ResourceUtil.getId(main, "code_edit")) != null);
        // the account has its phone now: a code for another one is refused
        host.play("login", "[dialog]");
        host.play("usercenter_btn", "[dialog]");
        host.play("band_phone", "code_edit=");
        host.play("usercenter_account_edit=demo");
        host.play("old_pwd_edit=demo123");
        host.play("new_pwd_edit=13800000005");
        host.play("get_code", "[toast] 该账号已绑定手机");
        assertShown("[toast] 该账号已绑定手机");

        host.play("login", "[dialog]");
        host.play("forget_text", "tv_findpwd_tip");
        host.play("usercenter_account_edit=demo");
        host.play("confirm_pwd_edit=13800000003");
        host.play("usercenter_commit", "[toast] 新密码已通过短信发送至您的手机");
        login("demo", start.backend.lastCode("demo"), "LoginSuccessed");
        assertShown("[toast] LoginSuccessed:uid=1001");
    }

    @Test
    public void changeThePasswordAndLogInWithTheNewOne() throws Exception {
        start();
        host.play("login", "[dialog]");
        host.play("usercenter_btn", "[dialog]");
        host.play("usercenter_account_edit=demo");
        host.play("old_pwd_edit=demo123");
        host.play("new_pwd_edit=demo456");
        host.play("confirm_pwd_edit=demo465");
        host.play("usercenter_commit", "[toast] 两次输入的密码不一致");
        host.play("confirm_pwd_edit=demo456");
        host.play("old_pwd_edit=demo321");
        host.play("usercenter_commit", "[toast] 原密码错误");
        host.play("old_pwd_edit=demo123");
        host.play("usercenter_commit", "[toast] 密码修改成功");
        String saved = main.getSharedPreferences("quavedor", 0).getString("password", "");
        assertNotEquals("demo456", saved);
        assertEquals("demo456", PwdCipher.decrypt(saved));

        host.play("login", "[dialog]");
        login("demo", "demo123", "账号或密码错误");
        login("demo", "demo456", "LoginSuccessed");
    }

    @Test
    public void closeTheAccountThenItsLoginFailsAndQuickLoginNoLongerOffersIt() throws Exception {
        start();
        host.play("login", "[dialog]");
        login("demo", "demo123", "LoginSuccessed");
        host.play("logout");
        host.play("login", "tv_account_logining_tip=demo");
        host.play("tv_swtich_user", "[dialog]");
        host.play("usercenter_btn", "[dialog]");
        host.play("cancellation", "cancellation_confirm");
        host.play("usercenter_account_edit=demo");
        host.play("cancellation_confirm", "[toast] 请输入密码");
        host.play("password=demo123");
        host.play("cancellation_confirm", "confirm_cancellation");
        host.play("confirm_cancellation", "[toast] 请先阅读《游戏账号注销协议》");
        host.play("checkbox");
        host.play("confirm_cancellation", "[cancellation_hint=账号注销成功]");
        host.play("confirm_cancellation");

        int from = host.log.size();
        host.play("login", "[dialog]");
        // A closed account is no longer offered for quick login. The login dialog opens straight
        // on the account form.
        assertTrue(host.log.get(host.log.size() - 1).contains("[enter_btn=登录]"));
        // Only the tip from before the closing shows the account.
        assertEquals(1, count("tv_account_logining_tip=demo"));
        login("demo", "demo123", "账号或密码错误");
        assertTrue(host.log.subList(from, host.log.size()).stream().noneMatch(line -> line.contains("LoginSuccessed")));
    }

    @Test
    public void olderScreensFindAndChangeThePasswordBindAPhoneAndLogInByPhoneWithAnSmsCode() throws Exception {
        start();
        host.play("login", "[dialog]");
        login("demo", "demo123", "LoginSuccessed");

        // 找回密码 / 修改密码
        openByName("qs921.quavedor.PwdManageView", "find_account=demo");
        host.play("contact=13800000004");
        host.play("confirm", "[toast] 手机号与账号不匹配");
        tab(1);
        host.play("old_password=demo123");
        host.play("new_password=demo456");
        host.play("new_password_confirm=demo456");
        host.play("confirm", "[toast] 密码修改成功");

        // 绑定手机
        openByName("qs921.quavedor.PwdManageView", "modify_account=demo");
        host.play("bind_mobile", "get_verify_code");
        host.play("account=demo");
        host.play("password=demo456");
        host.play("mobile=13800000004");
        host.play("get_verify_code");
        waitFor("bind code printed", () -> start.backend.lastCode("13800000004") != null);
        host.play("verify_code=" + start.backend.lastCode("13800000004"));
        host.play("confirm", "[toast] 手机绑定成功");

        // close → the older login screen; its 1秒注册 opens the account registration
        openByName("qs921.quavedor.PwdManageView", "find_account=demo");
        host.play("close", "[registration=1秒注册]");
        host.play("registration", "account_edit=g");

        // 手机登录 with the code sent by SMS: the bound phone logs into the same account
        openByName("qs921.quavedor.PwdManageView", "find_account=demo");
        host.play("close", "[registration=1秒注册]");
        tab(1);
        host.play("get_verify_code", "[toast] 账号或密码不能为空");
        host.play("mobile=13800000004");
        host.play("get_verify_code");
        // A disabled get_verify_code means the code request has gone out.
        waitFor("login code sent", () -> !top().findViewById(ResourceUtil.getId(main, "get_verify_code")).isEnabled());
        String code = start.backend.lastCode("13800000004");
        host.play("verify_code=" + wrong(code));
        host.play("login", "[toast] 验证码错误");
        host.play("verify_code=" + code);
        host.play("login", "LoginSuccessed");
        // 2 successes: the account login at the start and this phone login into the same account.
        assertEquals(2, count("[toast] LoginSuccessed:uid=1001"));
    }

    @Test
    public void olderScreenPhoneLoginOfAnotherAccountSavesNotTheAccountTabsPassword() throws Exception {
        start();
        host.play("login", "[dialog]");
        login("demo", "demo123", "LoginSuccessed");
        openByName("qs921.quavedor.PwdManageView", "find_account=demo");
        host.play("close", "[registration=1秒注册]");
        tab(1);
        host.play("mobile=13800000007");
        host.play("get_verify_code");
        waitFor("login code sent", () -> !top().findViewById(ResourceUtil.getId(main, "get_verify_code")).isEnabled());
        host.play("verify_code=" + start.backend.lastCode("13800000007"));
        host.play("login", "LoginSuccessed");
        // The phone login is saved under the phone number with an empty password. The account
        // tab's password is not stored there.
        try (Cursor saved = new DbHelper(main).getReadableDatabase()
                .rawQuery("select pwd from user where name = '13800000007'", null)) {
            assertTrue(saved.moveToFirst());
            assertEquals("", PwdCipher.decrypt(saved.getString(0)));
        }
    }

    @Test
    public void theSecurityCentresPhoneFormStopsReadingTheSmsWhenClosed() throws Exception {
        start();
        host.play("login", "[dialog]");
        host.play("usercenter_btn", "[dialog]");
        host.play("band_phone", "code_edit=");
        // The SMS observer exists only while the phone form is open, and going back removes it.
        assertFalse(shadowOf(main.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
        host.play("usercener_back", "[enter_btn=登录]");
        assertTrue(shadowOf(main.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
    }
}
