package com.dorrevik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.InitListener;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.download.DownloadManager;
import com.dorrevik.download.DownloadTask;
import com.dorrevik.model.PluginInfo;
import com.dorrevik.request.RequestSender;
import com.dorrevik.request.TypedRequest;
import com.dorrevik.util.ApkUtils;
import com.dorrevik.util.PluginUtils;
import com.dorrevik.util.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SdkLoadActivity
        extends Activity {
    public interface LoadListener extends InitListener {
        public void onInitSuccess();
        public void onInitFailed(String message);
    }
    Handler handler;
    TextView initMsgView;
    String merchantId, appId, appKey, serverSeqNum;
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
        return getResources().getIdentifier(pName, pType, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourceId("dcn_sdk_splash", "layout"));
        // 获取cp信息
        Bundle cpInfo = getIntent().getBundleExtra("CPINFO");
        if (cpInfo == null) {// 如果没有CPINFO,则尝试从AndroidManifest中读取cpinfo
            try {
                PackageManager pm = getPackageManager();
                ComponentName componentName = getComponentName();
                ActivityInfo activityInfo = pm.getActivityInfo(componentName,
                        PackageManager.GET_META_DATA);
                merchantId = activityInfo.metaData.getInt("MERCHANT_ID")
                        + "";
                appId = activityInfo.metaData.getInt("APP_ID") + "";
                appKey = activityInfo.metaData.getString("APP_KEY");
                serverSeqNum = activityInfo.metaData
                        .getInt("SERVER_SEQ_NUM") + "";
                cpActivity = activityInfo.metaData
                        .getString("CP_ACTIVITY");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e("dorrevik", "请检查当乐AndroidMainfest参数配置：MERCHANT_ID，APP_ID，APP_KEY，SERVER_SEQ_NUM，CP_ACTIVITY");
            }
        } else {// 获取CPINFO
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
            String picUrl = sp.getString("dj_screen_pic_url", "");
            if (!TextUtils.isEmpty(picUrl)) {
                File dataFileRoot = getFilesDir();
                File cacheFolder = new File(dataFileRoot,
                        "plugins_v3_data/downjoyimpl/cache");
                String fileName = ApkUtils.md5Text(picUrl);
                File picFile = new File(cacheFolder, fileName);
                if (picFile.exists() && picFile.isFile()) {
                    initImageView.post(new SdkLoadActivity$3(this, initImageView, picFile));
                }
            }
        }

        {// 以标题栏高度作为开屏图片的上边距
            final LinearLayout linear = (LinearLayout) findViewById(getResourceId(
                    "dcn_splash_linear", "id"));
            ViewTreeObserver vto = linear.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new SdkLoadActivity$2(this, linear, initImageView));
        }

        // 加载前景框的动画
        ImageView iv = (ImageView) findViewById(getResourceId(
                "dcn_splash_img_frame", "id"));
        iv.setImageResource(getResourceId(
                "dcn_animation_splash", "drawable"));// 背景动画
        AnimationDrawable aniDrawable = (AnimationDrawable) iv.getDrawable();// AnimationDrawable
        aniDrawable.start();// 需要手动调用start方法来启动动画

        // 显示版本信息
        TextView versionTV = (TextView) findViewById(getResourceId(
                "dcn_version_tv", "id"));
        String verionShowS = ApkUtils.getFullVersion(this);
        versionTV.setText(getString(getResourceId("dcn_full_version",
                "string"), verionShowS, "1.0.4"));

        // 加载init信息
        initMsgView = (TextView) findViewById(getResourceId("dcn_init_msg",
                "id"));
        initMsgView.setMovementMethod(LinkMovementMethod.getInstance());
        initMsgView.setHighlightColor(0);

        // 加载插件
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                checkSdkVersion();
            }

        }, 200);

    }

    private void initViews() {
        ImageView initImageView = (ImageView) findViewById(getResourceId(
                "dcn_init_img", "id"));
        loadSplashImage(initImageView);
        LinearLayout linear = (LinearLayout) findViewById(getResourceId(
                "dcn_splash_linear", "id"));
        linear.getViewTreeObserver().addOnGlobalLayoutListener(
                new SdkLoadActivity$2(this, linear, initImageView));
        ImageView frameView = (ImageView) findViewById(getResourceId(
                "dcn_splash_img_frame", "id"));
        frameView.setImageResource(getResourceId(
                "dcn_animation_splash", "drawable"));
        ((AnimationDrawable) frameView.getDrawable()).start();
        TextView versionTV = (TextView) findViewById(getResourceId(
                "dcn_version_tv", "id"));
        String verionShowS = ApkUtils.getFullVersion(this);
        versionTV.setText(getString(getResourceId("dcn_full_version",
                "string"), verionShowS, "1.0.4"));
        initMsgView = (TextView) findViewById(getResourceId("dcn_init_msg",
                "id"));
        initMsgView.setMovementMethod(LinkMovementMethod.getInstance());
        initMsgView.setHighlightColor(0);
    }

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
            iv.post(new SdkLoadActivity$3(this, iv, picFile));
        }
    }

    private void requestPluginUpdate() {
        DatabaseUtil.init(this);
        UrlUtils.init(getApplicationContext());
        String url = UrlUtils.getPluginUpdateUrl(this, appId, appKey, serverSeqNum);
        SdkLoadActivity$5 resListener = new SdkLoadActivity$5(this);
        SdkLoadActivity$6 error = new SdkLoadActivity$6(this);
        RequestSender.send(this, new TypedRequest<>(url, resListener, error,
                PluginInfo.class));
    }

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
                    if (!"4.9.2".equals(targetVersion) || !TextUtils.isDigitsOnly(targetPatchVersion)) {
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

        if (!isValid) {
            final String dialogTitle = "配置错误";
            AlertDialog.Builder notCompatibleDialog;
            if (Build.VERSION.SDK_INT >= 14) {
                notCompatibleDialog = new AlertDialog.Builder(this,
                        android.R.style.Theme_DeviceDefault_Dialog);
            } else {
                notCompatibleDialog = new AlertDialog.Builder(this);
            }
            notCompatibleDialog.setCancelable(false).setTitle(dialogTitle)
                    .setMessage(msg)
                    .setPositiveButton("确定", new SdkLoadActivity$9(this));
            AlertDialog dialog = notCompatibleDialog.create();
            dialog.show();
            if (Build.VERSION.SDK_INT < 21
                    && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            }
            return;
        }

        // 初始化DB
        DatabaseUtil.init(this);
        UrlUtils.init(getApplicationContext());
        String url = UrlUtils.getPluginUpdateUrl(this, appId, appKey, serverSeqNum);
        // 获取Plugin更新信息的回调Listener(res)
        SdkLoadActivity$5 resListener = new SdkLoadActivity$5(this);

        SdkLoadActivity$6 error = new SdkLoadActivity$6(this);

        TypedRequest<PluginInfo> request = new TypedRequest<>(url, resListener, error,
                PluginInfo.class);
        // 发送请求
        RequestSender.send(this, request);
    }

    void downloadPlugin(final PluginInfo pluginInfo) {
        String url = pluginInfo.getUrl();
        if (Build.VERSION.SDK_INT < 19) {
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
        request.size = pluginInfo.getSize();
        request.savePath = targetPath;
        DownloadManager.getInstance().download(request,
                new SdkLoadActivity$7(this, pluginInfo, pluginFileRoot));
    }

    void proceedAfterDelay() {
        handler.postDelayed(new SdkLoadActivity$8(this), 100);
    }

    void showInitMessage(CharSequence msg) {// 显示init信息放到UI线程
        runOnUiThread(new SdkLoadActivity$4(this, msg));
    }

}
