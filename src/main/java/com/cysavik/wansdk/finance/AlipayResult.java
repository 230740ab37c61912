/*
 * Copies the resultStatus, result and memo entries of a raw result map into fields; memo is stored
 * but has no getter.
 */
package com.cysavik.wansdk.finance;

import java.util.Map;

/**
 * 支付宝 payV2 的返回结果
 */
public class AlipayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, and any missing key also gives null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
