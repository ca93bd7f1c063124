package com.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;

import com.client.X5client.X5WebView;
import com.client.X5client.X5WebViewClient;
import com.client.sdk.GameClientSDK;
import com.just.agentweb.AgentWebView;
import com.quavedor.UnderAgeManager;
import com.quavedor.sdk.SDKEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import demohost.DemoHost;
import demohost.GameStart;

/**
 * The H5 shell from its start: the host activity loads the game page the backend stand-in serves, and each call the
 * page's JavaScript makes on window.dynamicSDK comes back to the page as its javascript: callback.
 */
@RunWith(RobolectricTestRunner.class)
public class GameClientJobsTest {
    /**
     * Every value here is a JSON string, numbers included. roleUploadReachesTheBackend expects
     * these same values in the backend's entergame event, so changing one means changing that
     * expected line too.
     */
    private static final String ROLE = "{\"type\":\"2\",\"roleId\":\"11\",\"roleName\":\"测试\",\"roleLevel\":\"1\","
            + "\"serverId\":\"1\",\"serverName\":\"1\",\"hasGold\":\"10\",\"vipLevel\":\"1\",\"createTime\":\"1700000000\","
            + "\"sword\":\"1000\",\"ext\":\"ext\"}";
    @Rule
    public final GameStart start = new GameStart(800, SDKEntry.class, "instance", UnderAgeManager.class, "instance",
            GameClientSDK.class, "gameClientSDK", Sdk.class, "instance");
    private final DemoHost host = new DemoHost();
    private Activity activity;

    /** Starts the shell, waits for the page to load, then agrees to the consent dialog and waits for init. */
    private void start() throws Exception {
        activity = host.launch(GameClientActivity.class);
        host.settle("[page] " + start.backend.pages.url("game.html"));
        // The page gets its initCallback only after the consent dialog is agreed to, so this waits
        // on that callback rather than on the page load.
        host.play("quavedor_announce_agree", "initCallback");
    }

    /**
     * Needs start() first. expect is the log text that play waits for after enter_btn, so a wrong
     * password can wait on the cancel callback instead of loginCallback.
     */
    private void login(String pwd, String expect) throws Exception {
        host.play("js:a2", "[dialog]");
        host.play("user_edit=demo");
        host.play("pwd_edit=" + pwd);
        host.play("checkbox");
        host.play("enter_btn", expect);
    }

    /**
     * The log holds whole lines, so a javascript: callback must match exactly, quotes and escapes
     * included.
     */
    private void assertPage(String url) {
        assertTrue(url + " not in " + host.log, host.log.contains("[page] " + url));
    }

    private AgentWebView web() {
        return GameClientSDK.getInstance().getWeb();
    }

