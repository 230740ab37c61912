/*
 * Payment result callback; the failure call may pass a null PayResult, as WanApi.pay does.
 */
package com.cysavik.wansdk.api;

/**
 * 支付监听
 */

public interface OnPayListener {
    void onPaySuccess(PayResult payResult);

    void onPayCancel();

    void onPayFailure(PayResult payResult, Throwable exr);
}
