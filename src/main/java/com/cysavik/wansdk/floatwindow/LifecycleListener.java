/*
 * Three no-argument callbacks: back to desktop, hide and show.
 */
package com.cysavik.wansdk.floatwindow;

interface LifecycleListener {
    void onBackToDesktop();

    void onHide();

    void onShow();
}
