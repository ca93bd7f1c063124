package com.quavedor.certification;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavedor.base.BaseDialogView;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.widget.QuavedorColorButton;
import com.quavedor.util.widget.ViewHolder;

/**
 * 身份证实名认证页面（手机认证页面“切换方式”打开）
 */
public class RealNameDialog extends BaseDialogView<PhoneCertView, PhoneCertPresenter> implements
		PhoneCertView, View.OnClickListener {

	private EditText etNameInput;
	private EditText etIdInput;
	private CertificationListener certificationListener;

	public RealNameDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
	}

	public void setCertificationListener(CertificationListener listener) {
		this.certificationListener = listener;
	}

	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(getViewContext(), "quavedor_id_certification_dialog");
	}

	@Override
	protected PhoneCertPresenter createPresenter() {
		return new PhoneCertPresenter();
	}

	@Override
	protected void convertDialog(ViewHolder holder) {
		etNameInput = holder.getView(ResourceUtil.getId(getViewContext(), "et_name_input"));
		etIdInput = holder.getView(ResourceUtil.getId(getViewContext(), "et_id_input"));
		QuavedorColorButton btCer = holder.getView(ResourceUtil.getId(getViewContext(), "bt_cer"));
		ImageView ivClose = holder.getView(ResourceUtil.getId(getViewContext(), "iv_close"));
		btCer.setOnClickListener(this);
		ivClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceUtil.getId(getViewContext(), "bt_cer")) {
			presenter.reqIdCertification(getViewContext(), etNameInput.getEditableText().toString(),
					etIdInput.getEditableText().toString());
		} else if (view.getId() == ResourceUtil.getId(getViewContext(), "iv_close")) {
			dismissDiglogView();
		}
	}

	@Override
	public void receiveGetCertificationCode(int result, String errorMsg) {
	}

	@Override
	public void receiveReqCertification(int result, String errorMsg) {
		if (result == 0) {
			dismissDiglogView();
			ToastUtil2.show(getViewContext(), getViewContext().getString(
					ResourceUtil.getStringId(getViewContext(), "quavedor_id_certification_suc")));
			if (certificationListener != null) {
				certificationListener.onSuccess();
			}
		} else if (result == -1) {
			ToastUtil2.show(getViewContext(), errorMsg);
		}
	}
}
