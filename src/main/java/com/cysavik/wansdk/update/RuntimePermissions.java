/*
 * Wraps Android runtime permissions: add() collects only the permissions not yet granted,
 * request() asks for all of them in one system dialog, and the static verifyPermissions checks the
 * grant results that come back in the activity's permission callback.
 */
package com.cysavik.wansdk.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

/**
 * 该类对Android6.0的动态申请权限进行了封装
 */

public class RuntimePermissions {
    /**
     * Holds only permissions that were not granted when added. It is never cleared, so a reused
     * instance asks again for earlier entries, and adding the same permission twice lists it
     * twice.
     */
    private ArrayList<String> list = new ArrayList<>(3);
    private Context context;
    public static final int REQUEST_DEFAULT = 0x01;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0x02;
    public static final int READ_EXTERNAL_STORAGE = 0x03;
    public static final int REQUEST_READ_PHONE_STATE = 0X04;

    public RuntimePermissions(Context context) {
        this.context = context;
    }

    public boolean check(String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public RuntimePermissions add(String permission) {
        if (!check(permission)) {
            list.add(permission);
        }
        return this;
    }

    /**
     * Returns false and shows no dialog when nothing is pending. True means the answer arrives
     * later through the activity's result callback with this requestCode.
     */
    public boolean request(Activity activity, int requestCode) {
        boolean requestPermission = true;

        if (list.size() == 0) {
            requestPermission = false;
        } else {
            String[] permissions = new String[list.size()];
            permissions = list.toArray(permissions);

            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        return requestPermission;
    }

    private static boolean requestPermissionsResult(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result array, such as one from a cancelled request, counts as denied; otherwise
        // every entry must be granted.
        if (grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
