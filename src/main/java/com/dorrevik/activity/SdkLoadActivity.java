/*
 * Runs a splash screen that checks the bundled SDK version file, asks a server for plugin update
 * info, downloads a plugin APK when one is offered, and then initializes the SDK before opening
 * the configured game activity. onCreate reads merchant credentials into shared fields and
 * schedules checkSdkVersion, which sends a TypedRequest. Its listeners either start downloadPlugin
 * or go straight to proceedAfterDelay. proceedAfterDelay posts InitSdkTask, which calls Dorrevik
 * init with the stored fields and on success starts cpActivity and finishes. The static nested
 * classes keep a reference back to the activity, and showInitMessage sends their progress and
 * error text to initMsgView on the UI thread.
 */
package com.dorrevik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.config.BuildConfig;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.download.DownloadListener;
import com.dorrevik.download.DownloadManager;
import com.dorrevik.download.DownloadTask;
import com.dorrevik.lib.http.HttpError;
import com.dorrevik.lib.http.Result;
import com.dorrevik.lib.http.image.util.BitmapSampler;
import com.dorrevik.model.PluginInfo;
import com.dorrevik.request.RequestSender;
import com.dorrevik.request.TypedRequest;
import com.dorrevik.util.ApkUtils;
import com.dorrevik.util.PluginUtils;
import com.dorrevik.util.SdkLoader;
import com.dorrevik.util.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The back key is ignored, so the screen closes only through finish in the init success path or
 * the configuration error dialog.
 */
