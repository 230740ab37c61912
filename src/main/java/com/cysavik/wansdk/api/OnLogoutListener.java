/*
 * Logout result callback; WanApi.logout calls onLogoutSuccess right after logging out.
 */
package com.cysavik.wansdk.api;

/**
 * 注销监听
 */

public interface OnLogoutListener {
    void onLogoutSuccess();

    void onLogoutFailure(Throwable exr);
}
