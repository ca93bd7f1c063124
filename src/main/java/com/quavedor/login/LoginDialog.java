/*
 * Shows the account-and-password login form and hands each login attempt to QuickLoginPresenter,
 * which reports back through receiveUserLogin. The form is prefilled with the username and
 * decrypted password saved in shared preferences. convertDialog binds the views and applies
 * SDKSettings switches: phone registration, logo, announcement marquee, customer-service button
 * and agreement checkbox. When the pasteLoginToken flag is set, it also starts a login on its own
 * after a short delay. onClick routes every button by comparing the clicked view's id with ids
 * looked up by name, and opens other dialogs through DialogManager. After a success response the
 * under-age check runs first, and only its listener marks the SDK logged in, saves the
 * credentials, dismisses the dialog and reports success to the game.
 */
package com.quavedor.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavedor.AccountRegisterDialog;
import com.quavedor.DialogManager;
import com.quavedor.LoginLimitListener;
import com.quavedor.PhoneRegisterDialog;
import com.quavedor.PrivacyDialog;
import com.quavedor.UnderAgeManager;
import com.quavedor.UserAgreementDialog;
import com.quavedor.NXBAdvertise.AdvertiseManager;
import com.quavedor.base.BaseDialogView;
import com.quavedor.sdk.SDKEntry;
import com.quavedor.sdk.callback.ExitCallback;
import com.quavedor.usercenter.ChangePwdDialog;
import com.quavedor.usercenter.CustomerServiceDialog;
import com.quavedor.usercenter.FindPwdDialog;
import com.quavedor.usercenter.LbContentDialog;
import com.quavedor.util.DbHelper;
import com.quavedor.util.PwdCipher;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SHLog;
import com.quavedor.util.ScreenShotUtil;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;
import com.quavedor.util.widget.MarqueTextView;
import com.quavedor.util.widget.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the view the presenter reports to and the click listener for every clickable
 * widget, so all click routing is in onClick.
 */
public class LoginDialog extends BaseDialogView<QuickLoginView, QuickLoginPresenter> implements QuickLoginView, View.OnClickListener {
    private EditText edtUserName;
    private ImageView ivAccount, ivPassWord;
    private ListView lvAccount;
    private TextView tvTip;
    private EditText edtPass;
    /**
     * True while the saved-account dropdown is open. It is toggled by the down_btn click and reset
     * when an account is picked.
     */
    private boolean isAccountShow = false;
    /**
     * True while the password field shows plain text. It starts false, so the first down_btn1
     * click reveals the password.
     */
    private boolean isPasswordShow = false;
    private AccountAdapter accountAdapter;//账号适配器
    /**
     * Username and plain password read from preferences in convertDialog. pass is overwritten with
     * the typed password on each login click, and that value is what gets encrypted and saved
     * after a success.
     */
    private String name;
    private String pass;
    /**
     * Name sent with the last login request. receiveUserLogin passes it to the under-age check
     * together with pass.
     */
    private String userName;
    private UnderAgeManager underAgeManager;
    private CheckBox cb;
    private LinearLayout llAgree;
    private TextView tvAgreement, tvPrivacy;
    private AdvertiseManager advertiseManager = null;

