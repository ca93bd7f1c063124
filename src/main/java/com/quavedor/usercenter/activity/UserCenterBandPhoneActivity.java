/*
 * Binds a phone number in two steps: request an SMS code with the account name, password and
 * phone, then submit those together with the code. A successful code request disables the code
 * button for a 60-second countdown and sets waitingSms. While waitingSms is set, an SmsObserver
 * watching the SMS content provider fills the code field with the first code it reports. Commit
 * stops the countdown and submits, and a successful bind returns to the user center. onDestroy
 * stops the timer and unregisters the observer.
 */
package com.quavedor.usercenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.base.BaseActivity;
import com.quavedor.usercenter.BandPhonePresenter;
import com.quavedor.usercenter.BandPhoneView;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SmsObserver;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterBandPhoneActivity extends BaseActivity<BandPhoneView, BandPhonePresenter> implements BandPhoneView, View.OnClickListener {

    EditText phoneInput;

    EditText codeInput;

    EditText pwdInput;

    TextView accountView;

    TextView commitView;

    Button codeButton;
    private SmsObserver smsObserver;
    /**
     * Set only after a code request succeeds and cleared by the first delivered code, so later
     * messages do not overwrite the field.
     */
    private boolean waitingSms = false;
    /**
     * 60000 ms counted in 1000 ms steps, which matches the "60s" text set when the countdown
     * starts.
     */
    private long totalMillis = 60000;
    private long intervalMillis = 1000;

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(this, "quavedor_user_band_phone");
    }

    @Override
    protected void init() {
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "quavedor_band_phone")));
        baseSetContentView(null);
        phoneInput = (EditText) findViewById(ResourceUtil.getId(this, "et_phone_input"));
        codeInput = (EditText) findViewById(ResourceUtil.getId(this, "et_code_input"));
        pwdInput = (EditText) findViewById(ResourceUtil.getId(this, "et_pwd_input"));
        codeButton = (Button) findViewById(ResourceUtil.getId(this, "tv_get_code"));
        accountView = (TextView) findViewById(ResourceUtil.getId(this, "tv_band_account_number"));
        commitView = (TextView) findViewById(ResourceUtil.getId(this, "iv_phone_band_commit"));

        accountView.setText(SDKSettings.uname);

        // The SMS observer is only created when the layout actually has a code field to fill.
        if (codeInput != null) {
            // A Handler made with no arguments uses the looper of the thread running init, and
            // handleMessage changes codeInput from there.
            smsObserver = new SmsObserver(this, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == SmsObserver.MSG_RECEIVED_CODE){
                       if (waitingSms) {
                           String code = msg.obj.toString();
                           codeInput.setText(code);
                           waitingSms = false;
                       }
                    }
                }
            });
            Uri SMS_INBOX = Uri.parse("content://sms");
            getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
        }

        codeButton.setOnClickListener(this);
        commitView.setOnClickListener(this);
    }

    @Override
    protected BandPhonePresenter createPresenter() {
        return new BandPhonePresenter();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        if(id == ResourceUtil.getId(UserCenterBandPhoneActivity.this,"ib_center_back")) {
            finish();
        } else if (id == ResourceUtil.getId(UserCenterBandPhoneActivity.this,"tv_get_code")) {
            // Requesting a code sends the same account, password and phone that the final bind
            // will use.
            mPresenter.userBandPhoneGetCode(this, SDKSettings.uname, pwdInput.getEditableText().toString(), phoneInput.getEditableText().toString());
        } else if (id == ResourceUtil.getId(UserCenterBandPhoneActivity.this,"iv_phone_band_commit")) {
            // CountDownTimer.cancel does not call onFinish, so onFinish is called by hand to
            // re-enable the button and restore its text right away.
            if (countDownTimer != null) {
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }
            mPresenter.userBandPhone(this,SDKSettings.uname,pwdInput.getEditableText().toString(),phoneInput.getEditableText().toString(),codeInput.getEditableText().toString());
        }

    }


    /**
     * Field initializers run in textual order, so totalMillis and intervalMillis are already set
     * here. Moving this field above them would start the timer with 0 values.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(totalMillis, intervalMillis) {

        @Override
        public void onFinish() {
            try {
                if (codeButton != null) {
                    codeButton.setEnabled(true);
                    // setText with a resource id resolves the string from resources.
                    codeButton.setText(ResourceUtil.getStringId(UserCenterBandPhoneActivity.this,"quavedor_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (codeButton != null) {
                    // Remaining time is shown in whole seconds, truncated: 45300 ms left gives the
                    // label followed by "45s".
                    codeButton.setText(getString(ResourceUtil.getStringId(UserCenterBandPhoneActivity.this,"quavedor_get_code_time")) + millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer update a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        if (smsObserver != null) {
            // Unregistering stops SMS change callbacks once the activity is gone.
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        super.onDestroy();
    }

    @Override
    public void receiveUserBandPhone(int resultCode, String msg) {
        // Only 0 and -1 give feedback; any other code shows nothing.
        if (resultCode == 0) {
            ToastUtil2.show(this,this.getString(ResourceUtil.getStringId(this,"quavedor_band_phone_success")));
            Bundle bundle = new Bundle();
            bundle.putString("status","usercenter");
            Utils.startActivity(UserCenterBandPhoneActivity.this,UserCenterActivity.class,bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else if (resultCode == -1) {
            ToastUtil2.show(this,this.getString(ResourceUtil.getStringId(this,"quavedor_band_phone_fail")));
        }
    }

    @Override
    public void receiveUserBandPhoneGetCode(int resultCode, String msg) {
        if (resultCode == 0) {
            try {
                JSONObject json = new JSONObject(msg);
                String token = json.getString("token");
            } catch (JSONException e) {
                // A reply that fails to parse is only logged, and the countdown below still
                // starts.
                e.printStackTrace();
            }
            waitingSms = true;
            // The button stays disabled until the timer's onFinish re-enables it, which blocks new
            // code requests during the countdown.
            codeButton.setEnabled(false);
            codeButton.setText("60s");
            countDownTimer.start();
        } else if (resultCode == -1){
            ToastUtil2.show(this,this.getString(ResourceUtil.getStringId(this,"quavedor_get_phone_code_fail")));
        } else if (resultCode == -7) {
            ToastUtil2.show(this,this.getString(ResourceUtil.getStringId(this,"quavedor_band_phone_hasband")));
        } else if (resultCode == -8) {
            ToastUtil2.show(this,this.getString(ResourceUtil.getStringId(this,"quavedor_band_account_hasband")));
        } else if (resultCode == -9) {
            ToastUtil2.show(this,this.getString(ResourceUtil.getStringId(this,"quavedor_band_pwd_error")));
        }
    }
}
