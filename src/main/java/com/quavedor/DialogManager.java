package com.quavedor;

import android.content.Context;
import android.os.Bundle;

import com.quavedor.base.DialogView;
import com.quavedor.util.SHLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * 弹窗管理：按类打开BaseDialogView（其构造即显示），并记录当前打开的弹窗
 */
public class DialogManager {
    private static DialogManager instance;

    private final List<DialogView> dialogViews = new ArrayList<>();

    /**
     * Synchronized so that concurrent first calls still create only one manager.
     */
    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void pushOneDialogView(DialogView dialogView) {
        dialogViews.add(dialogView);
    }

    public void popOneDialogView(DialogView dialogView) {
        // Removal uses equals; popping a dialog that was never pushed does nothing.
        dialogViews.remove(dialogView);
    }

    /** 通过(Context)构造打开弹窗，返回该弹窗 */
    public <T> T startDialogView(Context context, Class<T> cls) {
        // The class needs a public (Context) constructor. Otherwise newDialogView throws
        // IllegalArgumentException naming the class.
        return cls.cast(newDialogView(cls, new Class<?>[]{Context.class}, context));
    }

    /** 通过(Context, Bundle)构造打开弹窗 */
    public void startDialogView(Context context, Class<?> cls, Bundle bundle) {
        newDialogView(cls, new Class<?>[]{Context.class, Bundle.class}, context, bundle);
    }

    /**
     * H5按名称打开弹窗：名称为类名，或如"qs921.quavedor.login.LoginView"，
     * 即com.quavedor.login.LoginDialog
     */
    public void startDialogViewWithViewName(Context context, String viewName) {
        // Only a leading "qs921." and a trailing "View" are replaced.
        // "qs921.quavedor.login.LoginView" becomes "com.quavedor.login.LoginDialog".
        String className = viewName.replaceFirst("^qs921\\.", "com.").replaceFirst("View$", "Dialog");
        try {
            startDialogView(context, Class.forName(className));
        } catch (ClassNotFoundException e) {
            // Only an unknown class is logged and ignored. Constructor failures still throw.
            SHLog.e("startDialogViewWithViewName: no dialog for " + viewName);
        }
    }

    private Object newDialogView(Class<?> cls, Class<?>[] types, Object... args) {
        try {
            return cls.getConstructor(types).newInstance(args);
        } catch (InvocationTargetException e) {
            // Rethrows the constructor's own exception as the cause, instead of the reflection
            // wrapper.
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
    }
}