    @Test
    public void pageLoadsAfterItsCheckAndInitAnswersIt() throws Exception {
        start();
        assertPage(start.backend.pages.url("game.html"));
        assertPage("javascript:initCallback('初始化成功')");
        assertTrue(web() instanceof X5WebView);
        // The page's bridge is registered as dynamicSDK and is the SDK singleton itself, not a
        // wrapper.
        assertSame(GameClientSDK.getInstance(), shadowOf(web()).getJavascriptInterface("dynamicSDK"));
        // the bridge's page loads no plain-http script into an https page
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web().getSettings().getMixedContentMode());
    }

    @Test
    public void unreachablePageShowsTheErrorDialogAndRestarts() throws Exception {
        start.backend.stop();
        start.backend = null;
        host.launch(GameClientActivity.class);
        // Waits for two AlertDialog log lines; the assertion below needs only one of them to carry
        // the network error text and the single button.
        host.settle("[dialog] android.app.AlertDialog");
        host.settle("[dialog] android.app.AlertDialog");
        assertTrue(host.log.toString(), host.log.stream().anyMatch(line -> line.startsWith("[dialog] android.app.AlertDialog")
                && line.contains("[alertTitle=提示] [message=网络连接失败，请检查网络设置后重试] [button1=确定]")));
        // The dialog's only button starts the activity again.
        host.play("button1", "[activity]");
        assertTrue(host.log.contains("[activity] start com.client.GameClientActivity"));
    }

    @Test
    public void loginAnswersUidAndTokenAndAWrongPasswordCancels() throws Exception {
        start();
        login("wrong", "[page] javascript:onLoginCancel()");
        // The login dialog is still open after the cancel, so only the password is typed again
        // before entering.
        host.play("pwd_edit=demo123");
        host.play("enter_btn", "loginCallback");
        assertTrue(host.log.toString(), host.log.stream().anyMatch(line -> line.matches(
                "\\[page] javascript:loginCallback\\(\\{\"uid\":\"1001\",\"token\":\"[0-9a-f]{32}\"}\\)")));
    }

    @Test
    public void roleUploadReachesTheBackend() throws Exception {
        start();
        login("demo123", "loginCallback");
        host.play("js:a4=" + ROLE);
        assertTrue(start.backend.sdk.events.toString(),
                start.backend.sdk.events.contains("game/entergame 1001 1 1001 11 测试 1 1 1 10 1 1700000000 1000 ext"));
    }

    @Test
    public void payAnswersUnpaidUntilThePlayerPays() throws Exception {
        start();
        login("demo123", "loginCallback");
        String pay = "js:a5={\"uid\":\"1001\",\"role_id\":\"11\",\"pay_money\":\"100\",\"product_name\":\"1元特价包\"}";
        host.play(pay, "paymentCallback");
        assertPage("javascript:paymentCallback('{\"ret\":\"fail\",\"info\":\"订单未支付\"}')");
        // The first pay already creates one order on the backend, even though it is reported as
        // unpaid.
        assertEquals(1, start.backend.sdk.orders().size());

        start.backend.sdk.playerPays = true;
        host.play(pay, "\"ret\":\"success\"");
        assertPage("javascript:paymentCallback('{\"ret\":\"success\",\"info\":\"Pay success\"}')");
    }

    @Test
    public void payWithDecimalsGetsTheServersAnswer() throws Exception {
        start();
        login("demo123", "loginCallback");
        // This request has no role_id and still reaches the server; it is "100.00" that draws the
        // amount error.
        host.play("js:a5={\"uid\":\"1001\",\"pay_money\":\"100.00\",\"product_name\":\"1元特价包\"}", "paymentCallback");
        assertPage("javascript:paymentCallback('{\"ret\":\"fail\",\"info\":\"支付金额错误\"}')");
    }

    @Test
    public void logoutAnswersAndReloadsThePage() throws Exception {
        start();
        login("demo123", "loginCallback");
        host.play("js:a7", "logoutCallback");
        assertPage("javascript:logoutCallback('{\"ret\":\"success\",\"info\":\"logout\"}')");
        // Logging out reloads the page exactly once.
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        assertFalse(SDKEntry.getSdkInstance().loggedIn);
    }

    @Test
    public void exitAsksThenExits() throws Exception {
        start();
        host.play("js:a8", "[dialog]");
        host.play("find_pwd_cancel_btn");
        host.play("js:a8", "[dialog]");
        // DemoHost throws ExitCalled instead of ending the process, so reaching fail means no exit
        // happened. Cancelling first shows the dialog a second time, hence the count of 2.
        try {
            host.play("find_pwd_confirm_btn");
            fail("the game did not exit");
        } catch (DemoHost.ExitCalled exit) {
            assertEquals(2, host.log.stream().filter(line -> line.startsWith("[dialog] com.quavedor.ExitGameDialog")).count());
        }
    }

    @Test
    public void adAnswersThePage() throws Exception {
        start();
        host.play("js:a10={\"video\":\"default\"}", "adCallback");
        assertPage("javascript:adCallback('{\"ret\":\"fail\",\"info\":\"暂无可播放的广告\"}')");
    }

    @Test
    public void shareAndOpenUrlGoToOutsideApps() throws Exception {
        start();
        ShadowActivity shadow = shadowOf(activity);
        // Called on the SDK directly rather than through the page.
        GameClientSDK.getInstance().a6("{\"title\":\"H5 Demo\",\"content\":\"一起来玩\",\"url\":\"https://game.example/h5\"}");
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("一起来玩 https://game.example/h5", send.getStringExtra(Intent.EXTRA_TEXT));
        // The share answer is success with the shared url, even when the chooser comes back
        // cancelled.
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:shareCallback('{\"ret\":\"success\",\"info\":\"https://game.example/h5\"}')",
                shadowOf(web()).getLastLoadedUrl());

        GameClientSDK.getInstance().a12("{\"open_url\":\"https://game.example/news\"}");
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/news", view.getDataString());
    }

    @Test
    public void paymentAndAppLinksGoToOutsideAppsAndPagesStayInTheView() throws Exception {
        start();
        ShadowActivity shadow = shadowOf(activity);
        X5WebViewClient client = (X5WebViewClient) shadowOf(web()).getWebViewClient();
        // Each of these schemes is claimed by the client and handed unchanged to an outside app as
        // ACTION_VIEW.
        for (String app : new String[]{"weixin://wap/pay?prepayid=1", "alipays://platformapi/startapp?x=1", "mqqapi://forward/url?x=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(web(), app));
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(app, intent.getDataString());
        }
        // A tenpay https url stays in the view, but is loaded with a Referer header added.
        String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        assertTrue(client.shouldOverrideUrlLoading(web(), tenpay));
        assertEquals(tenpay, shadowOf(web()).getLastLoadedUrl());
        assertEquals("https://h5sdk.example", shadowOf(web()).getLastAdditionalHttpHeaders().get("Referer"));
        // Backend pages are claimed too and loaded in the same view rather than sent outside.
        assertTrue(client.shouldOverrideUrlLoading(web(), start.backend.pages.url("privacy.html")));
        assertEquals(start.backend.pages.url("privacy.html"), shadowOf(web()).getLastLoadedUrl());
    }
}
