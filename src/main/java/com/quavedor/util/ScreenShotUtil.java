package com.quavedor.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截取对话框画面保存为图片（注册成功后保存账号密码）
 */
public class ScreenShotUtil {
    public static boolean shotByDialog(Context context, Dialog dialog) {
        View view = dialog.getWindow().getDecorView();
        // A dialog not yet laid out has zero size, and createBitmap would throw.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The timestamp in the name keeps earlier shots from being overwritten.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "account_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is ignored for lossless PNG; the result is whether compress succeeded.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            SHLog.e("shotByDialog: " + e.getMessage());
            return false;
        }
    }
}
