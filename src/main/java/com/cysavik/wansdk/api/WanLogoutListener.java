/*
 * Callback the game passes to init, kept in WanApi.wanLogoutListener.
 */
package com.cysavik.wansdk.api;

/**
 * 注销时回调游戏
 */

public interface WanLogoutListener {
    boolean logoutGame();
}
