/*
 * Builds a modal tip dialog from the quavedor_bind_tip_dialog layout, whose confirm button
 * forwards taps to a listener the caller supplies. A caller creates a Builder, sets the listener
 * with setPositiveButton, then calls Create, which inflates the layout, hides the logo when
 * SDKSettings.isShowLogo is false, and wires the button. The dialog and its button are held in
 * static fields, so they are shared by every Builder, and dialogDismiss closes whichever dialog
 * Create built most recently.
 */
package com.quavedor.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavedor.LayoutVisibility;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.widget.QuavedorColorButton;

public class BindTipDialog extends Dialog{
        /**
         * Static, so each Create call overwrites the button reference left by the previous one.
         */
        private static QuavedorColorButton confirmButton;
        /**
         * Shared by every Builder; Create replaces it and dialogDismiss acts on it, so a later
         * Create redirects an earlier Builder's dismiss to the new dialog.
         */
        private static BindTipDialog dialog;

    public BindTipDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
            private Context context;
            private DialogInterface.OnClickListener positiveListener;

            public Builder(Context context) {
                this.context = context;
            }


            /**
             * Each call builds a fresh dialog and stores it in the static field; the layout is
             * added at wrap-content size in both directions.
             */
            public BindTipDialog Create() {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                dialog = new BindTipDialog(context,ResourceUtil.getStyleId(context, "quavedor_dialog"));
                View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "quavedor_bind_tip_dialog"), null);
                dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                confirmButton = (QuavedorColorButton) layout.findViewById(ResourceUtil.getId(context, "bind_confirm_btn"));
                ImageView iv_logo = (ImageView) layout.findViewById(ResourceUtil.getId(context, "iv_logo"));

                // The logo is made invisible rather than gone, so the space it takes in the layout
                // is kept.
                if (iv_logo != null) {
                    if (!SDKSettings.isShowLogo) {
                        iv_logo.setVisibility(View.INVISIBLE);
                    }
                }
                LayoutVisibility.isShowLogo(dialog,context);

                if (confirmButton != null) {
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setPositiveButton must be called before the button is tapped,
                            // because the listener is invoked here without a null check; it
                            // receives the dialog and BUTTON_POSITIVE.
                            positiveListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                return dialog;
            }

            /**
             * Requires an earlier Create call, since the static dialog is null until one has run.
             */
            public void dialogDismiss(){
                dialog.dismiss();
            }

            /**
             * Returns the builder, so it can be chained ahead of Create.
             */
            public BindTipDialog.Builder setPositiveButton(
                    DialogInterface.OnClickListener listener) {
                this.positiveListener = listener;
                return this;
            }
        }

}
