/*
 * Builds the quit-game dialog from the "quavedor_exit_game_dialog" layout. Builder stores a
 * positive and a negative listener. Create inflates the layout and gives both buttons a rounded
 * background in SDKSettings.secondColor. It then forwards their clicks to those listeners with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. The dialog and buttons live in static fields, so each Create
 * replaces the instance that dialogDismiss acts on.
 */
package com.quavedor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;

public class ExitGameDialog extends Dialog {

	/**
	 * These are static, so all builders share them and every Create overwrites them.
	 */
	private static Button confirmButton;
	private static Button cancelButton;
	private static ExitGameDialog dialogInstance;

	public ExitGameDialog(Context context, int theme){

		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;

		public Builder(Context context) {

			this.context = context;
		}

		/**
		 * 创建退出游戏Dialog
		 */
		public ExitGameDialog Create() {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			dialogInstance = new ExitGameDialog(context,
					ResourceUtil.getStyleId(context, "quavedor_dialog"));

			View layout = inflater.inflate(ResourceUtil.getLayoutId(context,"quavedor_exit_game_dialog"), null);
			/// add content layout.
			dialogInstance.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// / 设置图片
			LayoutVisibility.isShowLogo(dialogInstance, context);

			// One drawable with a 20px corner radius serves as the background of both buttons.
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setCornerRadius(20);
			gradientDrawable.setColor(Color.parseColor(SDKSettings.secondColor));

			confirmButton = (Button) dialogInstance.findViewById(ResourceUtil.getId(context,"find_pwd_confirm_btn"));
			confirmButton.setBackground(gradientDrawable);
			cancelButton = (Button) dialogInstance.findViewById(ResourceUtil.getId(context,"find_pwd_cancel_btn"));
			cancelButton.setBackground(gradientDrawable);

			if (confirmButton != null) {
				// The click handlers call the listeners directly, so setPositiveButton and
				// setnegativeButton must be called before either button is pressed.
				confirmButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveListener.onClick(dialogInstance,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}

			if (cancelButton != null) {
				cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						negativeListener.onClick(dialogInstance,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}

			return dialogInstance;
		}

		public void dialogDismiss(){

			// Dismisses the most recently created dialog, so Create must have run first.
			dialogInstance.dismiss();
		}

		public Builder setPositiveButton(OnClickListener listener) {

			this.positiveListener = listener;
			return this;
		}

		public Builder setnegativeButton(OnClickListener listener) {

			this.negativeListener = listener;
			return this;
		}
	}
}
