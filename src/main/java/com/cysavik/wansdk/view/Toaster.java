/*
 * Shows a short toast, with empty text when the message is null.
 */
package com.cysavik.wansdk.view;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static void show(Context context, String message) {
        Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT).show();
    }
}
