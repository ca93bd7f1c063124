package com.dorrevik.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.download.FileUtils;
import com.dorrevik.util.ApkUtils;
import com.dorrevik.util.SdkLoader;
import com.quavedor.UnderAgeManager;
import com.quavedor.sdk.SDKEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import demohost.DemoHost;
import demohost.GameStart;
import sdkbackend.Backend;

/** The channel's launcher, started as a launcher starts it, against the backend stand-in's plugin updates. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoadActivityTest {
    /** the backend stand-in on the port the manifest's dorrevik_server_url and the game's config name */
    @Rule
    public final GameStart start = new GameStart(800, SDKEntry.class, "instance", UnderAgeManager.class, "instance");
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = start.backend;
        app = RuntimeEnvironment.getApplication();
        // Reset before every test so each launch loads the plugin again.
        SdkLoader.resetSdk();
    }

    @Test
    public void splashShowsTheVersionThenLoadsThePluginAndStartsTheGame() {
        SdkLoadActivity activity = launch();
        assertEquals("版本 4.9.2.104（1.0.4）", ((TextView) view(activity, "dcn_version_tv")).getText().toString());
        assertTrue(((ImageView) view(activity, "dcn_splash_img_frame")).getDrawable() instanceof AnimationDrawable);
        // Nothing starts during setup; the game activity starts only after the plugin load
        // completes later on the looper.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.sdk.main.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGameItStartsLogsInThroughTheChannel() throws Exception {
        // Set before launch so the game started by the launcher uses the channel's login dialog.
        backend.sdk.config("demo_pkg").addProperty("isThirdLogin", true);
        DemoHost host = new DemoHost();
        host.launch(SdkLoadActivity.class);
        host.settle("SdkLoadActivity finishes");
        host.play("quavedor_announce_agree");
        host.play("login", "[dialog]");
        host.play("text1=player1");
        host.play("text2=secret");
        host.play("button1", "LoginSuccessed");
        assertTrue(SDKEntry.getSdkInstance().loggedIn);
    }

    @Test
    public void aForcedUpdateIsDownloadedWithRetryBeforeTheGameStarts() throws Exception {
        byte[] plugin = asset("dorrevik.apk");
        String url = backend.plugins.publish(plugin, 493, 1);
        // a directory where the download is to be saved: the first download fails
        File pluginDir = new File(app.getFilesDir().getParentFile(), "dorrevik");
        // The download is named by md5Text of its url. A directory already standing under that
        // name makes the first save fail.
        File blocker = new File(pluginDir, ApkUtils.md5Text(url));
        // Creating a child makes the blocker a non-empty directory, which File.delete cannot
        // remove.
        assertTrue(new File(blocker, "x").mkdirs());

        SdkLoadActivity activity = launch();
        TextView msg = (TextView) view(activity, "dcn_init_msg");
        waitFor(() -> msg.getText().toString().endsWith("点击重试"));
        assertEquals("下载失败，点击重试", msg.getText().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        FileUtils.deleteDir(blocker);
        Spanned text = (Spanned) msg.getText();
        // The retry is the message's first ClickableSpan, not a button.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(msg);
        // The progress text resets to 0.0% as soon as the span is clicked, before any bytes
        // arrive.
        assertEquals("正在更新插件 0.0%", msg.getText().toString());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("正在更新插件 100.0%", msg.getText().toString());
        assertArrayEquals(plugin, Files.readAllBytes(new File(pluginDir, "dorrevik.apk").toPath()));
        // After install only dorrevik.apk remains; the md5-named file is gone.
        assertFalse(blocker.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anIncompatibleDownloadIsRefusedAndTheBundledPluginRuns() throws Exception {
        // These bytes are not an APK. The launcher refuses them with a toast and installs its
        // bundled asset instead.
        backend.plugins.publish("not a plugin".getBytes(), 493, 1);
        SdkLoadActivity activity = launch();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("下载的插件和当前Sdk不兼容!", ShadowToast.getTextOfLatestToast());
        File installed = new File(new File(app.getFilesDir().getParentFile(), "dorrevik"), "dorrevik.apk");
        assertArrayEquals(asset("dorrevik.apk"), Files.readAllBytes(installed.toPath()));
    }

    @Test
    public void aBadSdkVersionFileShowsTheConfigErrorAndClosesTheLauncher() throws Exception {
        // An assets zip whose only entry is dorrevik_sdk_ver, holding a version the launcher
        // rejects.
        File zip = new File(app.getCacheDir(), "bad_assets.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/dorrevik_sdk_ver"));
            out.write("sdkversion=4.9.1.104\n".getBytes());
        }
        // addAssetPath is hidden API on AssetManager, called here under Robolectric.
        BadConfigActivity.assets = AssetManager.class.newInstance();
        BadConfigActivity.assets.addAssetPath(zip.getAbsolutePath());
        Bundle cpInfo = new Bundle();
        cpInfo.putString("APP_ID", "1001");
        SdkLoadActivity activity = Robolectric.buildActivity(BadConfigActivity.class,
                new Intent().putExtra("CPINFO", cpInfo)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("配置错误", shadowOf(dialog).getTitle().toString());
        assertEquals("assets/dorrevik_sdk_ver文件配置错误", shadowOf(dialog).getMessage().toString());
        // The launcher stays open until the dialog's button is pressed.
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** the launcher as a game ships it, but with other assets */
    public static class BadConfigActivity extends SdkLoadActivity {
        /**
         * Static because getAssets runs during setup, before any field could be set on the
         * instance that Robolectric builds.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    /**
     * Launched as a home-screen launcher would start it: ACTION_MAIN with the explicit class.
     */
    private SdkLoadActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, SdkLoadActivity.class.getName());
        return Robolectric.buildActivity(SdkLoadActivity.class, intent).setup().get();
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private static android.view.View view(SdkLoadActivity activity, String id) {
        return activity.findViewById(activity.getResourceId(id, "id"));
    }

    /**
     * Polls up to 200 times. Each try advances the looper by 100 ms and sleeps 20 ms, so the limit
     * is 20 s of looper time and about 4 s of real time. It ends by asserting the condition.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