    public LoginDialog(Context context) {
        // The dialog style is looked up by resource name at run time, not through a generated R
        // constant.
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "quavedor_login_dialog");
    }

    @Override
    protected QuickLoginPresenter createPresenter() {
        return new QuickLoginPresenter();
    }

    /**
     * Every widget field that onClick and receiveUserLogin use is assigned here, including cb and
     * accountAdapter.
     */
    @Override
    protected void convertDialog(ViewHolder holder) {
        //注册
        Button btnReg = holder.getView(ResourceUtil.getId(getViewContext(), "reg_btn"));
        //账号
        edtUserName = holder.getView(ResourceUtil.getId(getViewContext(), "user_edit"));
        //账号历史列表
        lvAccount = holder.getView(ResourceUtil.getId(getViewContext(), "account_listview"));
        //账号下拉
        ivAccount = holder.getView(ResourceUtil.getId(getViewContext(), "down_btn"));
        //密码
        edtPass = holder.getView(ResourceUtil.getId(getViewContext(), "pwd_edit"));
        //忘记密码
        Button btnForgetPwd = holder.getView(ResourceUtil.getId(getViewContext(), "forget_text"));
        //客服
        Button btnKf = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "bt_customer_service"));
        //下拉文本
        tvTip = holder.getView(ResourceUtil.getId(getViewContext(), "list_text"));
        MarqueTextView tvLb = holder.getView(ResourceUtil.getId(getViewContext(), "mtv_lb"));
        //显示密码
        ivPassWord = holder.getView(ResourceUtil.getId(getViewContext(), "down_btn1"));
        //输入密码
        edtPass = holder.getView(ResourceUtil.getId(getViewContext(), "pwd_edit"));
        //用户中心
        Button btnUserCenter = holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_btn"));


        // Mode 0 is Context.MODE_PRIVATE. receiveUserLogin writes the same file and keys back
        // after a success, so the form reopens showing the last account.
        SharedPreferences sharedata = getViewContext().getSharedPreferences("quavedor", 0);
        name = sharedata.getString("username", "");
        // The password is stored encrypted and is decrypted here before it fills the password
        // field.
        pass = PwdCipher.decrypt(sharedata.getString("password", ""));
        //设置颜色
        GradientDrawable regGradientDrawable = new GradientDrawable();
        // The corner radius is given in pixels, not dp.
        regGradientDrawable.setCornerRadius(20);
        regGradientDrawable.setColor(Color.parseColor(SDKSettings.firstColor));
        btnReg.setBackground(regGradientDrawable);
        GradientDrawable uGradientDrawable = new GradientDrawable();
        uGradientDrawable.setCornerRadius(20);
        uGradientDrawable.setColor(Color.parseColor(SDKSettings.secondColor));
        btnUserCenter.setBackground(uGradientDrawable);
        // The register button now carries the same secondColor drawable instance as the
        // user-centre button. This replaces the firstColor drawable set just above, unless the
        // phone-registration branch below replaces it again.
        btnReg.setBackground(uGradientDrawable);

        // With phone registration on, the register button gets a different label and a drawable
        // resource instead of the colour drawable.
        if (SDKSettings.isPhoneRegister) {
            btnReg.setText(getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_phone_register")));
            btnReg.setBackgroundResource(ResourceUtil.getDrawableId(getViewContext(), "quavedor_radius_rect_btn"));
        }
        if (!SDKSettings.isShowLogo) { //隐藏logo
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        // An empty announcement title hides the marquee. Otherwise the marquee shows lb_content,
        // and clicking it opens LbContentDialog.
        if (SDKSettings.lb_title.equals("")) {
            tvLb.setVisibility(View.GONE);
        } else {
            tvLb.setText(SDKSettings.lb_content);
            tvLb.setOnClickListener(this);
        }
        if (!SDKSettings.isShowKF) {
            btnKf.setVisibility(View.GONE);
        }

        edtUserName.setText(name);
        edtPass.setText(pass);
        // When the pasteLoginToken flag is set, the password is shown in clear text and a login
        // starts automatically 300 ms later.
        if (Utils.getSharedPreferencesBoolean(getViewContext(), "quavedor", "pasteLoginToken"))  //已经点击粘贴板按钮
        {
            edtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//设置文本可见
            // The Handler binds to the calling thread's looper. Its handleMessage runs the
            // screenshot and login once, 300 ms after setup rather than inline in convertDialog,
            // and the empty Message only serves to trigger it.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The toast appears only when capturing the dialog view succeeds. The login
                    // below runs either way.
                    if (ScreenShotUtil.shotByDialog(getViewContext(), getDialogView())) {
                        ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_regist_suc_screen")));
                    }
                    // userName must be set here because receiveUserLogin passes it to the
                    // under-age check.
                    userName = name;
                    presenter.userLogin(getViewContext(), name, pass);
                }

            }.sendMessageDelayed(Message.obtain(), 300);
        }
        // setFlags replaces all paint flags, so anti-aliasing is combined into the mask to keep it
        // alongside the underline.
        btnForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  //下划线
        btnForgetPwd.getPaint().setAntiAlias(true);
        btnKf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  //下划线
        btnKf.getPaint().setAntiAlias(true);
        // The adapter receives tvTip and owns the accounts list. Both the item click below and the
        // empty-list check in onClick read that list.
        accountAdapter = new AccountAdapter(tvTip, getViewContext());
        lvAccount.setAdapter(accountAdapter);
        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a saved account fills both fields with that entry's name and pwd, then
                // closes the dropdown the same way a second down_btn click does.
                edtUserName.setText(accountAdapter.accounts.get(position).name);
                edtPass.setText(accountAdapter.accounts.get(position).pwd);
                lvAccount.setVisibility(View.GONE);
                tvTip.setVisibility(View.GONE);
                isAccountShow = false;
                ivAccount.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "quavedor_down_account"));
            }
        });

        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "enter_btn"), this);
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "usercenter_btn"), this);
        ivPassWord.setOnClickListener(this);
        ivAccount.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        btnForgetPwd.setOnClickListener(this);
        btnKf.setOnClickListener(this);
        // Neither a touch outside nor a plain back press dismisses the dialog. Back is handled by
        // the key listener below instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP asks once per press. The down event returns false,
                // which changes nothing here because the dialog is not cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // 退出
                    SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {
                        @Override
                        public void onExit(boolean isGameExit) {
                            // If the game confirms the exit, the dialog is dismissed and the
                            // process ends with System.exit(0). Otherwise the login form stays
                            // open.
                            if (isGameExit) {
                                dismissDiglogView();
                                System.exit(0);
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        // The context is cast to Activity here and in several other places, so this dialog must be
        // built with an Activity context or a ClassCastException is thrown.
        underAgeManager = UnderAgeManager.getInstance((Activity) getViewContext());
        tvAgreement = holder.getView(ResourceUtil.getId(getViewContext(), "user_agreement"));
        tvAgreement.setOnClickListener(this);
        tvPrivacy = holder.getView(ResourceUtil.getId(getViewContext(), "privacy"));
        tvPrivacy.setOnClickListener(this);
        cb = holder.getView(ResourceUtil.getId(getViewContext(), "checkbox"));
        llAgree = holder.getView(ResourceUtil.getId(getViewContext(), "privacy_agree"));
        // The agreement row is visible only when isShowUserPro is set. The same switch makes the
        // checkbox mandatory in onClick.
        llAgree.setVisibility(SDKSettings.isShowUserPro ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each branch looks up a resource id by name on every click and compares it with the
        // clicked view. The first branch that matches is the one that runs.
        if (v.getId() == ResourceUtil.getId(getViewContext(), "enter_btn")) {
            //登录
            if (SDKSettings.isShowUserPro && !cb.isChecked()) {  //必须勾选
                ToastUtil2.show(getViewContext(), "请先同意条款");
                return;
            }
            // The typed values replace the stored ones, so a successful login saves what was
            // typed, not the prefilled values. Empty fields are rejected by the presenter.
            userName = edtUserName.getText().toString();
            pass = edtPass.getText().toString();
            presenter.userLogin(getViewContext(), userName, pass);
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "reg_btn")) {
            // Both registration paths open the chosen register dialog and then close this one.
            if (SDKSettings.isPhoneRegister) {
                DialogManager.getInstance().startDialogView(getViewContext(), PhoneRegisterDialog.class);
                dismissDiglogView();
            } else {
                DialogManager.getInstance().startDialogView(getViewContext(), AccountRegisterDialog.class);
                dismissDiglogView();
            }
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "usercenter_btn")) {
            //修改密码
            DialogManager.getInstance().startDialogView(getViewContext(), ChangePwdDialog.class);
            // Opening change-password closes the login form. Forgot-password and customer service,
            // by contrast, leave it open underneath.
            dismissDiglogView();
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "down_btn")) {
            // Opening the dropdown shows the account list, or only the tip text when the adapter
            // holds no accounts. Closing hides both.
            if (!isAccountShow) {
                ivAccount.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "quavedor_account_up"));
                if (accountAdapter.accounts.size() == 0) {
                    tvTip.setVisibility(View.VISIBLE);
                } else {
                    lvAccount.setVisibility(View.VISIBLE);
                    tvTip.setVisibility(View.GONE);
                }
                isAccountShow = true;
            } else {
                ivAccount.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "quavedor_down_account"));
                lvAccount.setVisibility(View.GONE);
                tvTip.setVisibility(View.GONE); //都隐藏
                isAccountShow = false;
                ivAccount.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "quavedor_down_account"));
            }
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "forget_text")) {
            DialogManager.getInstance().startDialogView(getViewContext(), FindPwdDialog.class);
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_customer_service")) {
            //客服
            DialogManager.getInstance().startDialogView(getViewContext(), CustomerServiceDialog.class);
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "down_btn1")) {
            //显示密码
            if (!isPasswordShow) {
                // Each click flips between plain and masked text and swaps the eye icon to match
                // the new state.
                isPasswordShow = true;
                edtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//设置文本可见
                ivPassWord.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "quavedor_show_pwd"));
            } else {
                isPasswordShow = false;
                edtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置为密文
                ivPassWord.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "quavedor_hide_pwd"));
            }
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "mtv_lb")) {
            DialogManager.getInstance().startDialogView(getViewContext(), LbContentDialog.class);
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "user_agreement")) {
            //弹出用户协议
            DialogManager.getInstance().startDialogView(getViewContext(), UserAgreementDialog.class);
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "privacy")) {
            //弹出隐私政策协议
            DialogManager.getInstance().startDialogView(getViewContext(), PrivacyDialog.class);
        }
    }

    @Override
    public void receiveUserLogin(int code, String response) {
        SHLog.i("receiveUserLogin==" + "code==" + code);
        if (code == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String uid = jsonObject.getString("uid");
                // The timestamp is taken when the response arrives, not when the under-age check
                // finishes, and it is saved as the account's time.
                String tstamp = "" + System.currentTimeMillis();
                String tokenid = jsonObject.getString("tokenid");
                String uname = jsonObject.getString("uname");
                Boolean is_register = jsonObject.optBoolean("is_register", false);
                String lb_title = jsonObject.optString("lb_title");
                String lb_content = jsonObject.optString("lb_content");
                // The session values are stored globally before the under-age check, so they stay
                // set even if its listener is never called.
                SDKSettings.uid = uid;
                SDKSettings.token = tokenid;
                SDKSettings.uname = uname;
                underAgeManager = UnderAgeManager.getInstance((Activity) getViewContext());
                // Everything that completes the login is deferred to this listener. If it is not
                // called, nothing is saved and the game receives no callback.
                underAgeManager.requestShowUnderAgeView(SDKSettings.uid, userName, pass, new LoginLimitListener() {
                    @Override
                    public void isLoginLimit(boolean isUnderTime) {
                        //防沉迷 可以打开游戏
                        SDKEntry.getSdkInstance().loggedIn = true;
                        //登陆成功后，保存登录账号和密码
                        SharedPreferences sp = getViewContext().getSharedPreferences("quavedor", 0);
                        SharedPreferences.Editor editor = sp.edit();
                        // The server's uname is saved, not the typed name, so the next prefill and
                        // the account table use the server's form of the name.
                        editor.putString("username", uname);
                        editor.putString("password", PwdCipher.encrypt(pass));
                        editor.putString("isPush", "true");
                        editor.commit();
                        // Logins from this dialog always record realname as "1".
                        saveAccount(uname, pass, tstamp, "1");
                        dismissDiglogView();
                        advertiseManager = AdvertiseManager.defaultManager(getViewContext());
                        advertiseManager.login((Activity) getViewContext());

                        // The game callback receives a new JSON object that shadows the response
                        // object. It carries uid, token (taken from tokenid) and both announcement
                        // fields, which are empty strings when the response omits them.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("uid", uid);
                            jsonObject.put("token", tokenid);
                            jsonObject.put("lb_title", lb_title);
                            jsonObject.put("lb_content", lb_content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, jsonObject.toString());
                    }
                }, true);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil2.show(getViewContext(), response);
                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, response);
                SDKEntry.getSdkInstance().loggedIn = false;
            }
        } else {
            ToastUtil2.show(getViewContext(), response);
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, response);
            SDKEntry.getSdkInstance().loggedIn = false;
        }
    }

    /**
     * Deleting any row with the same name before inserting keeps one row per account in the user
     * table, holding the newest time and password. For example, saving "bob" twice leaves a single
     * "bob" row. The password is encrypted again before storage.
     */
    private void saveAccount(String name, String pwd, String time, String realName) {
        DbHelper dbHelper = new DbHelper(getViewContext());
        String sqAccount = "delete from user where name = '" + escapeSql(name) + "'";//防止存储相同的账号
        String sql = "insert into user(name,pwd,time,realname) values('" + escapeSql(name) + "','" + escapeSql(PwdCipher.encrypt(pwd)) + "','" + escapeSql(time) + "','" + escapeSql(realName) + "')";
        dbHelper.executeSql(sqAccount);
        dbHelper.executeSql(sql);
    }

    //转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubling each single quote keeps the value inside its quoted SQL literal, so o'neil is
        // written as o''neil.
        return value == null ? null : value.replace("'", "''");
    }
}
