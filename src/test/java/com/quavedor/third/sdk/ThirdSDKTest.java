package com.quavedor.third.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.util.ApkUtils;
import com.dorrevik.util.SdkLoader;
import com.quavedor.third.base.SdkCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The SDK's channel adapter through the channel API, with the plugin loaded as the launcher loads it. */
@RunWith(RobolectricTestRunner.class)
public class ThirdSDKTest {
    private final Map<String, String> results = new HashMap<>();
    private final SdkCallback callback = new SdkCallback() {
        public void onInitCallback(boolean ok, String msg) { results.put("init", ok + ":" + msg); }
        public void onLoginCallback(boolean ok, String info) { results.put("login", ok + ":" + info); }
        public void onLogOutCallback(boolean ok, String msg) { results.put("logout", ok + ":" + msg); }
        public void onPayInitCallback(boolean ok, String msg) { }
        public void onPayFinishCallback(boolean ok, String msg) { }
        public void onUserCenterCallback(boolean ok, String msg) { }
        public void onUploadInfoCallback(boolean ok, String msg) { }
        public void onExitGameCallback(boolean ok, String msg) { results.put("exit", ok + ":" + msg); }
        public void onPayExtParamCallback(boolean write, Object cb, String msg) { }
    };
    private Activity game;
    private ThirdSDK sdk;

    @Before
    public void setUp() {
        // Resets the loaded plugin so every test loads it anew through Dorrevik.init.
        SdkLoader.resetSdk();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] loaded = new boolean[1];
        Dorrevik.getInstance().init(game, "1", "1001", "demo_app_key", "1", new InitListener() {
            public void onInitSuccess() { loaded[0] = true; }
            public void onInitFailed(String message) { }
        });
        // Polls up to 200 times, each advancing the main looper 50 ms and sleeping 20 ms of real
        // time. That allows 10 s of looper time for the plugin to load.
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
        assertTrue(loaded[0]);
        sdk = ThirdSDK.getInstance();
        sdk.SDKInit(game, callback, null);
    }

    @Test
    public void initThenLoginReturnsUidTokenAndCheckUrl() throws Exception {
        assertEquals("true:init success", results.get("init"));
        login("player1");
        JSONObject info = new JSONObject(results.get("login").substring("true:".length()));
        // The uid is the first 12 hex characters of the MD5 of the account name.
        assertEquals(ApkUtils.md5Text("player1").substring(0, 12), info.getString("uid"));
        assertFalse(info.getString("token").isEmpty());
        // checkTokenUrl is present but empty.
        assertEquals("", info.getString("checkTokenUrl"));
        // the channel's floating icon appears after login
        assertTrue(hasIcon());
    }

    @Test
    public void payOpensTheChannelsPayAndReportsItUnpaid() {
        // Clears the log so the match below can only come from this payment.
        ShadowLog.clear();
        HashMap<String, Object> pay = new HashMap<>();
        pay.put("uname", "player1");
        pay.put("uid", "1001");
        pay.put("role_id", "r1");
        pay.put("role_name", "勇者");
        pay.put("role_level", "10");
        pay.put("server_id", "s1");
        pay.put("server_name", "一区");
        // pay_money is shown divided by 100: "600" appears as "6.00元".
        pay.put("pay_money", "600");
        pay.put("product_name", "60钻石");
        pay.put("order_desc", "钻石");
        pay.put("order_num", "ORD1");
        pay.put("3rdext", "{\"cpSign\":\"sig\"}");
        sdk.SDKPay(game, pay, callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("金额：6.00元") && message.contains("订单：ORD1"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming the channel's pay dialog still reports failure as unpaid. This is seen only
        // in the log, since the pay callbacks here record nothing.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "失败支付回调->error:未支付：ORD1".equals(l.msg)));
    }

    @Test
    public void roleSubmitMemberCentreLogoutAndExitReachTheChannelAndBack() throws Exception {
        login("player2");
        sdk.SDKUploadInfo(game, callback, new JSONObject().put("type", "2").put("roleId", "r9").put("roleName", "法师")
                .put("roleLevel", "12").put("serverId", "s2").put("serverName", "二区").put("createTime", "0").toString());
        sdk.SDKUserCenter(game, callback, "");
        AlertDialog centre = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(centre).getMessage().toString().contains("角色：法师（二区，12级）"));

        // The negative button of the member centre logs out. The channel then shows its login
        // dialog again and removes the floating icon.
        click(centre, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("true:down logout", results.get("logout"));
        assertEquals("登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(hasIcon());

        sdk.SDKExit(game, callback, "");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("true:exit game", results.get("exit"));
        // Confirming exit reports through onExitGameCallback and finishes the game activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void roleWithoutTypeIsNotSubmitted() throws Exception {
        login("player3");
        String role = new JSONObject().put("roleId", "r9").put("roleName", "法师").toString();
        sdk.SDKUploadInfo(game, callback, role);
        // The same role is also sent through the other adapter's ThirdSDK. The centre must still
        // not show it.
        com.elnorix.third.sdk.ThirdSDK.getInstance().SDKUploadInfo(game, callback, role);
        sdk.SDKUserCenter(game, callback, "");
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("法师"));
    }

    private void login(String name) {
        sdk.SDKLogin(game, callback, "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) findByHint(dialog.getWindow().getDecorView(), "账号")).setText(name);
        ((EditText) findByHint(dialog.getWindow().getDecorView(), "密码")).setText("secret");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(results.get("login"), results.get("login").startsWith("true:"));
    }

    /**
     * Only direct children of the game's decor view are searched, for a TextView with the icon's
     * label.
     */
    private boolean hasIcon() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof TextView && "当乐".contentEquals(((TextView) child).getText())) return true;
        }
        return false;
    }

    /**
     * Depth-first, and returns the first EditText whose hint matches, or null.
     */
    private static View findByHint(View view, String hint) {
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Idles the main looper after the click so callbacks posted by the button run before the test
     * asserts.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
