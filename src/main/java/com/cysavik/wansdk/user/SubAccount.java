/*
 * Builds a sub-account from a reply map through MapValueHelper, reading uid, title and remark as
 * strings, status as an int and amount as a BigDecimal. It also formats the status and the total
 * recharge for display.
 */
package com.cysavik.wansdk.user;

import com.cysavik.wansdk.utils.MapValueHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 小号
 */
public class SubAccount {
    private String uid;
    private String title;
    private String remark;
    private int status;
    private BigDecimal amount;

    public static SubAccount create(Map<String, Object> map) {
        // A null map is replaced by an empty one, so every field then comes from whatever
        // MapValueHelper returns for a missing key.
        MapValueHelper helper = new MapValueHelper(map == null ? new HashMap<String, Object>() : map);
        SubAccount subAccount = new SubAccount();
        subAccount.uid = helper.getString("uid");
        subAccount.title = helper.getString("title");
        subAccount.remark = helper.getString("remark");
        subAccount.status = helper.getInt("status");
        subAccount.amount = helper.getBigDecimal("amount");
        return subAccount;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Changes the status locally, and getStatusTitle reflects the change.
        this.status = status;
    }

    public String getStatusTitle() {
        // Only status 1 reads as normal; 0, 2 or any other value reads as unavailable.
        return status == 1 ? "正常" : "不可用";
    }

    public String getAmountTitle() {
        // stripTrailingZeros plus toPlainString drops needless decimals without scientific
        // notation: 100.50 shows 100.5, and 100.00 shows 100 rather than 1E+2.
        return "累计充值：" + amount.stripTrailingZeros().toPlainString() + "元";
    }
}
