/*
 * Shows a two-tab dialog, one tab to recover a forgotten password and one to change a password,
 * backed by BindPasswordPresenter. convertDialog finds the views, fills both account fields with
 * the saved username and then builds the tabs. The Confirm button submits the form of whichever
 * tab is showing, and the presenter answers through receiveUserFindPwd or receiveUserModifyPwd. A
 * successful change stores the new password, encrypted with PwdCipher, in shared preferences and
 * in the local user table. The dialog cannot be cancelled, so it is left through Close or Back,
 * which open LoginDialog, or through the bind-mobile link.
 */
package com.quavedor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quavedor.base.BaseDialogView;
import com.quavedor.util.DbHelper;
import com.quavedor.util.PwdCipher;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.widget.ViewHolder;

public class PwdManageDialog
  extends BaseDialogView<AccountCallback, BindPasswordPresenter>
  implements AccountCallback, View.OnClickListener, TabHost.OnTabChangeListener
{
  private EditText findAccountInput;
  private EditText contactInput;
  private EditText modifyAccountInput;
  private EditText oldPwdInput;
  private EditText newPwdInput;
  private EditText newPwdConfirmInput;
  private Button confirmButton;
  private TextView bindMobileView;
  private TabHost tabHost;
  private ImageButton closeButton;
  private ImageButton backButton;

  /**
   * The dialog is built with the theme style named quavedor_dialog.
   */
  public PwdManageDialog(Context context) {
    super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
  }

  /**
   * Field values go to the presenter exactly as typed, untrimmed and unchecked here.
   */
  private void submitModifyPwd() {
    String account = this.modifyAccountInput.getText().toString();
    String oldPwd = this.oldPwdInput.getText().toString();
    String newPwd = this.newPwdInput.getText().toString();
    String newPwdConfirm = this.newPwdConfirmInput.getText().toString();
    this.presenter.userModifyPwd(getViewContext(), account, oldPwd, newPwd, newPwdConfirm);
  }

  /**
   * The contact field may hold an email or a phone number, and receiveUserFindPwd later tells them
   * apart by an @ sign.
   */
  private void submitFindPwd() {
    String account = this.findAccountInput.getText().toString();
    String phoneNumber = this.contactInput.getText().toString();
    this.presenter.userFindPwd(getViewContext(), account, phoneNumber);
  }

  @Override
  protected int getLayoutResId() {
    return ResourceUtil.getLayoutId(getViewContext(), "quavedor_new_usercenter_view");
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // View ids are looked up by resource name at click time, so they must match the names used in
    // convertDialog.
    if (id == ResourceUtil.getId(getViewContext(), "confirm")) {
      // tab 0 is "find password", tab 1 is "modify password"
      if (this.tabHost.getCurrentTab() == 0) {
        submitFindPwd();
      } else {
        submitModifyPwd();
      } 
    } else if (id == ResourceUtil.getId(getViewContext(), "bind_mobile")) {
      // The next dialog is started before this one is dismissed.
      DialogManager.getInstance().startDialogView(getViewContext(), BindMobileDialog.class);
      dismissDiglogView();
    } else if (id == ResourceUtil.getId(getViewContext(), "close") || id == ResourceUtil.getId(getViewContext(), "back")) {
      DialogManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
      dismissDiglogView();
    } 
  }

  @Override
  public void onTabChanged(String tabId) {
    // The tab id string is ignored, and the indicators follow the current tab index.
    updateTabIndicators(this.tabHost.getCurrentTab());
  }

  @Override
  public void receiveUserFindPwd(int result, String msg) {
    // 0 means success and closes the dialog. -1, -2, -10 and -11 each show their own toast, and
    // any other code shows nothing and leaves the dialog open.
    if (result == 0) {
      String contact = this.contactInput.getText().toString();
      if (contact.contains("@")) {
        ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_mail")));
      } else {
        ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_phone")));
      } 
      dismissDiglogView();
      return;
    } 
    if (result == -1) {
      ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_fail")));
    }
    else if (result == -2) {
      ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_param_error")));
    }
    else if (result == -10) {
      ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_email_error")));
    }
    else if (result == -11) {
      ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_phone_error")));
    } 
  }

  @Override
  public void receiveUserModifyPwd(int result, String msg) {
    if (result == 0) {
      ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_modify_pwd_success")));
      SharedPreferences sp = getViewContext().getSharedPreferences("quavedor", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      String name = this.modifyAccountInput.getText().toString();
      String pwd = PwdCipher.encrypt(this.newPwdInput.getText().toString());
      // The saved password is replaced only when the changed account is the remembered one, so
      // changing another account leaves the saved login as it was.
      if (name.equals(sp.getString("username", ""))) {
        editor.putString("password", pwd);
      }
      editor.commit();
      // The local user row for that name gets the new encrypted password and the current time in
      // milliseconds.
      DbHelper helper = new DbHelper(getViewContext());
      // single quotes are doubled so the values stay inside the SQL string literals
      helper.executeSql("update user set time = '" + System.currentTimeMillis() + "',pwd = '" + pwd.replace("'", "''") + "' where name = '" + name.replace("'", "''") + "'");
      dismissDiglogView();
      return;
    } 
    if (result == -1) {
      ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_modify_pwd_fail")));
    }
    else if (result == -2) {
      ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_http_param_error")));
    }
    else if (result == -9) {
      ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_input_wrong_pwd")));
    } 
  }

  private void initTabs(ViewHolder holder) {
    // The dialog's context must be an Activity here, since it is cast to get a layout inflater.
    LayoutInflater mInflater = ((Activity)getViewContext()).getLayoutInflater();

    this.tabHost = holder.<TabHost>getView(android.R.id.tabhost);
    // setup() must run before addTab because the TabHost comes from a layout rather than a
    // TabActivity.
    this.tabHost.setup();

    Context context = getViewContext();
    // Each tab gets its own inflated indicator holding a title and an underline image that
    // updateTabIndicators switches.
    View v = mInflater.inflate(ResourceUtil.getLayoutId(context, "quavedor_tabhost_tab_layout"), null);
    TextView text = v.<TextView>findViewById(ResourceUtil.getId(context, "title"));
    text.setText("找回密码");
    this.tabHost.addTab(this.tabHost.newTabSpec("tab1").setIndicator(v).setContent(ResourceUtil.getId(getViewContext(), "tab1")));

    v = mInflater.inflate(ResourceUtil.getLayoutId(context, "quavedor_tabhost_tab_layout"), null);
    text = v.<TextView>findViewById(ResourceUtil.getId(context, "title"));
    text.setText("修改密码");
    this.tabHost.addTab(this.tabHost.newTabSpec("tab2").setIndicator(v).setContent(ResourceUtil.getId(getViewContext(), "tab2")));

    // The listener is attached after tab 0 is selected, so the indicators are set here directly.
    this.tabHost.setCurrentTab(0);
    this.tabHost.setOnTabChangedListener(this);
    updateTabIndicators(0);
  }

  @Override
  protected BindPasswordPresenter createPresenter() {
    return new BindPasswordPresenter();
  }

  @Override
  protected void convertDialog(ViewHolder holder) {
    Context context = getViewContext();
    this.findAccountInput = holder.<EditText>getView(ResourceUtil.getId(context, "find_account"));
    this.contactInput = holder.<EditText>getView(ResourceUtil.getId(context, "contact"));
    this.modifyAccountInput = holder.<EditText>getView(ResourceUtil.getId(context, "modify_account"));
    this.oldPwdInput = holder.<EditText>getView(ResourceUtil.getId(context, "old_password"));
    this.newPwdInput = holder.<EditText>getView(ResourceUtil.getId(context, "new_password"));
    this.newPwdConfirmInput = holder.<EditText>getView(ResourceUtil.getId(context, "new_password_confirm"));
    this.closeButton = holder.<ImageButton>getView(ResourceUtil.getId(context, "close"));
    this.bindMobileView = holder.<TextView>getView(ResourceUtil.getId(context, "bind_mobile"));
    this.confirmButton = holder.<Button>getView(ResourceUtil.getId(context, "confirm"));
    this.backButton = holder.<ImageButton>getView(ResourceUtil.getId(context, "back"));
    this.confirmButton.setOnClickListener(this);
    this.bindMobileView.setOnClickListener(this);
    this.closeButton.setOnClickListener(this);
    this.backButton.setOnClickListener(this);
    // Both account fields start with the saved username, or stay empty when none is saved.
    SharedPreferences sp = getViewContext().getSharedPreferences("quavedor", Context.MODE_PRIVATE);
    String oldName = sp.getString("username", "");
    this.findAccountInput.setText(oldName);
    this.modifyAccountInput.setText(oldName);
    // Back presses and outside taps do not close the dialog.
    setCancelable(false);
    initTabs(holder);
  }

  private void updateTabIndicators(int tabIndex) {
    TabWidget tabWidget = this.tabHost.getTabWidget();
    int count = tabWidget.getChildCount();
    // The selected tab shows its underline and an orange title. The others hide the underline with
    // INVISIBLE, which keeps its space, and use a grey title.
    for (int i = 0; i < count; i++) {
      View parent = tabWidget.getChildAt(i);

      ImageView indicator = parent.<ImageView>findViewById(ResourceUtil.getId(getViewContext(), "underline"));
      indicator.setVisibility((tabIndex == i) ? View.VISIBLE : View.INVISIBLE);

      TextView text = parent.<TextView>findViewById(ResourceUtil.getId(getViewContext(), "title"));
      text.setTextColor(Color.parseColor((tabIndex == i) ? "#ff6d19" : "#868686"));
    } 
  }
}
