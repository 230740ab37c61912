/*
 * Shared codes for auto-login state, login type and payment method names.
 */
package com.cysavik.wansdk.base;

public class Constants {
    public static final int AUTO_LOGIN_STATUS_DEFAULT = 0;
    public static final int AUTO_LOGIN_STATUS_FALSE = 1;
    public static final int AUTO_LOGIN_STATUS_TRUE = 2;

    /**
     * Indexed by pay_type: FinanceManager sends 1 for wan coin payments and 2 for wan card
     * payments, which match entries 1 and 2.
     */
    public static final String[] PAY_METHODS = {"","玩币","玩币卡","Apple Pay","支付宝","微信"};

    public static final int LOGIN_TYPE_NORMAL = 1000;
    public static final int LOGIN_TYPE_TOURIST = 1001;
    public static final int LOGIN_TYPE_AUTO = 1002;
}
