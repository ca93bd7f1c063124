package com.quavedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.certification.CertificationDialog;
import com.quavedor.login.QuickLoginPresenter;
import com.quavedor.login.QuickLoginView;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkbackend.Backend;
import sdkbackend.Health;

/** The anti-addiction check after login, as the login screens call it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnderAgeManagerTest {
    private Backend backend;
    private Activity activity;
    private ShadowAlarmManager alarms;
    /** what the login screen's presenter answered: "code msg" */
    private final String[] answer = new String[1];
    /** the login screen as its presenter sees it (the presenter holds it weakly) */
    private final QuickLoginView loginView = new QuickLoginView() {
        @Override public void receiveUserLogin(int code, String msg) { answer[0] = code + " " + msg; }
        @Override public Context getViewContext() { return activity; }
        @Override public void showProgressDialog() { }
        @Override public void showProgressDialog(String msg) { }
        @Override public void dismissProgressDialog() { }
        @Override public void showToast(String toastMessage) { }
        @Override public void showToastRes(String reId) { }
    };
    /** what the login screen's LoginLimitListener received */
    private final List<Boolean> loginLimit = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The backend runs on real threads, and its port is read back after start to build
        // API_URL.
        backend = new Backend(0);
        backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKSettings.initSetting(activity);
        SDKSettings.API_URL = "http://127.0.0.1:" + backend.getPort() + "/";
        // UnderAgeManager is a singleton. Clearing it keeps alarms and listeners from one test out
        // of the next.
        ReflectionHelpers.setStaticField(UnderAgeManager.class, "instance", null);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Logs in as the login screens do, then asks UnderAgeManager whether the login may finish. */
    private void login(String user, String password) throws Exception {
        answer[0] = null;
        QuickLoginPresenter presenter = new QuickLoginPresenter();
        presenter.attachView(loginView);
        presenter.userLogin(activity, user, password);
        waitFor("logged in", () -> answer[0] != null);
        assertTrue(answer[0], answer[0].startsWith("0 "));
        // answer is "code msg" and the assertion fixes the prefix to "0 ", so substring(2) is the
        // JSON message.
        JSONObject json = new JSONObject(answer[0].substring(2));
        SDKSettings.uid = json.getString("uid");
        SDKSettings.token = json.getString("tokenid");
        UnderAgeManager.getInstance(activity).requestShowUnderAgeView(SDKSettings.uid, user, password, new LoginLimitListener() {
            @Override
            public void isLoginLimit(boolean isLimit) {
                loginLimit.add(isLimit);
            }
        }, true);
    }

    /**
     * Replies arrive on other threads and are then posted to the main looper. The loop idles the
     * looper and sleeps 5 ms until the condition holds, for up to 10 s of wall time.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The showing dialog that holds the view {@code idName}, or null. */
    private Dialog shown(String idName) {
        int id = ResourceUtil.getId(activity, idName);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    private Dialog awaitDialog(String idName) throws InterruptedException {
        waitFor(idName + " shown", () -> shown(idName) != null);
        return shown(idName);
    }

    private View view(Dialog dialog, String idName) {
        return dialog.findViewById(ResourceUtil.getId(activity, idName));
    }

    private void type(Dialog dialog, String idName, String text) {
        ((EditText) view(dialog, idName)).setText(text);
    }

    /** The scheduled alarm whose broadcast has {@code action}, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    @Test
    public void adultLoginPassesStraightThrough() throws Exception {
        login("demo", "demo123");
        waitFor("login finished", () -> !loginLimit.isEmpty());
        assertEquals(false, loginLimit.get(0));
        assertNull(shown("tv_real_name_message"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void minorPastTheLimitGetsOnlyTheLimitDialog() throws Exception {
        backend.health.setAgeGroup("demo", Health.MINOR);
        backend.health.setPlayTime("demo", 5400, 5400);
        login("demo", "demo123");
        Dialog limit = awaitDialog("tv_real_name_message");
        assertEquals("根据国家防沉迷规定，您今日的游戏时间已用完，请合理安排游戏时间。",
                ((TextView) view(limit, "tv_real_name_message")).getText().toString());
        assertEquals(View.GONE, view(limit, "bt_real_name_confirm").getVisibility());
        assertEquals(View.VISIBLE, view(limit, "bt_real_name_cancel").getVisibility());
        // Past the limit the login never finishes: the listener is not called at all, not even
        // with true.
        assertTrue(loginLimit.isEmpty());
    }

    @Test
    public void notRealNamedBindsAPhoneCertifiesWithThePrintedCodeAndTheLoginFinishes() throws Exception {
        backend.health.setAgeGroup("demo", Health.NOT_REAL_NAMED);
        login("demo", "demo123");
        Dialog prompt = awaitDialog("tv_real_name_message");
        assertEquals("根据国家规定，游戏用户需完成实名认证后才能继续游戏。",
                ((TextView) view(prompt, "tv_real_name_message")).getText().toString());
        view(prompt, "bt_real_name_confirm").performClick();
        assertFalse(prompt.isShowing());

        // no phone on the account: bind one first, account and password already filled in
        Dialog bind = awaitDialog("get_verify_code");
        assertEquals("demo", ((EditText) view(bind, "account")).getText().toString());
        assertEquals("demo123", ((EditText) view(bind, "password")).getText().toString());
        type(bind, "mobile", "13800000009");
        view(bind, "get_verify_code").performClick();
        waitFor("bind code printed", () -> backend.lastCode("13800000009") != null);
        String bindCode = backend.lastCode("13800000009");
        // Picks a code that is certain to differ from the printed one, so the refusal is tested
        // whatever the backend sent.
        type(bind, "verify_code", "000000".equals(bindCode) ? "111111" : "000000");
        view(bind, "confirm").performClick();
        waitFor("wrong code refused", () -> "手机绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isShowing());
        type(bind, "verify_code", bindCode);
        view(bind, "confirm").performClick();

        // then certify, with no way to skip it
        Dialog cert = awaitDialog("tv_switch_mode");
        // A correct code closes the bind dialog and goes straight on to certification without
        // returning to the prompt.
        assertFalse(bind.isShowing());
        // Both the skip button and the close icon are GONE, so certification cannot be left during
        // this login.
        assertEquals(View.GONE, view(cert, "bt_uncer").getVisibility());
        assertEquals(View.GONE, view(cert, "iv_close").getVisibility());
        type(cert, "et_phone_input", "13800000009");
        view(cert, "tv_get_code").performClick();
        waitFor("certification code sent", () -> !view(cert, "tv_get_code").isEnabled());
        type(cert, "et_code_input", backend.lastCode("13800000009"));
        view(cert, "bt_cer").performClick();
        waitFor("login finished", () -> !loginLimit.isEmpty());
        assertEquals(false, loginLimit.get(0));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cert.isShowing());
    }

    @Test
    public void minorWithinTheLimitPlaysWithTheHeartbeatUntilTheLimit() throws Exception {
        backend.health.setAgeGroup("demo", Health.MINOR);
        // Limit 5400 s and 1800 s already played leave 3600 s. The limit alarm is expected at
        // start + 3605 s, the heartbeat at start + 600 s, each within 5 s.
        backend.health.setPlayTime("demo", 5400, 1800);
        long start = System.currentTimeMillis();
        login("demo", "demo123");
        waitFor("login finished", () -> !loginLimit.isEmpty());
        assertEquals(false, loginLimit.get(0));
        ShadowAlarmManager.ScheduledAlarm heartbeat = alarm("underAgeAlive");
        ShadowAlarmManager.ScheduledAlarm limit = alarm("underAgeDialog");
        assertTrue(Math.abs(heartbeat.triggerAtTime - start - 600_000) < 5000);
        assertTrue(Math.abs(limit.triggerAtTime - start - 3_605_000) < 5000);

        // each heartbeat reports 600 s of play and sets the next one
        alarms.fireAlarm(heartbeat);
        // One heartbeat adds 600 s: 1800 + 600 = 2400.
        waitFor("heartbeat counted", () -> backend.health.playedToday("demo") == 2400);
        assertTrue(alarm("underAgeAlive") != null);

        // at the limit: the limit dialog, the heartbeat ends
        alarms.fireAlarm(limit);
        Dialog dialog = awaitDialog("tv_real_name_message");
        assertEquals(View.GONE, view(dialog, "bt_real_name_confirm").getVisibility());
        // Firing the limit alarm cancels the heartbeat alarm. It does not call the login listener
        // again, so the list still has one entry.
        assertNull(alarm("underAgeAlive"));
        assertEquals(1, loginLimit.size());
    }

    @Test
    public void aLoginWithoutPlayLimitCancelsTheHeartbeatLeftByAMinor() throws Exception {
        backend.health.setAgeGroup("demo", Health.MINOR);
        login("demo", "demo123");
        waitFor("minor's heartbeat set", () -> alarm("underAgeAlive") != null);
        backend.health.setAgeGroup("demo", Health.ADULT);
        // The manager is not reset between these two logins. The second login, with no play limit,
        // must itself cancel the heartbeat left by the first.
        login("demo", "demo123");
        waitFor("second login finished", () -> loginLimit.size() == 2);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void certificationCanSwitchToTheIdCardForm() throws Exception {
        login("demo", "demo123");
        waitFor("login finished", () -> !loginLimit.isEmpty());
        DialogManager.getInstance().startDialogView(activity, CertificationDialog.class);
        Dialog cert = awaitDialog("tv_switch_mode");
        view(cert, "tv_switch_mode").performClick();
        assertFalse(cert.isShowing());
        Dialog form = awaitDialog("et_id_input");
        type(form, "et_name_input", "张三");
        type(form, "et_id_input", "11010120151301001X");
        view(form, "bt_cer").performClick();
        waitFor("bad number refused", () -> "姓名或身份证号不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The first number is refused and this one accepted. Certifying with it leaves the account
        // in the minor age group, as the last assertion checks.
        type(form, "et_id_input", "110101201501010012");
        view(form, "bt_cer").performClick();
        waitFor("certified", () -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isShowing());
        assertEquals(Health.MINOR, backend.health.ageGroup("demo"));
    }

    @Test
    public void aCertificationClosedByTheBackKeyStopsItsCountdown() throws Exception {
        login("demo", "demo123");
        waitFor("login finished", () -> !loginLimit.isEmpty());
        DialogManager.getInstance().startDialogView(activity, CertificationDialog.class);
        Dialog cert = awaitDialog("tv_get_code");
        type(cert, "et_phone_input", "13800000009");
        view(cert, "tv_get_code").performClick();
        waitFor("code sent", () -> !view(cert, "tv_get_code").isEnabled());
        cert.onBackPressed();
        DialogManager.getInstance().startDialogView(activity, CertificationDialog.class);
        Dialog next = awaitDialog("tv_get_code");
        // Three seconds of looper time would let a leftover countdown from the closed dialog
        // change the label. The new dialog must still show the initial text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("获取验证码", ((TextView) view(next, "tv_get_code")).getText().toString());
    }
}
