/*
 * Callbacks FloatWindowImpl fires when the overlay moves, shows, hides, is removed or slides to an
 * edge.
 */
package com.cysavik.wansdk.floatwindow;

/**
 * 悬浮控件状态变化回调接口
 */

public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
