/*
 * Validates bind-phone input and sends two requests through LoginApi: one asks for an SMS code and
 * one verifies that code. requestWithLoading shows a loading text while a request runs, and
 * onRequestResult routes each response by URL to the matching BandPhoneView callback. A failed
 * check shows a toast and returns without sending anything.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.quavedor.base.BasePresenter2;
import com.quavedor.login.LoginApi;
import com.quavedor.login.LoginApiImpl;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;

public class BandPhonePresenter extends BasePresenter2<BandPhoneView> {
    /**
     * Created once per presenter, in the constructor.
     */
    private LoginApi userApi;
    public BandPhonePresenter() {
        userApi = new LoginApiImpl();
    }
    @Override
    protected void onRequestResult(String url, int code, String msg,String json) {
        // Dispatches by endpoint path: "user/phone_bind2" is the code request and
        // "user/phone_bind_verify" is the bind check. Other URLs are ignored.
        if(url.equals("user/phone_bind2")){
            // The view may be detached when a response arrives, so the callback is skipped when
            // getView() is null.
            if (getView() != null) {
                this.getView().receiveUserBandPhoneGetCode(code,msg);
            }
        }else if(url.equals("user/phone_bind_verify")){
            if (getView() != null) {
                this.getView().receiveUserBandPhone(code,msg);
            }
        }
    }

    /**
     * 校验输入后提交手机绑定请求
     */
    public void userBandPhone(Context context, String account, String pwd, String phone, String code) {
        //校验游戏配置
        if (!this.checkGameConfig(context)) {
            return;
        }
        // Checks run in this order: account, password, phone, code. Only the first failing check
        // is reported.
        if (TextUtils.isEmpty(account)) {
            String msg = context.getString(ResourceUtil.getStringId(context, "quavedor_band_need_account"));
            ToastUtil2.show(context, msg);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            String msg = context.getString(ResourceUtil.getStringId(context, "quavedor_band_need_pwd"));
            ToastUtil2.show(context, msg);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            String msg = context.getString(ResourceUtil.getStringId(context, "quavedor_band_need_phone"));
            ToastUtil2.show(context, msg);
            return;
        }else if(phone.length()!=11){
            String msg = context.getString(ResourceUtil.getStringId(context, "quavedor_input_right_pwd_tip"));
            ToastUtil2.show(context, msg);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            String msg = context.getString(ResourceUtil.getStringId(context, "quavedor_band_need_code"));
            ToastUtil2.show(context, msg);
            return;
        }
        // The request carries account, phone and code, with null in the first parameter slot.
        String params = RequestParamsUtil.getRegisterAndLoginParams(null, new String[] {account,phone,code}, null, true);
        this.requestWithLoading(this.userApi.userBandPhone(params),
                context.getString(ResourceUtil.getStringId(context, "quavedor_band_phone")));
    }

    /**
     * 校验输入后请求绑定手机的验证码
     */
    public void userBandPhoneGetCode(Context context, String account, String pwd, String phone) {
        //校验游戏配置
        if (!this.checkGameConfig(context)) {
            return;
        }
        if (TextUtils.isEmpty(account)) {
            String msg = context.getString(ResourceUtil.getStringId(context, "quavedor_band_need_account"));
            ToastUtil2.show(context, msg);
            return;
        }
        if (TextUtils.isEmpty(pwd)){
            String msg = context.getString(ResourceUtil.getStringId(context, "quavedor_band_need_pwd"));
            ToastUtil2.show(context, msg);
            return;
        }else if(pwd.length()<6 || pwd.length()>15){
            String msg = context.getString(ResourceUtil.getStringId(context, "quavedor_regist_pwd_error"));
            ToastUtil2.show(context, msg);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            String msg = context.getString(ResourceUtil.getStringId(context, "quavedor_band_need_phone"));
            ToastUtil2.show(context, msg);
            return;
        }else if(phone.length()!=11){
            String msg = context.getString(ResourceUtil.getStringId(context, "quavedor_input_right_pwd_tip"));
            ToastUtil2.show(context, msg);
            return;
        }
        // The code request carries the game and channel IDs from SDKSettings ahead of account,
        // password and phone.
        String[] params1 = new String[] { SDKSettings.gameId,SDKSettings.channelId};
        String [] params2=new String[]{account,pwd,phone};
        String params = RequestParamsUtil.getRegisterAndLoginParams(params1, params2, null, true);
        this.requestWithLoading(this.userApi.userBandPhoneGetCode(params),
                context.getString(ResourceUtil.getStringId(context, "quavedor_get_phone_code")));
    }

}
