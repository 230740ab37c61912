/*
 * One no-argument callback, onResumed, for implementers to receive.
 */
package com.cysavik.wansdk.floatwindow;

interface ResumedListener {
    void onResumed();
}
