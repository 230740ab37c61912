/*
 * Builds a username from the current clock time plus three random digits.
 */
package com.cysavik.wansdk.utils;

/**
 * 随机生成用户名
 */
public class UniqueIdBox {

    public static String pickUsername() {
        StringBuilder userName = new StringBuilder();
        long current = System.currentTimeMillis();
        userName.append(String.valueOf(current));
        //去掉时间戳的前4位和后3位
        String cur = userName.substring(4, (userName.length() - 3));
        // 固定前缀
        userName.delete(0, userName.length());
        userName.append("yqwb").append(cur);
        userName.append(StringUtils.randomNum(3));
        return userName.toString();
    }
}
