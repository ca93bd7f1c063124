package com.sdk.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;

import com.quavedor.PermissionUtil;
import com.quavedor.PreferenceUtil;
import com.quavedor.UnderAgeManager;
import com.quavedor.sdk.SDKEntry;
import com.quavedor.util.DbHelper;
import com.quavedor.util.PwdCipher;
import com.quavedor.util.SDKSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import demohost.DemoHost;
import demohost.GameStart;
import sdkbackend.Backend;
import sdkbackend.Health;

/**
 * The demo game's jobs from its start, as the host plays them, against the backend stand-in on the port the
 * shipped config names.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    @Rule
    public final GameStart start = new GameStart(800, SDKEntry.class, "instance", UnderAgeManager.class, "instance");
    private final DemoHost host = new DemoHost();
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        game = host.launch();
        // Every test starts after the consent announcement has been agreed;
        // consentThenInitFillsTheServersConfig checks only what that agreement left behind.
        host.play("quavedor_announce_agree", null);
    }

    /**
     * expect goes only to the final enter_btn step, so callers pass the text that marks the
     * outcome, e.g. "[toast]" for a rejected password.
     */
    private void login(String user, String pwd, String expect) throws Exception {
        host.play("login", "[dialog]");
        host.play("user_edit=" + user);
        host.play("pwd_edit=" + pwd);
        host.play("checkbox");
        host.play("enter_btn", expect);
    }

    /**
     * Substring match on any host log line; on failure the message carries the whole log.
     */
    private void assertShown(String text) {
        assertTrue(text + " not in " + host.log, host.log.stream().anyMatch(line -> line.contains(text)));
    }

    /**
     * ShadowLog keys on the exact tag, so "SHL" and "SHLog" are separate logs; the text is a
     * substring match.
     */
    private boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void consentThenInitFillsTheServersConfig() {
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("rhsdk", 0).getBoolean("agreed", false));
        assertEquals("800001", SDKSettings.kf_qq);
        assertTrue(SDKSettings.isShowUserPro);
    }

    @Test
    public void loginWithPasswordShowsTheUidAndAWrongOneTheError() throws Exception {
        login("demo", "wrong", "[toast]");
        assertShown("账号或密码错误");
        // A wrong password leaves the dialog open, so only the password field is refilled before
        // pressing enter again.
        host.play("pwd_edit=demo123");
        host.play("enter_btn", "LoginSuccessed");
        assertShown("[toast] LoginSuccessed:uid=1001");
    }

    @Test
    public void notRealNamedBindsAPhoneSwitchesToTheIdCardAndTheLoginFinishes() throws Exception {
        // Set before login so that this login reports the account as not real-named.
        start.backend.health.setAgeGroup("demo", Health.NOT_REAL_NAMED);
        login("demo", "demo123", "tv_real_name_message");
        host.play("bt_real_name_confirm", "get_verify_code");
        host.play("mobile=13800000009");
        host.play("get_verify_code");
        // The code is random digits, so it is read back from the backend for this phone.
        host.play("verify_code=" + start.backend.lastCode("13800000009"));
        host.play("confirm", "tv_switch_mode");
        host.play("tv_switch_mode", "et_id_input");
        host.play("et_name_input=张三");
        host.play("et_id_input=110101199001011234");
        host.play("bt_cer", "LoginSuccessed");
        assertShown("[toast] 实名认证成功");
        assertTrue(SDKEntry.getSdkInstance().loggedIn);
    }

    @Test
    public void quickLoginUsesTheSavedAccount() throws Exception {
        login("demo", "demo123", "LoginSuccessed");
        host.play("logout");
        // No dialog is expected here: the saved account logs in straight away. The count of 2
        // below is the first login plus this one.
        host.play("login", "LoginSuccessed");
        assertShown("tv_account_logining_tip=demo");
        assertEquals(2, host.log.stream().filter(line -> line.contains("LoginSuccessed:uid=1001")).count());
    }

    @Test
    public void theSavedPasswordIsKeptEncryptedAndQuickLoginStillUsesIt() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("quavedor", 0);
        // saved in plain text by an earlier version
        prefs.edit().putString("username", "demo").putString("password", "demo123").commit();
        host.play("login", "LoginSuccessed");
        assertNotEquals("demo123", prefs.getString("password", ""));
        try (Cursor saved = new DbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select pwd from user where name = 'demo'", null)) {
            assertTrue(saved.moveToFirst());
            assertNotEquals("demo123", saved.getString(0));
            assertEquals("demo123", PwdCipher.decrypt(saved.getString(0)));
        }
        host.play("logout");
        host.play("login", "LoginSuccessed");
        assertEquals(2, host.log.stream().filter(line -> line.contains("LoginSuccessed:uid=1001")).count());
    }

    @Test
    public void quickLoginAnsweredWithoutTheAccountFails() throws Exception {
        login("demo", "demo123", "LoginSuccessed");
        host.play("logout");
        // A success answer carrying only a message, with no uid or token, must fail the login and
        // show that message.
        start.backend.handle("user/login", request -> Backend.ok("登录成功"));
        host.play("login", "LoginFailed");
        assertShown("[toast] LoginFailed:msg=登录成功");
    }

    @Test
    public void aCopiedLoginOfAnAccountNotRealNamedOffersThatAccountToBind() throws Exception {
        start.backend.health.setAgeGroup("demo", Health.NOT_REAL_NAMED);
        // what the SDK saves from a login copied from its web page
        RuntimeEnvironment.getApplication().getSharedPreferences("quavedor", 0).edit().putString("username", "demo")
                .putString("password", PwdCipher.encrypt("demo123")).putBoolean("pasteLoginToken", true).commit();
        host.play("login", "tv_swtich_user");
        host.play("tv_swtich_user", "tv_real_name_message");
        host.play("bt_real_name_confirm", "get_verify_code");
        assertShown("[account=demo]");
    }

    @Test
    public void roleUploadReachesTheBackend() throws Exception {
        login("demo", "demo123", "LoginSuccessed");
        host.play("upload");
        assertTrue(start.backend.sdk.events.toString(),
                start.backend.sdk.events.stream().anyMatch(e -> e.startsWith("game/roleuplevel 1001 1 1001 11 测试 1 1 1 10 1 ")));
    }

    @Test
    public void payCreatesAnOrderUnpaidUntilThePlayerPays() throws Exception {
        login("demo", "demo123", "LoginSuccessed");
        host.play("pay");
        assertEquals(1, start.backend.sdk.orders().size());
        // The first pay creates one order, and the backend leaves it unpaid until playerPays is
        // set.
        assertTrue(logged("SHLog", "onPayFinishCallback==success:false===msg==订单未支付"));

        start.backend.sdk.playerPays = true;
        host.play("pay", "[toast]");
        assertShown("[toast] code=0,msg=Pay success");
    }

    @Test
    public void unreadablePayAnswersFailThePay() throws Exception {
        login("demo", "demo123", "LoginSuccessed");
        // The answer is not JSON, which must also end as a failed pay.
        start.backend.handle("pay/notify", r -> "busy");
        host.play("pay");
        assertTrue(logged("SHLog", "onPayFinishCallback==success:false"));
    }

    @Test
    public void payResultRetriesSecondsApartOnHttpErrors() throws Exception {
        login("demo", "demo123", "LoginSuccessed");
        start.backend.handle("pay/notify", r -> { throw new IllegalStateException("busy"); });
        long from = SystemClock.uptimeMillis();
        host.play("pay");
        // Each round moves the main looper clock on 1 s and sleeps 20 ms of real time so
        // background threads can post. 400 rounds cover up to 400 s of clock.
        for (int i = 0; i < 400 && !logged("SHLog", "onPayFinishCallback"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue(logged("SHLog", "onPayFinishCallback==success:false===msg==http error"));
        // The retries must span at least 300 000 ms (5 minutes) of looper time before the failure
        // is reported.
        assertTrue(SystemClock.uptimeMillis() - from >= 300000);
    }

    @Test
    public void permissionsNotGrantedAreAsked() {
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        // The package declares only READ_PHONE_STATE, while both permissions are asked.
        info.requestedPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        PermissionUtil.requestPermission(game, asked);
        assertArrayEquals(asked, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        // With RequestPermission false, the int overload must ask only for CAMERA.
        PreferenceUtil.putBoolean(game, "RequestPermission", false);
        PermissionUtil.requestPermission(game, 4);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void userCentreVideoAndLogout() throws Exception {
        host.play("usercenter", "[toast]");
        assertShown("[toast] 请先登录");
        login("demo", "demo123", "LoginSuccessed");
        host.play("usercenter", "[dialog]");
        assertShown("[alertTitle=用户中心]");

        host.play("video");
        assertTrue(logged("SHLog", "video failed"));

        host.play("logout");
        // Logout logs under "SHL", not under "SHLog".
        assertTrue(logged("SHL", "LogoutCallback"));
        assertFalse(SDKEntry.getSdkInstance().loggedIn);
    }

    @Test
    public void backAsksAndExits() throws Exception {
        host.play("back", "[dialog]");
        assertShown("[find_pwd_confirm_btn=确定]");
        // Cancel must close the dialog without exiting, so back can be pressed again.
        host.play("find_pwd_cancel_btn");
        host.play("back", "[dialog]");
        try {
            host.play("find_pwd_confirm_btn");
            // Reached only if confirm returned normally. The trapped System.exit throws ExitCalled
            // instead.
            throw new AssertionError("the game did not exit");
        } catch (DemoHost.ExitCalled exit) {
            // The exit dialog is logged once for each back press.
            assertEquals(2, host.log.stream().filter(line -> line.contains("com.quavedor.ExitGameDialog")).count());
        }
    }
}
