/*
 * Login result callback; WanApi.login keeps the latest one in a public static field.
 */
package com.cysavik.wansdk.api;

/**
 * 登录监听
 */

public interface OnLoginListener {
    void onLoginSuccess(Player player);

    void onLoginFailure(Throwable exr);
}
