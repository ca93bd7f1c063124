/*
 * Builds an exit-confirmation dialog from style and layout resources looked up by name through
 * ResourceUtil, and connects its two buttons to listeners the caller supplies. A caller sets the
 * listeners on Builder, calls Create, and shows the dialog it returns. The exit button reports
 * BUTTON_POSITIVE and the continue button reports BUTTON_NEGATIVE. The built dialog and both
 * buttons are kept in static fields that every Builder shares, so dialogDismiss acts on whatever
 * dialog the latest Create call produced.
 */
package com.dornebex.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavedor.util.ResourceUtil;

public class CustomExitGameDialog extends Dialog {
    private static CustomExitGameDialog dialog;
    private static Button bt_goon_game;
    private static Button bt_exit_game;

    public CustomExitGameDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setnegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Dismisses the dialog held in the static field, so it has to follow a Create call.
         */
        public void dialogDismiss() {
            dialog.dismiss();
        }

        public CustomExitGameDialog Create() {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new CustomExitGameDialog(context, ResourceUtil.getStyleId(context, "sh_dialog"));
            View layout = layoutInflater.inflate(ResourceUtil.getLayoutId(context, "sh_exit_game_dialog"), null);
            // The content has to be added before the findViewById calls below, because they search
            // only this dialog's own view tree.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            bt_exit_game = dialog.findViewById(ResourceUtil.getId(context, "find_pwd_confirm_btn"));
            bt_goon_game = dialog.findViewById(ResourceUtil.getId(context, "find_pwd_cancel_btn"));
            if (bt_exit_game != null) {
                bt_exit_game.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The listener field is read when the button is clicked, so a listener set
                        // on this Builder after Create still takes effect.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (bt_goon_game != null) {
                bt_goon_game.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            return dialog;
        }
    }
}
