package com.dornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dornebex.exit.CustomExitGameDialog;
import com.dornebex.pay.PaymentNotify;
import com.dornebex.third.sdk.privacy.AnnounceDialog;
import com.dornebex.third.sdk.privacy.PrivacyDialog;
import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.util.SdkLoader;
import com.quavedor.third.base.SdkCallback;
import com.quavedor.third.sdk.ThirdSDK;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.sdk.main.GameSplashDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sdkbackend.Backend;

/** The older com.dornebex copies and the splash slideshow, used as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class DornebexCopiesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    private View view(Dialog dialog, String id) {
        View view = dialog.findViewById(ResourceUtil.getId(activity, id));
        assertNotNull(id, view);
        return view;
    }

    /**
     * Each 50 ms step advances the main looper and also sleeps for real, so background threads get
     * time to post back. millis is rounded up to whole steps: run(3100) is 62 steps.
     */
    private void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void consentDialogsOpenTheirPagesAndReachTheirListeners() {
        AnnounceDialog announce = new AnnounceDialog(activity);
        announce.show();
        // Set after show and before the click. Only the url handed to the page's WebView is
        // checked, so nothing needs to answer on this port.
        announce.agreementUrl = "http://127.0.0.1:1/pages/agreement.html";
        announce.setConfirmListener(v -> heard.add("agree"));
        announce.setRefuseListener(v -> heard.add("refuse"));
        view(announce, "agreement").performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals(announce.agreementUrl, ((WebView) view(page, "content")).getUrl());
        view(page, "iv_close").performClick();
        assertFalse(page.isShowing());
        view(announce, "sh_announce_agree").performClick();

        PrivacyDialog again = new PrivacyDialog(activity);
        again.show();
        again.setConfirmListener(v -> heard.add("back"));
        again.setRefuseListener(v -> heard.add("exit"));
        view(again, "sh_announce_refuse").performClick();
        // Only agree was clicked on the first dialog and only refuse on the second, so "refuse"
        // and "back" must never appear.
        assertEquals(List.of("agree", "exit"), heard);
    }

    @Test
    public void exitDialogButtonsReachTheirListeners() {
        // Button listeners receive the DialogInterface button constant as which, as checked below.
        CustomExitGameDialog dialog = new CustomExitGameDialog.Builder(activity)
                .setPositiveButton((d, which) -> heard.add("exit " + which))
                .setnegativeButton((d, which) -> heard.add("go on " + which))
                .Create();
        dialog.show();
        view(dialog, "find_pwd_cancel_btn").performClick();
        view(dialog, "find_pwd_confirm_btn").performClick();
        assertEquals(List.of("go on " + DialogInterface.BUTTON_NEGATIVE, "exit " + DialogInterface.BUTTON_POSITIVE), heard);
    }

    @Test
    public void paymentNotifyReportsTheBackendsAnswerAndRetriesOnHttpErrors() throws Exception {
        Backend backend = new Backend(0);
        backend.start();
        try {
            // Reset so that init below starts again from an unloaded SDK.
            SdkLoader.resetSdk();
            final boolean[] loaded = new boolean[1];
            Dorrevik.getInstance().init(activity, "1", "1001", "demo_app_key", "1", new InitListener() {
                public void onInitSuccess() { loaded[0] = true; }
                public void onInitFailed(String message) { }
            });
            // Waits at most 100 × 50 ms. It goes on even if init never succeeds, and the answers
            // asserted below then fail.
            for (int i = 0; i < 100 && !loaded[0]; i++) {
                run(50);
            }
            ThirdSDK.getInstance().SDKInit(activity, new SdkCallback() {
                public void onInitCallback(boolean ok, String msg) { }
                public void onLoginCallback(boolean ok, String info) { }
                public void onLogOutCallback(boolean ok, String msg) { }
                public void onPayInitCallback(boolean ok, String msg) { }
                public void onPayFinishCallback(boolean ok, String msg) { heard.add(ok + ":" + msg); }
                public void onUserCenterCallback(boolean ok, String msg) { }
                public void onUploadInfoCallback(boolean ok, String msg) { }
                public void onExitGameCallback(boolean ok, String msg) { }
                public void onPayExtParamCallback(boolean write, Object cb, String msg) { }
            }, null);
            String base = "http://127.0.0.1:" + backend.getPort() + "/";
            SDKSettings.API_URL = base;
            HashMap<String, Object> order = new HashMap<>();
            // requestInitPay reads the callback from this map and writes order_num back into it;
            // the loop below polls the map for that key.
            order.put("SdkCallback", ThirdSDK.getInstance().getSdkCallback());
            order.put("uid", "1001");
            order.put("pay_money", "100");
            com.quavedor.sdk.RequestManager.getSdkInstance().requestInitPay(order, activity);
            for (int i = 0; i < 100 && !order.containsKey("order_num"); i++) {
                run(50);
            }

            notify(base + "pay/notify", (String) order.get("order_num"));
            backend.sdk.markPaid((String) order.get("order_num"));
            notify(base + "pay/notify", (String) order.get("order_num"));
            long from = SystemClock.uptimeMillis();
            notify(base + "no/such/path", (String) order.get("order_num"));
            // On an http error, the report comes only after at least 300000 ms (five minutes) of
            // looper time.
            assertTrue(SystemClock.uptimeMillis() - from >= 300000);
            assertEquals(List.of("false:订单未支付", "true:Pay success", "false:http error"), heard);
        } finally {
            backend.stop();
        }
    }

    /**
     * Posts the pay info to PaymentNotify, then waits until a new callback is heard. The wait is
     * at most 400 one-second looper steps, which is 400 s of looper time and about 20 s of real
     * sleep; that covers the five-minute retry above.
     */
    private void notify(String url, String orderNum) throws InterruptedException {
        HashMap<String, String> payInfo = new HashMap<>();
        payInfo.put("url", url);
        payInfo.put("order_num", orderNum);
        Message message = new Message();
        message.obj = payInfo;
        int before = heard.size();
        new PaymentNotify().sendMessage(message);
        for (int i = 0; i < 400 && heard.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
    }

    @Test
    public void slideshowCyclesItsImagesFadesOutAndItsBackKeyAsksToExit() {
        GameSplashDialog splash = new GameSplashDialog(activity, ResourceUtil.getStyleId(activity, "quavedor_dialog"));
        splash.show();
        run(200);
        ImageView image = (ImageView) view(splash, "iv_show_bg");
        Object first = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // After about 3 s the bitmap shown must differ from the first one.
        run(3100);
        assertTrue(first != ((BitmapDrawable) image.getDrawable()).getBitmap());

        // Back on the splash opens com.quavedor.ExitGameDialog rather than closing the splash.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.quavedor.ExitGameDialog);

        splash.dissDiaLog();
        // The splash fades out before it stops showing, so 3200 ms passes before the check.
        run(3200);
        assertFalse(splash.isShowing());
    }
}
