/*
 * Mutable bean for the outcome of a payment: a success flag plus three string identifiers (uid,
 * orderId and outTradeNo), each set and read through plain accessors. Until set, the fields stay
 * false and null.
 */
package com.cysavik.wansdk.api;

public class PayResult {

    private boolean success;
    private String uid;
    private String orderId;
    private String outTradeNo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
