/*
 * Hosts the user center screen, whose main content is one of five URLs loaded through
 * baseSetContentView and chosen by a status string. init reads the "status" extra, fills the URL
 * fields from FloatingConfig's URL list, shows the matching page, binds the account views and
 * icons, and then asks the presenter for user info. receiveGetUserInfo writes the reply into the
 * shared SDKSettings fields and swaps the email and phone icons. The bind flags stored there
 * decide, in onClick, whether the bind or the unbind screen opens. A popup menu built by
 * showPopupWindow sends its buttons to the same onClick so they can switch pages.
 */
package com.quavedor.usercenter.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavedor.FloatingConfig;
import com.quavedor.base.BaseActivity;
import com.quavedor.usercenter.UserInfoPresenter;
import com.quavedor.usercenter.UserInfoView;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity<UserInfoView, UserInfoPresenter> implements UserInfoView, View.OnClickListener {

    private TextView tv_userName;
    private TextView tv_userId;

    //点击事件
    private ImageView iv_modify_pwd;
    private ImageView iv_band_email;
    private ImageView iv_certification;
    private ImageView iv_custody;
    private ImageView iv_band_phone;

    /**
     * Each URL stays "" when no config entry carries its id, so showSelectView passes "" rather
     * than null.
     */
    private String userCenterUrl = "";
    private String giftUrl = "";
    private String gameUrl = "";
    private String serviceUrl = "";
    private String bbsUrl = "";

    /**
     * Holds only the most recently parsed config entry; each pass of getUrlData overwrites it.
     */
    private Map mapData;

    private Button userBtn;
    private Button msgBtn;
    private Button giftBtn;
    private Button prefectureBtn;
    private Button forumBtn;

    private String status;

    private PopupWindow popupWindow = null;

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(this,"quavedor_user_gift");
    }

    /**
     * Walks FloatingConfig's URL list, parses each entry into a map and stores its "url" in the
     * field that matches its numeric "id": 0 user center, 1 gift, 2 game, 3 service, 4 bbs. Other
     * ids are skipped, and a later entry with the same id overwrites an earlier one.
     */
    private void getUrlData(List<String> list) {

        for(int i = 0;i < FloatingConfig.getURLLIST().size();i ++){
            mapData = FloatingConfig.getJsonData(FloatingConfig.getURLLIST().get(i));
            // The id must be a numeric string: an entry whose "id" is "1" sets giftUrl. A missing
            // or non-numeric id throws here.
            int id = Integer.valueOf(mapData.get("id").toString());
            if(id == 0){
                userCenterUrl = mapData.get("url").toString();
            }else if(id == 1){
                giftUrl = mapData.get("url").toString();
            }else if(id == 2){
                gameUrl = mapData.get("url").toString();
            }else if(id == 3){
                serviceUrl = mapData.get("url").toString();
            }else if(id == 4){
                bbsUrl = mapData.get("url").toString();
            }

        }

    }

    private void initView() {
        tv_userId = (TextView) findViewById(ResourceUtil.getId(this,"tv_user_id"));
        tv_userName = (TextView) findViewById(ResourceUtil.getId(this,"tv_user_name"));
        // The localized label is followed directly by the uid, with no separator.
        tv_userId.setText(this.getString(ResourceUtil.getStringId(this,"quavedor_player921_text")) + SDKSettings.uid);
        tv_userName.setText(this.getString(ResourceUtil.getStringId(this,"quavedor_account_text")) + SDKSettings.uname);


        //点击事件
        iv_modify_pwd = (ImageView) findViewById(ResourceUtil.getId(this,"iv_modify_pwd"));
        iv_band_email = (ImageView) findViewById(ResourceUtil.getId(this,"iv_band_email"));
        iv_band_phone = (ImageView) findViewById(ResourceUtil.getId(this,"iv_band_phone"));
        iv_certification = (ImageView) findViewById(ResourceUtil.getId(this,"iv_certification"));
        iv_custody = (ImageView) findViewById(ResourceUtil.getId(this,"iv_custody"));

        // All five icons share this activity's onClick, which tells them apart by resource id.
        iv_modify_pwd.setOnClickListener(this);
        iv_band_email.setOnClickListener(this);
        iv_band_phone.setOnClickListener(this);
        iv_certification.setOnClickListener(this);
        iv_custody.setOnClickListener(this);
    }


    @Override
    protected void init() {


        // The launching intent must carry extras with a "status" key, because showSelectView calls
        // equals on that value and a missing one throws.
        Bundle bundle = getIntent().getExtras();
        status = bundle.getString("status");
        String url = bundle.getString("url");

        // The URLs must be filled before showSelectView runs, or it would load the empty defaults.
        getUrlData(FloatingConfig.getURLLIST());
        showSelectView(status);
        initView();
        // The reply arrives in receiveGetUserInfo, which sets backgrounds on the bind icons, so
        // initView has to run before this request.
        mPresenter.requestUserInfo(this, SDKSettings.uid);
        getLeftButton().setVisibility(View.INVISIBLE);
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });
    }


    //点击事件
    @Override
    public void onClick(View v) {
        // The base class sees each click before the id dispatch below.
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(UserCenterActivity.this,"iv_modify_pwd")) {
            Utils.startActivity(this, UserCenterModifyPwdActivity.class, null);
        } else if (id == ResourceUtil.getId(UserCenterActivity.this,"iv_band_email")) {
            // bMailBind holds the value from the last successful user info reply, or whatever was
            // stored before it.
            if (SDKSettings.bMailBind) {
                Utils.startActivity(this, UserCenterUnbandEmailActivity.class, null);
            } else {
                Utils.startActivity(this, UserCenterBandEmailActivity.class, null);
            }

        } else if (id == ResourceUtil.getId(UserCenterActivity.this,"iv_band_phone")) {
            if (SDKSettings.bPhoneBind) {
                Utils.startActivity(this, UserCenterUnbandPhoneActivity.class, null);
            } else {
                Utils.startActivity(this, UserCenterBandPhoneActivity.class, null);
            }
        } else if(id == ResourceUtil.getId(UserCenterActivity.this,"ib_center_close")) {
            super.finish();
        } else if(id == ResourceUtil.getId(UserCenterActivity.this,"bt_user")) {
            // Only the popup contains these menu buttons, so popupWindow has already been created
            // by showPopupWindow whenever one of them is clicked.
            popupWindow.dismiss();
            showSelectView("usercenter");
        }else if (id == ResourceUtil.getId(UserCenterActivity.this,"bt_msg")) {
            popupWindow.dismiss();
        } else if(id == ResourceUtil.getId(UserCenterActivity.this,"bt_gift")) {
            popupWindow.dismiss();
            showSelectView("gift");
        } else if((id == ResourceUtil.getId(UserCenterActivity.this,"bt_forum"))) {
            popupWindow.dismiss();
        } else if((id == ResourceUtil.getId(UserCenterActivity.this,"bt_prefecture"))) {
            popupWindow.dismiss();
            showSelectView("bbs");
        } else if(id == ResourceUtil.getId(UserCenterActivity.this,"iv_certification")) {
            Bundle bundle = new Bundle();
            // The real-name URL is API_URL plus a fixed path. Its "param" query value is the
            // Base64 form of the unencoded parameters built from gameId, channelId and token, in
            // that order.
            String url = SDKSettings.API_URL + "userExt/act_realname";
            String token[] = {SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token};
            String params = RequestParamsUtil.getUnencodedParams(token);
            url = url + "?param=" + Utils.getBase64(params);
            bundle.putString("url",url);
            Utils.startActivity(this,UserCertificationActivity.class,bundle);
        } else if(id == ResourceUtil.getId(UserCenterActivity.this,"iv_custody")) {
            Bundle bundle = new Bundle();
            // The custody page is a fixed address with no account parameters, opened in the same
            // web activity as certification.
            String url = "http://portal.example/parent/?hidetop=1";
            bundle.putString("url",url);
            Utils.startActivity(this,UserCertificationActivity.class,bundle);
        }
    }

    @Override
    public void receiveGetUserInfo(int resultCode, String msg) {
        // Only resultCode 0 is handled; any other code leaves SDKSettings and the icons unchanged.
        if (resultCode == 0) {
            try {
                JSONObject json = new JSONObject(msg);
                // optString with a fallback keeps the current uid and uname when the reply lacks
                // them. The bind flags default to false and phone and mail to "" when their keys
                // are absent.
                SDKSettings.uid =json.optString("uid",SDKSettings.uid) ;
                SDKSettings.uname = json.optString("uname",SDKSettings.uname) ;
                SDKSettings.bPhoneBind = json.optBoolean("bPhoneBind") ;
                SDKSettings.bMailBind = json.optBoolean("bMailBind") ;
                SDKSettings.phone = json.optString("phone");
                SDKSettings.mail = json.optString("mail");
                // A bound email shows the unbind artwork; otherwise the bind artwork is shown.
                if (SDKSettings.bMailBind) {
                    iv_band_email.setBackgroundResource(ResourceUtil.getDrawableId(getApplicationContext(),"quavedor_unband_email"));
                } else {
                    iv_band_email.setBackgroundResource(ResourceUtil.getDrawableId(getApplicationContext(),"quavedor_user_band_email"));
                }

                if (SDKSettings.bPhoneBind) {
                    iv_band_phone.setBackgroundResource(ResourceUtil.getDrawableId(getApplicationContext(),"quavedor_unband_phone"));
                } else {
                    iv_band_phone.setBackgroundResource(ResourceUtil.getDrawableId(getApplicationContext(),"quavedor_user_band_phone"));
                }

            } catch (JSONException e) {
                // A malformed reply is only logged, leaving the earlier SDKSettings values and
                // icons in place.
                e.printStackTrace();
            }
        }

    }

    /**
     * 判断Url是否为空，为空则隐藏按钮
     */
    private void isShowButtion(String url, Button bt_id) {
        // Hides the button only when the URL is exactly ""; a non-empty URL leaves visibility
        // unchanged, and a null URL throws.
        if(url.equals("")){
            bt_id.setVisibility(View.GONE);
        }
    }

    /**
     * 显示菜单弹窗
     */
    private void showPopupWindow(View v) {
        // A new view and window are built on every call, replacing the earlier popupWindow
        // reference.
        View popupView = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this,"quavedor_popwindow_view"), null);
        userBtn = (Button) popupView.findViewById(ResourceUtil.getId(this,"bt_user"));
        msgBtn = (Button) popupView.findViewById(ResourceUtil.getId(this,"bt_msg"));
        giftBtn = (Button) popupView.findViewById(ResourceUtil.getId(this,"bt_gift"));
        prefectureBtn = (Button) popupView.findViewById(ResourceUtil.getId(this,"bt_forum"));
        forumBtn = (Button) popupView.findViewById(ResourceUtil.getId(this,"bt_prefecture"));

        userBtn.setOnClickListener(this);
        msgBtn.setOnClickListener(this);
        giftBtn.setOnClickListener(this);
        prefectureBtn.setOnClickListener(this);
        forumBtn.setOnClickListener(this);

        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        //点击外部消失
        popupWindow.setOutsideTouchable(true);
        // A background is set because on older Android versions setOutsideTouchable only takes
        // effect on a popup that has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch continue to normal dispatch, so the interceptor
                // changes nothing.
                return false;
            }
        });
        // The menu opens anchored below the view that was clicked, which is the left title button.
        popupWindow.showAsDropDown(v);
    }

    /**
     * 根据点击的控件显示对应的url
     */
    private void showSelectView(String status) {
        // status is stored even when it matches no branch, and an unknown value loads no page.
        // "game" and "service" are reached only through the launch extra, since the popup switches
        // only to "usercenter", "gift" and "bbs".
        this.status = status;
        if(status.equals("usercenter")){
            baseSetContentView(userCenterUrl);
        }else if(status.equals("gift")){
            baseSetContentView(giftUrl);
        }else if(status.equals("game")){
            baseSetContentView(gameUrl);
        }else if(status.equals("service")){
            baseSetContentView(serviceUrl);
        }else if(status.equals("bbs")){
            baseSetContentView(bbsUrl);
        }
    }

    @Override
    protected UserInfoPresenter createPresenter() {
        return new UserInfoPresenter();
    }
}
