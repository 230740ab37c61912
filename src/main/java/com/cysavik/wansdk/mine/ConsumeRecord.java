/*
 * Parses one consumption record from a reply map through MapValueHelper. Time and amount become
 * longs and the names stay strings, while the pay type is kept as an index and turned into a
 * display name through Constants.PAY_METHODS.
 */
package com.cysavik.wansdk.mine;

import com.cysavik.wansdk.base.Constants;
import com.cysavik.wansdk.utils.MapValueHelper;

import java.util.Map;

/**
 * 消费记录
 */
public class ConsumeRecord {
    private long addTime;
    private long amount;
    private String gameName;
    private String productName;
    private int payType;

    public static ConsumeRecord create(Map<String, Object> map) {
        MapValueHelper helper = new MapValueHelper(map);
        ConsumeRecord record = new ConsumeRecord();
        record.addTime = helper.getBigDecimal("add_time").longValue();
        // longValue drops any fraction in the amount.
        record.amount = helper.getBigDecimal("amount").longValue();
        record.gameName = helper.getString("game_name");
        record.productName = helper.getString("product_name");
        record.payType = helper.getInt("pay_type");
        return record;
    }

    /**
     * @return 消费时间，秒
     */
    public long getAddTime() {
        return addTime;
    }

    public long getAmount() {
        return amount;
    }

    public String getGameName() {
        return gameName;
    }

    public String getProductName() {
        return productName;
    }

    public String getPayName() {
        // A negative or out-of-range payType, for example -1, returns an empty string instead of
        // indexing the array.
        return payType >= 0 && payType < Constants.PAY_METHODS.length ? Constants.PAY_METHODS[payType] : "";
    }
}
