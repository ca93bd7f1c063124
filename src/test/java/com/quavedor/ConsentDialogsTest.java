package com.quavedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** 隐私同意：按SDKEntry.showPrivacyDialog/showRefuseDialog的方式打开与设置两个弹窗 */
@RunWith(RobolectricTestRunner.class)
public class ConsentDialogsTest {
    /**
     * Only the url handed to each WebView is checked, so nothing needs to answer on port 1.
     */
    private static final String AGREEMENT_URL = "http://127.0.0.1:1/agreement.html";
    private static final String PRIVACY_URL = "http://127.0.0.1:1/privacy.html";

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AnnounceDialog showPrivacyDialog() {
        final AnnounceDialog privacyDialog = new AnnounceDialog(activity);
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyDialog.show();
        // Urls are set after show, as the dialogs are opened elsewhere; the links read them only
        // when clicked.
        privacyDialog.agreementUrl = AGREEMENT_URL;
        privacyDialog.privacyUrl = PRIVACY_URL;
        privacyDialog.setConfirmListener(v -> {
            privacyDialog.dismiss();
            events.add("agreed");
        });
        // The second dialog is shown before this one is dismissed, so getLatestDialog then returns
        // the ConfirmAgainDialog.
        privacyDialog.setRefuseListener(v -> {
            showRefuseDialog();
            privacyDialog.dismiss();
        });
        return privacyDialog;
    }

    private void showRefuseDialog() {
        final ConfirmAgainDialog refuseDialog = new ConfirmAgainDialog(activity);
        refuseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        refuseDialog.show();
        refuseDialog.agreementUrl = AGREEMENT_URL;
        refuseDialog.privacyUrl = PRIVACY_URL;
        refuseDialog.setConfirmListener(v -> {
            refuseDialog.dismiss();
            // Going back builds a new AnnounceDialog rather than showing the dismissed one again.
            showPrivacyDialog();
        });
        // Only records the exit; the dialog is not dismissed.
        refuseDialog.setRefuseListener(v -> events.add("exit"));
    }

    private <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(activity, name));
    }

    private void click(Dialog dialog, String name) {
        // performClick returns true only when a click listener is attached, so this also checks
        // that the button is wired.
        assertTrue(view(dialog, name).performClick());
    }

    /** 协议链接带下划线，点击打开配置的网页，叉号关闭 */
    private void assertLinksOpenTheirPages(Dialog dialog) {
        String[][] links = {{"agreement", "《用户协议》", AGREEMENT_URL}, {"privacy", "《隐私政策》", PRIVACY_URL}};
        for (String[] link : links) {
            TextView linkView = view(dialog, link[0]);
            assertEquals(link[1], linkView.getText().toString());
            assertTrue((linkView.getPaint().getFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
            linkView.performClick();
            Dialog page = ShadowDialog.getLatestDialog();
            assertTrue(page instanceof PolicyWebDialog && page.isShowing());
            WebView webView = view(page, "content");
            assertEquals(link[2], shadowOf(webView).getLastLoadedUrl());
            click(page, "iv_close");
            assertFalse(page.isShowing());
        }
    }

    @Test
    public void agreeGoesOnAndLinksOpenThePolicyPages() {
        AnnounceDialog dialog = showPrivacyDialog();
        assertTrue(dialog.isShowing());
        assertEquals("同意", ((Button) view(dialog, "quavedor_announce_agree")).getText().toString());
        assertEquals("拒绝", ((Button) view(dialog, "quavedor_announce_refuse")).getText().toString());
        assertLinksOpenTheirPages(dialog);

        click(dialog, "quavedor_announce_agree");
        assertFalse(dialog.isShowing());
        assertEquals("[agreed]", events.toString());
    }

    @Test
    public void refuseAsksAgainWhichGoesBackOrExits() {
        AnnounceDialog dialog = showPrivacyDialog();
        click(dialog, "quavedor_announce_refuse");
        assertFalse(dialog.isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof ConfirmAgainDialog && again.isShowing());
        // Both dialogs use the same button ids; only the refuse text differs here.
        assertEquals("退出游戏", ((Button) view(again, "quavedor_announce_refuse")).getText().toString());
        assertLinksOpenTheirPages(again);

        click(again, "quavedor_announce_agree");
        assertFalse(again.isShowing());
        Dialog back = ShadowDialog.getLatestDialog();
        assertTrue(back instanceof AnnounceDialog && back.isShowing());
        assertTrue(events.isEmpty());

        click(back, "quavedor_announce_refuse");
        // The second refuse lands on the newly opened ConfirmAgainDialog, whose refuse records the
        // exit.
        click(ShadowDialog.getLatestDialog(), "quavedor_announce_refuse");
        assertEquals("[exit]", events.toString());
    }
}
