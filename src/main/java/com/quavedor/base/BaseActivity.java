/*
 * Base screen that onCreate builds from a shared title-bar layout. It creates the subclass's
 * presenter, attaches this activity to it as its view, wires the title buttons, then calls init().
 * baseSetContentView puts the subclass layout into ll_content. When given a url, it also sets up a
 * WebView that loads the url with SDKSettings.token and exposes a JavaScript bridge only while the
 * page's host matches the start url's host or the API host. The back key walks the WebView history
 * before closing the screen, onDestroy detaches the presenter, and the dialog and toast methods
 * let presenters drive the screen.
 */
package com.quavedor.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavedor.floatingView.view.ProgressWebView;
import com.quavedor.usercenter.H5JsBridge;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SHLog;

/**
 * @param <V>
 * @param <T>
 */
public abstract class BaseActivity<V extends BaseView, T extends BasePresenter2<V>> extends Activity implements
		BaseView, View.OnClickListener {

	/**
	 * Built on the first showProgressDialog call and reused after that; it stays null until then,
	 * which both the dismiss and show paths check.
	 */
	protected Dialog progressDialog;

	private TextView btn_goback;
	private ImageButton iv_back;
	private ImageButton iv_close;
	private TextView iv_title;

	/**
	 * Stays null unless baseSetContentView got a non-null url; onKeyDown relies on that null to
	 * fall back to the default back handling.
	 */
	private ProgressWebView wb;
	private WebSettings ws;
	/**
	 * Host of the url given to baseSetContentView, taken before the token is appended;
	 * bridgeOnlyForSdkPages compares each navigation's host with it.
	 */
	private String pageHost;

	protected T mPresenter;

	/**
	 * Must run after onCreate, because ll_content lives in the title layout set there; the
	 * subclass layout is inflated fresh each call and replaces whatever ll_content held. A null
	 * url gives a plain page; any other url also needs a view with id wb_user_info in that layout,
	 * or wb is null and getSettings throws.
	 */
	public void baseSetContentView(String url) {
		SHLog.i("UserCenterActivity-url ========== " + url);
		if (url == null) {
			LinearLayout ll_content = (LinearLayout) this.findViewById(ResourceUtil.getId(this, "ll_content"));
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(getLayoutResId(), null);
			ll_content.removeAllViews();
			ll_content.addView(view);
		} else {
			LinearLayout ll_content = (LinearLayout) this.findViewById(ResourceUtil.getId(this, "ll_content"));
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(getLayoutResId(), null);
			ll_content.removeAllViews();
			ll_content.addView(view);
		
			wb = (ProgressWebView) this.findViewById(ResourceUtil.getId(this, "wb_user_info"));
			ws = wb.getSettings();
			// JavaScript and DOM storage are on for the loaded pages, file access and zoom
			// controls are off, and every load bypasses the cache.
			ws.setAllowFileAccess(false);
			ws.setJavaScriptEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			ws.setBuiltInZoomControls(false);
			ws.setDomStorageEnabled(true);
			// The bridge is added for the first page without a host check; later link clicks go
			// through bridgeOnlyForSdkPages.
			wb.addJavascriptInterface(new H5JsBridge(this), "shFloatViewJSFunction");
			pageHost = Uri.parse(url).getHost();
			wb.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String link) {
					// Returning false lets the WebView load the link itself; the call only
					// switches the bridge on or off for the link's host beforehand.
					bridgeOnlyForSdkPages(view, link);
					return false;
				}
			});
			wb.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String agent, String content, String mimetype, long length) {
					// Downloads are handed to whatever app handles ACTION_VIEW for the url; if
					// none exists the exception is printed and nothing else happens.
					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			// The token is joined with &, so the url is expected to carry a query already: a url
			// ending in ?x=1 ends in ?x=1&tokenid= followed by the token.
			url = url + "&tokenid=" + SDKSettings.token;
			
			wb.loadUrl(url);
		}
	}

	/**
	 * 页面桥只给SDK自己的页面：本页打开的地址或API_URL所在的主机
	 */
	private void bridgeOnlyForSdkPages(WebView view, String link) {
		// Uri.parse gives a null host for links without an authority, such as about:blank, and
		// those take the removal branch.
		String host = Uri.parse(link).getHost();
		if (host != null && (host.equals(pageHost) || host.equals(Uri.parse(SDKSettings.API_URL).getHost()))) {
			view.addJavascriptInterface(new H5JsBridge(this), "shFloatViewJSFunction");
		} else {
			view.removeJavascriptInterface("shFloatViewJSFunction");
		}
	}

	@Override
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 获取左边按钮
	 * 
	 * @return
	 */
	public ImageButton getLeftButton() {
		return iv_back;
	}

	/**
	 * 获取右边按钮
	 * 
	 * @return
	 */
	public ImageButton getRightButton() {
		return iv_close;
	}

	public TextView getTitleView() {
		return iv_title;
	}

	@Override
	public Context getViewContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both the back image button and the goback text button close the screen.
		if (id == ResourceUtil.getId(this, "ib_center_back")) {
			finish();
		} else if (id == ResourceUtil.getId(this, "ib_center_h5_goback")) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this, "quavedor_common_title"));
		SHLog.i("LocalClassName:" + getClass().getName());
		// The presenter is attached before init(), so subclasses can use mPresenter there; a null
		// from createPresenter leaves it null. The cast to V is unchecked and assumes the subclass
		// implements V.
		this.mPresenter = createPresenter();
		if (null != this.mPresenter) {
			this.mPresenter.attachView((V) this);
		}
		btn_goback = (TextView) this.findViewById(ResourceUtil.getId(this, "ib_center_h5_goback"));
		iv_back = (ImageButton) this.findViewById(ResourceUtil.getId(this, "ib_center_back"));
		iv_close = (ImageButton) this.findViewById(ResourceUtil.getId(this, "ib_center_close"));
		iv_title = (TextView) this.findViewById(ResourceUtil.getId(this, "iv_center_title"));
		btn_goback.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		init();
	}

	abstract protected T createPresenter();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching clears the presenter's weak reference, so request callbacks that arrive later
		// see getView() return null and skip their UI work.
		if (null != this.mPresenter) {
			this.mPresenter.detachView();
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the WebView has history, the bridge is set for the entry one step back (current index
		// minus one) before goBack, and true consumes the key. Otherwise the screen finishes.
		if (wb != null && keyCode == KeyEvent.KEYCODE_BACK) {
			if (wb.canGoBack()) {
				WebBackForwardList history = wb.copyBackForwardList();
				bridgeOnlyForSdkPages(wb, history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
				wb.goBack();
				return true;
			} else {
				finish();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	abstract protected int getLayoutResId();

	abstract protected void init();

	@Override
	public void showProgressDialog() {
		// An already visible dialog is dismissed and then shown again with the new text.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (progressDialog == null) {
			progressDialog = new Dialog(this, ResourceUtil.getStyleId(this, "quavedor_progress_dialog"));
			progressDialog.setContentView(ResourceUtil.getLayoutId(this, "quavedor_dialog_progress"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		TextView id_tv_loadingmsg = (TextView) progressDialog.findViewById(ResourceUtil.getId(this,
				"id_tv_loadingmsg"));
		id_tv_loadingmsg.setText(ResourceUtil.getStringId(this, "quavedor_loading"));
		// Showing is skipped while the activity is finishing, so no dialog is attached to a window
		// that is going away.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	@Override
	public void showProgressDialog(String msg) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (progressDialog == null) {
			progressDialog = new Dialog(this, ResourceUtil.getStyleId(this, "quavedor_progress_dialog"));
			progressDialog.setContentView(ResourceUtil.getLayoutId(this, "quavedor_dialog_progress"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		TextView id_tv_loadingmsg = (TextView) progressDialog.findViewById(ResourceUtil.getId(this,
				"id_tv_loadingmsg"));
		id_tv_loadingmsg.setText(msg);
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	@Override
	public void showToast(String msg) {
		// Null or empty text shows nothing.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showToastRes(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			// msg is a string resource name, not text; ResourceUtil turns it into an id, and
			// getString turns that into the text.
			Toast.makeText(this, getString(ResourceUtil.getStringId(this, msg)), Toast.LENGTH_SHORT).show();
		}
	}
}
