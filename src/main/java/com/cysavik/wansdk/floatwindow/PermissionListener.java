package com.cysavik.wansdk.floatwindow;

/**
 * 权限监听回调接口
 */

public interface PermissionListener {
    /**
     * 成功回调
     */
    void onSuccess();

    /**
     * 失败回调
     */
    void onFail();
}
