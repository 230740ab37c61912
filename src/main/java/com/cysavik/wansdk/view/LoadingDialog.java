/*
 * Keeps a single static, non-cancelable progress dialog. show() hides any previous dialog first,
 * and hide() dismisses it unless its Activity is finishing, then drops both references.
 */
package com.cysavik.wansdk.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    private static ProgressDialog dialog;
    /**
     * Context the dialog was created with, kept only to check whether its Activity is finishing.
     */
    private static Context context;

    public static void show(Context context) {
        hide();
        LoadingDialog.context = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hide() {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            dialog.dismiss();
        }
        dialog = null;
        context = null;
    }
}
