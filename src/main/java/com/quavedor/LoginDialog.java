/*
 * Login dialog with an account/password tab and a phone/verification-code tab. It passes input to
 * LoginPresenter and handles the results returned through LoginCallbackView. On success it stores
 * uid and token in SDKSettings and runs the under-age check. Only inside that check's callback
 * does it mark the SDK logged in, save the user, close, start the advertise login and report uid
 * and token to the game. Failure or malformed JSON reports false with the server message. Saved
 * mobile, username and password prefill the fields.
 */
package com.quavedor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quavedor.NXBAdvertise.AdvertiseManager;
import com.quavedor.base.BaseDialogView;
import com.quavedor.sdk.SDKEntry;
import com.quavedor.util.DbHelper;
import com.quavedor.util.PwdCipher;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SHLog;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.widget.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends BaseDialogView<LoginCallbackView, LoginPresenter>  implements LoginCallbackView,View.OnClickListener, TabHost.OnTabChangeListener {

  /**
   * The input fields and getCodeView are bound in convertDialog and stay null until it runs.
   */
  private EditText accountInput;
  private EditText passwordInput;
  private EditText mobileInput;
  private EditText verifyCodeInput;
  private TabHost tabHost;
  private AdvertiseManager advertiseManager = null;
  private UnderAgeManager underAgeManager;
  private TextView getCodeView;

  /**
   * The dialog style is looked up by resource name.
   */
  public LoginDialog(Context context) {
    super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
  }

  private void loginWithMobile() {
    String mobile = mobileInput.getText().toString();
    String code = verifyCodeInput.getText().toString();
    // Phone format and empty-code checks happen in the presenter, not here.
    presenter.mobileLogin(getViewContext(),mobile,code);
  }

  @Override
  public void onClick(View v) {
    // Ids are resolved by name on every click and compared with the clicked view's id.
    int i = v.getId();
    if (i == ResourceUtil.getId(getViewContext(), "login")) {
      // Tab 0 is the account tab, added first in initTabs. Any other index is treated as the phone
      // tab.
      if (tabHost.getCurrentTab() == 0) {
        loginWithAccount();
      } else {
        loginWithMobile();
      }
    }else if (i == ResourceUtil.getId(getViewContext(), "get_verify_code")) {
      requestVerifyCode();
    }else if (i == ResourceUtil.getId(getViewContext(), "registration")) {
      // The register dialog is opened before this one is dismissed, so the two briefly overlap.
      DialogManager.getInstance().
        startDialogView(getViewContext(), AccountRegisterDialog.class);
        dismissDiglogView();
    }else if (i == ResourceUtil.getId(getViewContext(), "forget")) {
      DialogManager.getInstance().startDialogView(getViewContext(), PwdManageDialog.class);
      dismissDiglogView();
    }
  }

  @Override
  public void onTabChanged(String tabId) {
    updateTabIndicator(tabHost.getCurrentTab());
  }

  @Override
  public void receiveMobileLogin(int resultCode, final String resultMsg) {
    // A nonzero code shows the server message as is and reports failure to the game.
    if (resultCode != 0) {
      ToastUtil2.show(getViewContext(), resultMsg);
      SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, resultMsg);
      SDKEntry.getSdkInstance().loggedIn = false;
    } else {
      //登录成功
      try {
        // A successful message must be a JSON object. If uid, tokenid or uname is missing,
        // getString throws JSONException, which the catch below reports as a failure. The
        // timestamp is taken now, not when the under-age check finishes.
        JSONObject jsonObject = new JSONObject(resultMsg);
        final  String userId = jsonObject.getString("uid");
        final  String timestamp = System.currentTimeMillis()+"";
        final  String token = jsonObject.getString("tokenid");
        final  String username = jsonObject.getString("uname");
        Boolean isRegister = jsonObject.optBoolean("is_register", false);
        // Set before the under-age check, which is handed SDKSettings.uid.
        SDKSettings.uid = userId;
        SDKSettings.token = token;
        underAgeManager = UnderAgeManager.getInstance((Activity) getViewContext());
        //验证码登录：账号页输入框里的密码只有账号页是同一账号时才是它的密码
        final String pwd = username.equals(accountInput.getText().toString()) ? passwordInput.getText().toString() : "";
        // Everything that completes the login runs inside this listener. If it is never called,
        // the SDK stays logged out and the dialog stays open.
        underAgeManager.requestShowUnderAgeView(SDKSettings.uid,
          username, pwd, new LoginLimitListener() {
            @Override
            public void isLoginLimit(boolean isRealNameClose) {
              SDKEntry.getSdkInstance().loggedIn = true;
              SharedPreferences sp = getViewContext().getSharedPreferences("quavedor", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor1 = sp.edit();
              // The phone path saves the mobile number for the next prefill, while the account
              // path saves username and encrypted password instead.
              editor1.putString("mobile", mobileInput.getText().toString());
              editor1.putString("isPush", "true");
              // commit writes synchronously, whereas the account path uses apply.
              editor1.commit();
              // Passes "1" as the value for the local table's realname column. pwd may be empty
              // here, per the rule above.
              saveUserCredentials(username, pwd, timestamp, "1");
              dismissDiglogView();
              advertiseManager = AdvertiseManager.defaultManager(getViewContext());
              //实例化Manager
              advertiseManager.login((Activity) getViewContext());
              JSONObject response = new JSONObject();
              try {
                response.put("uid", userId);
                response.put("token", token);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              // The game receives only a JSON object holding uid and token.
              SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, response.toString());
            }
          }, true);
      } catch (JSONException e) {
        // Parse failures are reported exactly like a nonzero result code.
        e.printStackTrace();
        ToastUtil2.show(getViewContext(), resultMsg);
        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, resultMsg);
        SDKEntry.getSdkInstance().loggedIn = false;
      }
    }
  }
  @Override
  public void receiveUserLogin(int resultCode, final String resultMsg) {
    SHLog.i("receiveUserLogin==code==" + resultCode);
    if (resultCode != 0) {
      ToastUtil2.show(getViewContext(), resultMsg);
      SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, resultMsg);
      SDKEntry.getSdkInstance().loggedIn = false;
    } else {
      //登录成功
      try {
        JSONObject jsonObject = new JSONObject(resultMsg);
        final  String userId = jsonObject.getString("uid");
        final  String timestamp = System.currentTimeMillis()+"";
        final  String token = jsonObject.getString("tokenid");
        final  String username = jsonObject.getString("uname");
        Boolean isRegister = jsonObject.optBoolean("is_register", false);
        SDKSettings.uid = userId;
        SDKSettings.token = token;
        underAgeManager = UnderAgeManager.getInstance((Activity) getViewContext());
        // The password field is read now for the check, and read again inside the listener for
        // saving.
        underAgeManager.requestShowUnderAgeView(SDKSettings.uid,
                username, passwordInput.getText().toString(), new LoginLimitListener() {
                  @Override
                  public void isLoginLimit(boolean isRealNameClose) {
                    SDKEntry.getSdkInstance().loggedIn = true;
                    SharedPreferences sp = getViewContext().getSharedPreferences("quavedor", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sp.edit();
                    // Read at callback time, so the saved password is whatever the field holds
                    // when the check completes.
                    String pwd = passwordInput.getText().toString();
                    editor1.putString("username", username);
                    // Stored encrypted; convertDialog decrypts it to refill the password field.
                    editor1.putString("password", PwdCipher.encrypt(pwd));
                    editor1.putString("isPush", "true");
                    editor1.apply();
                    saveUserCredentials(username, pwd, timestamp, "1");
                    dismissDiglogView();
                    advertiseManager = AdvertiseManager.defaultManager(getViewContext());
                    //实例化Manager
                    advertiseManager.login((Activity) getViewContext());
                    JSONObject response = new JSONObject();
                    try {
                      response.put("uid", userId);
                      response.put("token", token);
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                    SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, response.toString());
                  }
                }, true);
      } catch (JSONException e) {
        e.printStackTrace();
        ToastUtil2.show(getViewContext(), resultMsg);
        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, resultMsg);
        SDKEntry.getSdkInstance().loggedIn = false;
      }

    }
  }

  @Override
  public void receiveVerifyCode(int resultCode, String resultMsg) {
    if (resultCode != 0) {
      ToastUtil2.show(getViewContext(), resultMsg);
      SDKEntry.getSdkInstance().loggedIn = false;
    } else {
      // Locks the button and shows 60s at once. The timer's ticks then count down from there.
      getCodeView.setEnabled(false);
      getCodeView.setText("60s");
      countDownTimer.start();
    }
  }

  /**
   * Runs 60 seconds with one-second ticks and is shared by every code request. onFinish restores
   * the button's label and enables it again.
   */
  private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
    @Override
    public void onTick(long millisUntilFinished) {
      try {
        if (getCodeView != null) {
          // Integer division of the remaining time. For example, 42 500 ms left shows "42s".
          getCodeView.setText((millisUntilFinished / 1000)+"s");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    @Override
    public void onFinish() {
      try {
        if (getCodeView != null) {
          getCodeView.setEnabled(true);
          // This setText overload takes a string resource id, which restores the original label.
          getCodeView.setText(ResourceUtil.getStringId(getViewContext(),"quavedor_get_code"));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  private void requestVerifyCode() {
    String mobile = mobileInput.getText().toString();
    // An empty number is rejected by the presenter with a toast.
    presenter.getVerifyCode(getViewContext(),mobile);
  }

  private void loginWithAccount() {
    String account = accountInput.getText().toString();
    String password = passwordInput.getText().toString();
    presenter.userLogin(getViewContext(),account,password);
  }
  @Override
  protected int getLayoutResId() {
    return ResourceUtil.getLayoutId(getViewContext(), "quavedor_new_login_view");
  }

  private void initTabs(ViewHolder viewHolder) {
    // The view context is cast to Activity, so the dialog must be built from an Activity.
    LayoutInflater layoutInflater = ((Activity)getViewContext()).getLayoutInflater();
    tabHost = viewHolder.getView(android.R.id.tabhost);
    // setup() is required before addTab when the TabHost is found by id instead of through a
    // TabActivity.
    tabHost.setup();
    //账号登录
    TabHost.TabSpec tabSpec1 = null;
        //登录方式
    View accountTabView = layoutInflater.inflate(ResourceUtil.getLayoutId(getViewContext(), "quavedor_tabhost_tab_layout"), null);
    //设置标题
    ((TextView) accountTabView.findViewById(ResourceUtil.getId(getViewContext(), "title"))).setText("账号登录");
    //指定key，设置指示器，以及内容显示控件
    tabSpec1 = tabHost.newTabSpec("account").setIndicator(accountTabView).setContent(ResourceUtil.getId(getViewContext(), "tab1"));
    // Added first, so this account tab is index 0, which onClick relies on.
    tabHost.addTab(tabSpec1);
      //手机登录
      View mobileTabView = layoutInflater.inflate(ResourceUtil.getLayoutId(getViewContext(), "quavedor_tabhost_tab_layout"), null);
    //设置标题
      ((TextView) mobileTabView.findViewById(ResourceUtil.getId(getViewContext(), "title"))).setText("手机登录");
    //指定key，设置指示器，以及内容显示控件
    tabSpec1 = tabHost.newTabSpec("mobile").setIndicator(mobileTabView).setContent(ResourceUtil.getId(getViewContext(), "tab2"));
    // Added second, so the phone tab is index 1.
    tabHost.addTab(tabSpec1);
    //设置当前tab
    tabHost.setCurrentTab(0);
    // The listener is attached after the initial selection, so the indicator for tab 0 is drawn by
    // hand below.
    tabHost.setOnTabChangedListener(this);
    //设置下标样式
    updateTabIndicator(0);
    // The back key cannot dismiss the login.
    setCancelable(false);
  }

  @Override
  protected LoginPresenter createPresenter() {
    return new LoginPresenter();
  }

  @Override
  protected void convertDialog(ViewHolder holder) {
    Button loginBtn = holder.getView(ResourceUtil.getId(getViewContext(), "login"));
    loginBtn.setOnClickListener(this);
    getCodeView = holder.getView(ResourceUtil.getId(getViewContext(), "get_verify_code"));
    getCodeView.setOnClickListener(this);
    accountInput = holder.getView(ResourceUtil.getId(getViewContext(), "account"));
    passwordInput = holder.getView(ResourceUtil.getId(getViewContext(), "password"));
    mobileInput = holder.getView(ResourceUtil.getId(getViewContext(), "mobile"));
    verifyCodeInput = holder.getView(ResourceUtil.getId(getViewContext(), "verify_code"));
    // Same preferences file that the success handlers write, so values from the last successful
    // login prefill the fields.
    SharedPreferences sp = getViewContext().getSharedPreferences("quavedor",Context.MODE_PRIVATE);
    mobileInput.setText(sp.getString("mobile", ""));
    final String username = sp.getString("username", "");
    accountInput.setText(username);
    // The password was saved encrypted by receiveUserLogin and is decrypted here for display.
    final  String pwd = PwdCipher.decrypt(sp.getString("password", ""));
    passwordInput.setText(pwd);
    TextView registration = holder.getView(ResourceUtil.getId(getViewContext(), "registration"));
    registration.setOnClickListener(this);
    // 创建 Spannable 对象
    SpannableString content = new SpannableString("1秒注册");
    // 设置下换线
    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    registration.setText(content);
    registration.setOnClickListener(this);
    TextView forget = holder.getView(ResourceUtil.getId(getViewContext(), "forget"));
    forget.setOnClickListener(this);
    // Tabs are built last, after every input and button is bound.
    initTabs(holder);

  }

  private void updateTabIndicator(int currentTab) {
    TabWidget tabWidget = tabHost.getTabWidget();
    // The selected tab gets a visible underline and dark text. Every other tab gets a hidden
    // underline and grey text.
    int count = tabWidget.getChildCount();
    for (int i = 0; i < count; i++) {
      View child = tabWidget.getChildAt(i);
      ImageView imageView = child.findViewById(ResourceUtil.getId(getViewContext(), "underline"));
      imageView.setVisibility(currentTab==i?View.VISIBLE:View.INVISIBLE);
      TextView textView = child.findViewById(ResourceUtil.getId(getViewContext(), "title"));
      textView.setTextColor(Color.parseColor(currentTab==i?"#222222":"#868686"));
    }
  }

  /**
   * Deleting before inserting keeps one row per name. Each value has its single quotes doubled, so
   * O'Neil becomes 'O''Neil' inside the SQL. The password is stored encrypted.
   */
  private void saveUserCredentials(String username, String password, String loginTime, String offLine){
    DbHelper sqlHelper = new DbHelper(getViewContext());
    String deleteTab = "delete from user where name = '" + escapeSql(username) + "'";
    String sql = "insert into user(name,pwd,time,realname) values('" + escapeSql(username) + "','" + escapeSql(PwdCipher.encrypt(password)) + "','" + escapeSql(loginTime) + "','" + escapeSql(offLine) + "')";
    sqlHelper.executeSql(deleteTab);
    sqlHelper.executeSql(sql);
  }

  //转义SQL字符串中的单引号
  private static String escapeSql(String value) {
    // Doubling a quote is the SQL string-literal escape. For example, it''s reads back as it's.
    return value == null ? null : value.replace("'", "''");
  }
}