public class SdkLoadActivity
        extends Activity {
    /**
     * Callback for the SDK init started by InitSdkTask: onInitSuccess leads to launching the game,
     * onInitFailed shows the message on the splash.
     */
    public interface LoadListener extends InitListener {
        public void onInitSuccess();
        public void onInitFailed(String message);
    }
    /**
     * Created in onCreate before the first delayed post; proceedAfterDelay posts to it, so it must
     * not run before onCreate.
     */
    Handler handler;
    /**
     * Shows download progress, init errors and the clickable retry text.
     */
    TextView initMsgView;
    /**
     * Credentials used for the update URL and for SDK init; from meta-data they are numbers turned
     * into strings, from CPINFO they are read as strings.
     */
    String merchantId, appId, appKey, serverSeqNum;
    /**
     * Class name started after init success; it is set only from meta-data, so it stays null when
     * the activity is launched with CPINFO.
     */
    String cpActivity;

    /**
     * 根据资源名称和资源类型，获取资源id
     *
     * @param pName
     *            资源名称
     * @param pType
     *            资源类型
     * @return 资源id
     */
    final int getResourceId(String pName, String pType) {
        // Looks up by name in the running app's package, so resources must exist under these exact
        // names; getIdentifier returns 0 when none matches.
        return getResources().getIdentifier(pName, pType, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourceId("dcn_sdk_splash", "layout"));
        // 获取cp信息
        Bundle cpInfo = getIntent().getBundleExtra("CPINFO");
        // A CPINFO bundle from the launcher takes priority over this activity's own manifest
        // meta-data.
        if (cpInfo == null) {// 如果没有CPINFO,则尝试从AndroidManifest中读取cpinfo
            try {
                PackageManager pm = getPackageManager();
                ComponentName componentName = getComponentName();
                // GET_META_DATA is needed or metaData is not filled in.
                ActivityInfo activityInfo = pm.getActivityInfo(componentName,
                        PackageManager.GET_META_DATA);
                // Bundle.getInt returns 0 for a missing or non-integer key, so an absent
                // MERCHANT_ID becomes "0" rather than null, while a missing APP_KEY or CP_ACTIVITY
                // comes back null.
                merchantId = activityInfo.metaData.getInt("MERCHANT_ID")
                        + "";
                appId = activityInfo.metaData.getInt("APP_ID") + "";
                appKey = activityInfo.metaData.getString("APP_KEY");
                serverSeqNum = activityInfo.metaData
                        .getInt("SERVER_SEQ_NUM") + "";
                cpActivity = activityInfo.metaData
                        .getString("CP_ACTIVITY");
            } catch (PackageManager.NameNotFoundException e) {
                // The fields stay null on this path and the flow still goes on to the version
                // check.
                e.printStackTrace();
                Log.e("dorrevik", "请检查当乐AndroidMainfest参数配置：MERCHANT_ID，APP_ID，APP_KEY，SERVER_SEQ_NUM，CP_ACTIVITY");
            }
        } else {// 获取CPINFO
            // This branch never sets cpActivity, so init success just finishes back to the
            // launcher.
            merchantId = cpInfo.getString("MERCHANT_ID");
            appId = cpInfo.getString("APP_ID");
            appKey = cpInfo.getString("APP_KEY");
            serverSeqNum = cpInfo.getString("SERVER_SEQ_NUM");
        }
        PluginUtils.init(this);
        final ImageView initImageView = (ImageView) findViewById(getResourceId(
                "dcn_init_img", "id"));
        {// 开屏图片展现逻辑的处理
            // 加载缓存中的开屏图片
            SharedPreferences sp = getSharedPreferences(
                    "plugin_PREFS_NAME", MODE_PRIVATE);
            // An empty default means no splash image URL was saved, and the layout's own image
            // stays.
            String picUrl = sp.getString("dj_screen_pic_url", "");
            if (!TextUtils.isEmpty(picUrl)) {
                File dataFileRoot = getFilesDir();
                File cacheFolder = new File(dataFileRoot,
                        "plugins_v3_data/downjoyimpl/cache");
                // The cache file is named by the md5 text of the URL, so a newly saved URL shows
                // only once a file with that name exists.
                String fileName = ApkUtils.md5Text(picUrl);
                File picFile = new File(cacheFolder, fileName);
                if (picFile.exists() && picFile.isFile()) {
                    // Posted to the view so it runs after layout, when the measured width and
                    // height used for sampling are known.
                    initImageView.post(new SplashImageLoader(this, initImageView, picFile));
                }
            }
        }

        {// 以标题栏高度作为开屏图片的上边距
            final LinearLayout linear = (LinearLayout) findViewById(getResourceId(
                    "dcn_splash_linear", "id"));
            ViewTreeObserver vto = linear.getViewTreeObserver();
            // Sets the image's top margin to this layout's height after the first layout pass.
            vto.addOnGlobalLayoutListener(new SplashMarginListener(this, linear, initImageView));
        }

        // 加载前景框的动画
        ImageView iv = (ImageView) findViewById(getResourceId(
                "dcn_splash_img_frame", "id"));
        iv.setImageResource(getResourceId(
                "dcn_animation_splash", "drawable"));// 背景动画
        // The cast holds only if dcn_animation_splash is an animation-list drawable.
        AnimationDrawable aniDrawable = (AnimationDrawable) iv.getDrawable();// AnimationDrawable
        aniDrawable.start();// 需要手动调用start方法来启动动画

        // 显示版本信息
        TextView versionTV = (TextView) findViewById(getResourceId(
                "dcn_version_tv", "id"));
        String fullVersion = ApkUtils.getFullVersion(this);
        // The format string receives the shell's full version and the library version name.
        versionTV.setText(getString(getResourceId("dcn_full_version",
                "string"), fullVersion, BuildConfig.LIB_VERSION_NAME));

        // 加载init信息
        initMsgView = (TextView) findViewById(getResourceId("dcn_init_msg",
                "id"));
        // Link movement makes the retry span in failure text clickable; the transparent highlight
        // hides the press color.
        initMsgView.setMovementMethod(LinkMovementMethod.getInstance());
        initMsgView.setHighlightColor(Color.TRANSPARENT);

        // 加载插件
        handler = new Handler();
        // checkSdkVersion runs 200 ms later on the main thread, after onCreate has returned.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                checkSdkVersion();
            }

        }, 200);

    }

    /**
     * Sets up the same views, splash image, margin listener, animation and version text as
     * onCreate, without reading credentials or starting the version check.
     */
    private void initViews() {
        ImageView initImageView = (ImageView) findViewById(getResourceId(
                "dcn_init_img", "id"));
        loadSplashImage(initImageView);
        LinearLayout linear = (LinearLayout) findViewById(getResourceId(
                "dcn_splash_linear", "id"));
        linear.getViewTreeObserver().addOnGlobalLayoutListener(
                new SplashMarginListener(this, linear, initImageView));
        ImageView frameView = (ImageView) findViewById(getResourceId(
                "dcn_splash_img_frame", "id"));
        frameView.setImageResource(getResourceId(
                "dcn_animation_splash", "drawable"));
        ((AnimationDrawable) frameView.getDrawable()).start();
        TextView versionTV = (TextView) findViewById(getResourceId(
                "dcn_version_tv", "id"));
        String fullVersion = ApkUtils.getFullVersion(this);
        versionTV.setText(getString(getResourceId("dcn_full_version",
                "string"), fullVersion, BuildConfig.LIB_VERSION_NAME));
        initMsgView = (TextView) findViewById(getResourceId("dcn_init_msg",
                "id"));
        initMsgView.setMovementMethod(LinkMovementMethod.getInstance());
        initMsgView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Reads the saved URL, hashes it with md5 for the file name, and posts a SplashImageLoader
     * only when that cached file exists.
     */
    private void loadSplashImage(ImageView iv) {
        SharedPreferences sp = getSharedPreferences(
                "plugin_PREFS_NAME", MODE_PRIVATE);
        String picUrl = sp.getString("dj_screen_pic_url", "");
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }
        File dataFileRoot = getFilesDir();
        File cacheFolder = new File(dataFileRoot,
                "plugins_v3_data/downjoyimpl/cache");
        String fileName = ApkUtils.md5Text(picUrl);
        File picFile = new File(cacheFolder, fileName);
        if (picFile.exists() && picFile.isFile()) {
            iv.post(new SplashImageLoader(this, iv, picFile));
        }
    }

    /**
     * Builds the update URL from the stored credentials and sends it with the same listeners as
     * checkSdkVersion, skipping the version file check.
     */
    private void requestPluginUpdate() {
        DatabaseUtil.init(this);
        UrlUtils.init(getApplicationContext());
        String url = UrlUtils.getPluginUpdateUrl(this, appId, appKey, serverSeqNum);
        PluginUpdateListener resListener = new PluginUpdateListener(this);
        PluginUpdateErrorListener error = new PluginUpdateErrorListener(this);
        RequestSender.send(this, new TypedRequest<>(url, resListener, error,
                PluginInfo.class));
    }

    /**
     * Fills the credential fields as onCreate does; the early return keeps the CPINFO branch from
     * overwriting values read from meta-data.
     */
    private void readCpInfo() {
        Bundle cpInfo = getIntent().getBundleExtra("CPINFO");
        if (cpInfo == null) {
            try {
                ActivityInfo activityInfo = getPackageManager().getActivityInfo(
                        getComponentName(), PackageManager.GET_META_DATA);
                merchantId = activityInfo.metaData.getInt("MERCHANT_ID") + "";
                appId = activityInfo.metaData.getInt("APP_ID") + "";
                appKey = activityInfo.metaData.getString("APP_KEY");
                serverSeqNum = activityInfo.metaData.getInt("SERVER_SEQ_NUM") + "";
                cpActivity = activityInfo.metaData.getString("CP_ACTIVITY");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e("dorrevik", "请检查当乐AndroidMainfest参数配置：MERCHANT_ID，APP_ID，APP_KEY，SERVER_SEQ_NUM，CP_ACTIVITY");
            }
            return;
        }
        merchantId = cpInfo.getString("MERCHANT_ID");
        appId = cpInfo.getString("APP_ID");
        appKey = cpInfo.getString("APP_KEY");
        serverSeqNum = cpInfo.getString("SERVER_SEQ_NUM");
    }

    @Override
    public void onBackPressed() {
        // 开屏界面屏蔽返回键
    }

    /**
     * 检测 shell包中的 sdk版本配置文件 assets/dorrevik_sdk_ver
     */
    private void checkSdkVersion() {
        String msg = ""; // 默认不显示错误信息
        boolean isValid = false;
        // try-with-resources closes the asset stream; a missing asset throws IOException and lands
        // in the catch below.
        try (InputStream open = getAssets().open("dorrevik_sdk_ver")) {

            Properties prop = new Properties();
            prop.load(open);
            String sdkversion = prop.getProperty("sdkversion");
            isValid = true;
            if (TextUtils.isEmpty(sdkversion)) {
                isValid = false;
            } else {
                String[] split = sdkversion.split("\\.");
                if (split == null || split.length < 4) {
                    isValid = false;
                } else {
                    String targetVersion = split[0] + "." + split[1] + "." + split[2];
                    String targetPatchVersion = split[3];
                    if (!BuildConfig.VERSION_NAME.equals(targetVersion) || !TextUtils.isDigitsOnly(targetPatchVersion)) {
                        isValid = false;
                    }
                }
            }
            if (!isValid) {
                msg = "assets/dorrevik_sdk_ver文件配置错误";
            }
        } catch (IOException e) {
            e.printStackTrace();
            isValid = false;
            msg = "assets/dorrevik_sdk_ver文件缺失或配置错误";
        }

        // On failure the flow stops here: no update request is sent, and only the dialog button
        // leaves the screen.
        if (!isValid) {
            final String dialogTitle = "配置错误";
            AlertDialog.Builder notCompatibleDialog;
            // The Builder constructor that takes a theme exists from API 14; older devices get the
            // default dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                notCompatibleDialog = new AlertDialog.Builder(this,
                        android.R.style.Theme_DeviceDefault_Dialog);
            } else {
                notCompatibleDialog = new AlertDialog.Builder(this);
            }
            notCompatibleDialog.setCancelable(false).setTitle(dialogTitle)
                    .setMessage(msg)
                    .setPositiveButton("确定", new FinishOnClickListener(this));
            AlertDialog dialog = notCompatibleDialog.create();
            dialog.show();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            }
            return;
        }

        // 初始化DB
        DatabaseUtil.init(this);
        UrlUtils.init(getApplicationContext());
        // If the meta-data lookup failed, these fields are still null and are passed as they are.
        String url = UrlUtils.getPluginUpdateUrl(this, appId, appKey, serverSeqNum);
        // 获取Plugin更新信息的回调Listener(res)
        PluginUpdateListener resListener = new PluginUpdateListener(this);

        PluginUpdateErrorListener error = new PluginUpdateErrorListener(this);

        // The reply is typed as PluginInfo and goes to PluginUpdateListener.onResult, and errors
        // go to PluginUpdateErrorListener.
        TypedRequest<PluginInfo> request = new TypedRequest<>(url, resListener, error,
                PluginInfo.class);
        // 发送请求
        RequestSender.send(this, request);
    }

    /**
     * Saves the APK under the md5 of the final URL in a dorrevik folder beside the files
     * directory. PluginDownloadListener rebuilds that name from info.getUrl(), so the rewritten
     * URL must be written back into pluginInfo.
     */
    void downloadPlugin(final PluginInfo pluginInfo) {
        String url = pluginInfo.getUrl();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            url = url.replaceFirst("https://", "http://");
            pluginInfo.setUrl(url);
        }
        // 将下载回来的插件储存在getFilesDir().getParentFile()目录下
        File pluginFileRoot = new File(getFilesDir().getParentFile(), "dorrevik");
        if (!pluginFileRoot.exists()) {
            pluginFileRoot.mkdirs();
        }
        String filename = ApkUtils.md5Text(pluginInfo.getUrl());
        File downApk = new File(pluginFileRoot, filename);
        String targetPath = downApk.getAbsolutePath();
        DownloadTask request = new DownloadTask();
        request.url = pluginInfo.getUrl();
        // DownloadManager reports start, progress and failure for this task to
        // PluginDownloadListener.
        request.size = pluginInfo.getSize();
        request.savePath = targetPath;
        DownloadManager.getInstance().download(request,
                new PluginDownloadListener(this, pluginInfo, pluginFileRoot));
    }

    /**
     * Posts InitSdkTask 100 ms later on the main-thread handler; the update listeners and the
     * download listener call this to move on to SDK init.
     */
    void proceedAfterDelay() {
        handler.postDelayed(new InitSdkTask(this), 100);
    }

    void showInitMessage(CharSequence msg) {// 显示init信息放到UI线程
        // Takes plain or spanned text, so failure text keeps its clickable span.
        runOnUiThread(new InitMessageSetter(this, msg));
    }

    /**
     * Runs once: after the first layout it copies the layout's height into the image's top margin
     * and then unregisters itself.
     */
    static final class SplashMarginListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final SdkLoadActivity activity;
        final LinearLayout layout;
        final ImageView view;

        SplashMarginListener(SdkLoadActivity activity, LinearLayout layout, ImageView view) {
            super();
            this.activity = activity;
            this.layout = layout;
            this.view = view;
        }

        @Override
        public final void onGlobalLayout() {
            int topMargin = layout.getHeight();
            // The cast requires the image's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.topMargin = topMargin;
            view.setLayoutParams(lp);
            // removeOnGlobalLayoutListener exists only from API 16; older versions use the
            // deprecated name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                this.layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    static final class SplashImageLoader implements Runnable {
        final SdkLoadActivity activity;
        final ImageView view;
        final File file;

        SplashImageLoader(SdkLoadActivity activity, ImageView view, File file) {
            super();
            this.activity = activity;
            this.view = view;
            this.file = file;
        }

        @Override
        public final void run() {
            // These read 0 before layout, which is why the loader is posted to the view.
            int viewWidth = view.getMeasuredWidth();
            int viewHeight = view.getMeasuredHeight();
            Bitmap bm = null;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass only reads the image dimensions into opts, without allocating
                // pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                opts.inSampleSize = BitmapSampler.calculateInSampleSize(opts, viewWidth, viewHeight);
                // The file is treated as xhdpi (320 dpi) and scaled to the screen density, so on a
                // 480 dpi screen the sampled bitmap comes out 1.5 times larger.
                opts.inDensity = DisplayMetrics.DENSITY_XHIGH;
                opts.inTargetDensity = activity.getResources().getDisplayMetrics().densityDpi;
                opts.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (bm != null) {
                view.setImageBitmap(bm);
            }
        }
    }

    /**
     * Run through runOnUiThread so initMsgView is changed only on the UI thread.
     */
    static final class InitMessageSetter implements Runnable {
        final SdkLoadActivity activity;
        final CharSequence sequence;

        InitMessageSetter(SdkLoadActivity activity, CharSequence sequence) {
            super();
            this.activity = activity;
            this.sequence = sequence;
        }

        @Override
        public final void run() {
            activity.initMsgView.setText(sequence);
        }
    }

    @SuppressWarnings("rawtypes")
    static final class PluginUpdateListener implements Result.Listener {
        final SdkLoadActivity activity;

        PluginUpdateListener(SdkLoadActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void onResult(Object response) {
            // The update is skipped and init goes ahead when the reply is null, the code is not
            // 2000, the status is not 1, or the URL is empty.
            PluginInfo pluginInfo = (PluginInfo) response;
            if (pluginInfo == null || pluginInfo
                    .getCode() != 2000 || pluginInfo.getStatus() != 1 || TextUtils
                    .isEmpty(pluginInfo.getUrl())) {
                activity.proceedAfterDelay();
                return;
            }
            // For update types other than 1, the installed dorrevik.apk is checked against this
            // shell, and a failed check turns the update into a forced one.
            if (pluginInfo.getUpdateType() != 1) {
                File file = new File(activity.getFilesDir().getParentFile(), "dorrevik");
                String path = new File(file, "dorrevik.apk").getAbsolutePath();
                if (PluginUtils.checkPlugin(activity, path) != PluginUtils.CheckResult.SUCCESS) {
                    Log.e("dorrevik-shell", "\u5F53\u524D\u63D2\u4EF6\u4E0E\u6846\u67B6\u4E0D\u517C\u5BB9\uFF0C\u4FEE\u6539\u4E3A\u5F3A\u5236\u66F4\u65B0");
                    pluginInfo.setForceUpdate();
                }
            }
            activity.downloadPlugin(pluginInfo);
            // Type 1 waits, because init then runs only from PluginDownloadListener once the
            // download completes; other types start init now while the download goes on.
            if (pluginInfo.getUpdateType() == 1) {
                return;
            }
            activity.proceedAfterDelay();
        }

        /**
         * Follows the same decision flow as onResult, with the null check split from the validity
         * check.
         */
        private void handlePluginInfo(PluginInfo pluginInfo) {
            if (pluginInfo == null) {
                activity.proceedAfterDelay();
                return;
            }
            // 合法校验
            if (pluginInfo.getCode() != 2000 || pluginInfo.getStatus() != 1
                    || TextUtils.isEmpty(pluginInfo.getUrl())) {
                // 没有获得可更新的插件
                activity.proceedAfterDelay();
                return;
            }
            if (pluginInfo.getUpdateType() != 1) {
                // 判断已有插件与当前shell是否兼容
                File pluginFileRoot = new File(activity.getFilesDir().getParentFile(),
                        "dorrevik");
                File pluginApkFile = new File(pluginFileRoot, "dorrevik.apk");
                String filePath = pluginApkFile.getAbsolutePath();
                if (PluginUtils.checkPlugin(activity, filePath) != PluginUtils.CheckResult.SUCCESS) {
                    Log.e("dorrevik-shell", "当前插件与框架不兼容，修改为强制更新");
                    pluginInfo.setForceUpdate();
                }
            }
            activity.downloadPlugin(pluginInfo);
            if (pluginInfo.getUpdateType() == 1) {
                return;
            }
            activity.proceedAfterDelay();
        }
    }

    static final class PluginUpdateErrorListener implements Result.ErrorListener {
        final SdkLoadActivity activity;

        PluginUpdateErrorListener(SdkLoadActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void onError(HttpError error) {
            // The failure is only logged, and SDK init goes ahead without any download.
            Log.d("dorrevik-shell", "getPluginUpdate error", error);
            activity.proceedAfterDelay();
        }
    }

    /**
     * Shows download progress in initMsgView and, when the download is complete, checks and
     * installs the file.
     */
    static final class PluginDownloadListener implements DownloadListener {
        final SdkLoadActivity activity;
        final PluginInfo info;
        final File pluginFileRoot;

        PluginDownloadListener(SdkLoadActivity activity, PluginInfo info, File pluginFileRoot) {
            super();
            this.activity = activity;
            this.info = info;
            this.pluginFileRoot = pluginFileRoot;
        }

        @Override
        public final void onStart() {
            // The progress string is formatted with a float percentage, here 0.
            activity.showInitMessage(activity.getString(activity.getResourceId("dcn_update_plugin_progress", "string"),
                    0.0F));
        }

        @Override
        public final void onProgress(long progress, long max) {
            // Example: 512 of 2048 gives 25.0; the install step below runs only once progress
            // reaches max.
            activity.showInitMessage(activity.getString(activity.getResourceId("dcn_update_plugin_progress", "string"),
                    progress * 100.0F / max));
            if (progress < max) {
                return;
            }
            // 下载完成，检查插件与框架是否兼容，兼容则替换现有插件
            File downApk = new File(pluginFileRoot, ApkUtils.md5Text(info.getUrl()));
            // An incompatible file is deleted and a toast is shown on the UI thread; a compatible
            // one replaces the plugin by being renamed to SdkLoader.APK_NAME.
            if (PluginUtils.checkPlugin(activity, downApk.getAbsolutePath()) != PluginUtils.CheckResult.SUCCESS) {
                downApk.delete();
                activity.runOnUiThread(new IncompatiblePluginToast(this));
            } else {
                downApk.renameTo(new File(pluginFileRoot, SdkLoader.APK_NAME));
            }
            // Only type 1 resumes init here, because other types already called proceedAfterDelay
            // in onResult.
            if (info.getUpdateType() == 1) {
                activity.proceedAfterDelay();
            }
        }

        @Override
        public final void onFailure(String message) {
            // The span starts at message.length() + 1, just past the full-width comma, and runs to
            // the end, so only the four retry characters are clickable.
            SpannableString text = new SpannableString(message + "，点击重试");
            text.setSpan(new RetryDownloadSpan(this), message.length() + 1, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            activity.showInitMessage(text);
        }
    }

    static final class IncompatiblePluginToast implements Runnable {
        final PluginDownloadListener parent;

        IncompatiblePluginToast(PluginDownloadListener parent) {
            super();
            this.parent = parent;
        }

        public final void run() {
            Toast.makeText(parent.activity, "下载的插件和当前Sdk不兼容!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A click resets the message to 0 percent and restarts the same download 500 ms later through
     * RetryDownload.
     */
    static final class RetryDownloadSpan extends ClickableSpan {
        final PluginDownloadListener parent;

        RetryDownloadSpan(PluginDownloadListener parent) {
            super();
            this.parent = parent;
        }

        @Override
        public final void onClick(View widget) {
            parent.activity.showInitMessage(parent.activity.getString(parent.activity.getResourceId("dcn_update_plugin_progress", "string"),
                            0.0F));
            widget.postDelayed(new RetryDownload(this), 500L);
        }
    }

    static final class RetryDownload implements Runnable {
        final RetryDownloadSpan parent;

        RetryDownload(RetryDownloadSpan parent) {
            super();
            this.parent = parent;
        }

        public final void run() {
            // Reuses the same PluginInfo, so the URL already rewritten for old devices and the
            // target file name stay the same.
            parent.parent.activity.downloadPlugin(parent.parent.info);
        }
    }

    static final class InitSdkTask implements Runnable {
        final SdkLoadActivity activity;

        InitSdkTask(SdkLoadActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void run() {
            // Passes the credential fields read in onCreate; SdkInitListener receives the result.
            Dorrevik.getInstance().init(activity, activity.merchantId, activity.appId, activity.appKey,
                    activity.serverSeqNum, new SdkInitListener(this));
        }
    }

    static final class SdkInitListener implements SdkLoadActivity.LoadListener {
        final InitSdkTask parent;

        SdkInitListener(InitSdkTask parent) {
            super();
            this.parent = parent;
        }

        @Override
        public final void onInitSuccess() {
            // 启动游戏(CP_ACTIVITY)，由CPINFO启动时回到启动方
            if (!TextUtils.isEmpty(parent.activity.cpActivity)) {
                Intent intent = new Intent();
                // setClassName with the activity as context resolves the class inside this app's
                // package.
                intent.setClassName(parent.activity, parent.activity.cpActivity);
                parent.activity.startActivity(intent);
            }
            // Finishes in both cases so the splash leaves the back stack.
            parent.activity.finish();
        }

        @Override
        public final void onInitFailed(String message) {
            // The splash stays open and shows the message; no retry is offered on this path.
            parent.activity.showInitMessage(message);
        }
    }

    /**
     * Button handler for the non-cancelable configuration dialog; closing it also finishes the
     * activity.
     */
    static final class FinishOnClickListener implements DialogInterface.OnClickListener {
        final SdkLoadActivity activity;

        FinishOnClickListener(SdkLoadActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.finish();
        }
    }
}
