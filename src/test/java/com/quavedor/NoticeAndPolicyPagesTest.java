package com.quavedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test gets a fresh activity. SDKSettings fields are static, so setUp puts back the logo flag
 * and notice text that other tests change.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndPolicyPagesTest {
    private Activity activity;

    @Before
    public void setUp() {
        // The page URLs asserted below come from the configuration. Only the logo flag and notice
        // title and text are reset here.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKSettings.isShowLogo = false;
        SDKSettings.lb_title = "";
        SDKSettings.lb_content = "";
    }

    /**
     * Fails with the resource name when the dialog lacks the view. A wrong layout then reads
     * clearly instead of as a NullPointerException.
     */
    private <T extends View> T view(Dialog dialog, String name) {
        T view = dialog.findViewById(ResourceUtil.getId(activity, name));
        assertNotNull(name, view);
        return view;
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    /** 登录页的“用户协议”“隐私政策”链接：配置了网址时显示网页，返回键关闭 */
    @Test
    public void agreementAndPrivacyPagesShowTheirTextAndClose() {
        DialogManager.getInstance().startDialogView(activity, UserAgreementDialog.class);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // With a URL configured, the web view replaces the scrolling text view, which stays
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(agreement, "scrollView").getVisibility());
        assertEquals(View.VISIBLE, view(agreement, "item").getVisibility());
        assertEquals("http://127.0.0.1:8921/pages/agreement.html", ((WebView) view(agreement, "item")).getUrl());
        // isShowLogo is false from setUp, so the logo is hidden. It is set to true before the
        // second dialog to check that the flag is read each time a dialog opens.
        assertEquals(View.INVISIBLE, view(agreement, "iv_logo").getVisibility());
        view(agreement, "reg_item_back_btn").performClick();
        assertFalse(agreement.isShowing());

        SDKSettings.isShowLogo = true;
        DialogManager.getInstance().startDialogView(activity, PrivacyDialog.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertEquals(View.VISIBLE, view(privacy, "iv_logo").getVisibility());
        assertEquals(View.VISIBLE, view(privacy, "item").getVisibility());
        assertEquals("http://127.0.0.1:8921/pages/privacy.html", ((WebView) view(privacy, "item")).getUrl());
        view(privacy, "reg_item_back_btn").performClick();
        assertFalse(privacy.isShowing());
    }

    /** 权限说明：加粗的权限名，《隐私保护政策》链接打开政策页，按钮回调监听 */
    @Test
    public void noticeShowsThePrivilegesWithItsPolicyLinkAndButtons() {
        final List<String> clicks = new ArrayList<>();
        NoticeDialog notice = new NoticeDialog(activity).setOnNoticeDialogClickListener(new NoticeDialog.NoticeClickListener() {
            public void onConfirmClick(Dialog dialog) { clicks.add("confirm"); }
            public void onCancelClick(Dialog dialog) { clicks.add("cancel"); }
        });
        notice.show();
        assertEquals("权限申请说明", text(notice, "quavedor_tv_tip"));
        Spanned content = (Spanned) ((TextView) view(notice, "quavedor_tv_content")).getText();
        StringBuilder bold = new StringBuilder();
        // Only BOLD spans count. Each one is appended with a trailing space, which is why the
        // expected string ends in a space.
        for (StyleSpan span : content.getSpans(0, content.length(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD) {
                bold.append(content.subSequence(content.getSpanStart(span), content.getSpanEnd(span))).append(' ');
            }
        }
        assertEquals("电话 存储权限 位置 读取设备状态权限 相机 ", bold.toString());
        // Exactly one clickable span. A second link in the text would break this count.
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("《隐私保护政策》", content.subSequence(content.getSpanStart(links[0]), content.getSpanEnd(links[0])).toString());

        // Clicking the link must open the policy as a separate dialog on top of the notice. The
        // notice keeps showing until its own buttons are used.
        links[0].onClick(view(notice, "quavedor_tv_content"));
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof PrivacyPolicyDialog && policy.isShowing());
        assertTrue(text(policy, "quavedor_tv_privacy_content").startsWith("本隐私政策说明"));
        view(policy, "quavedor_bt_close_policy").performClick();
        assertFalse(policy.isShowing());

        // Disagree fires onCancelClick and dismisses the notice. Confirm is never clicked on the
        // first notice.
        view(notice, "quavedor_bt_disagree").performClick();
        assertFalse(notice.isShowing());
        // With a null listener, agree must neither throw nor record anything, so the list holds
        // only the one cancel.
        new NoticeDialog(activity).setOnNoticeDialogClickListener(null).show();
        view(ShadowDialog.getLatestDialog(), "quavedor_bt_agree").performClick();
        assertEquals("[cancel]", clicks.toString());
    }

    /** 初始化公告：标题与内容取自设置，网址可点击打开浏览器；登录公告用传入的标题内容 */
    @Test
    public void forceNoticeShowsTitleAndTextWithWorkingLinks() {
        // A URL inside the content must become a clickable span covering exactly the URL, not the
        // text around it.
        SDKSettings.lb_title = "维护公告";
        SDKSettings.lb_content = "今晚维护，详情见 https://notice.example/a?id=1 谢谢";
        ForceNoticeDialog notice = new ForceNoticeDialog(activity);
        notice.show();
        assertEquals("维护公告", text(notice, "tv_fn_title"));
        TextView content = view(notice, "tv_fn_content");
        assertEquals(SDKSettings.lb_content, content.getText().toString());
        Spanned spanned = (Spanned) content.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertTrue(links.length > 0);
        // Every span is checked, so more than one link for the same URL is allowed. Each one must
        // launch ACTION_VIEW with that URL.
        for (ClickableSpan link : links) {
            assertEquals("https://notice.example/a?id=1",
                    spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
            link.onClick(content);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://notice.example/a?id=1", intent.getDataString());
        }
        view(notice, "bt_fn_back").performClick();
        assertFalse(notice.isShowing());

        // The settings still hold the maintenance title here. Different expected text shows that
        // this constructor uses its arguments, not SDKSettings.
        ForceNoticeDialog login = new ForceNoticeDialog(activity, "登录公告", "欢迎回来");
        login.show();
        assertEquals("登录公告", text(login, "tv_fn_title"));
        assertEquals("欢迎回来", text(login, "tv_fn_content"));
    }
}
