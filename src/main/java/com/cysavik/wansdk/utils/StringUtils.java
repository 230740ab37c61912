/*
 * Small string helpers: a blank check, random digit strings, masking of names, phone numbers and
 * ID numbers with '*', and display of integer amounts stored in tenths or hundredths.
 */
package com.cysavik.wansdk.utils;

import java.text.DecimalFormat;

public class StringUtils {

    public static boolean isEmpty(String str) {
        // Null, empty and whitespace-only strings all count as empty.
        return str == null || str.length() == 0 || str.trim().length() == 0;
    }

    /**
     * 随机生成指定长度数字字符串
     */
    public static String randomNum(int length) {
        String chars = "0123456789";
        char[] ranChars = new char[length];

        for (int i = 0; i < ranChars.length; i++) {
            // Math.random() is below 1, so the index falls in 0 to 9.
            int random = (int) (Math.random() * 10);
            ranChars[i] = chars.charAt(random);
        }
        return String.valueOf(ranChars);
    }

    /**
     * 姓名加 *
     */
    public static String asteriskName(String val) {
        if (!isEmpty(val)) {

            char[] nameChar = val.toCharArray();
            // A one-character name is returned unchanged.
            if (val.length() == 1) {
                val = String.valueOf(nameChar);
            } else {
                for (int i = 1; i < val.length(); i++) {
                    // Keeps the first character, and also the last when the name has three or
                    // more: "AB" gives "A*", "ABC" gives "A*C", "ABCD" gives "A**D".
                    if (i > 1 && i == (val.length() - 1)) {
                    } else {
                        nameChar[i] = '*';
                    }
                }
                val = String.valueOf(nameChar);
            }
        }
        return val;
    }

    /**
     * 手机号加 *
     */
    public static String asteriskMobile(String val) {
        if (!isEmpty(val)) {
            char[] nameChar = val.toCharArray();
            // Keeps the first three and last two characters, e.g. "12345678901" becomes
            // "123******01"; strings of five characters or fewer are left as they are.
            for (int i = 3; i < val.length() - 2; i++) {
                nameChar[i] = '*';
            }
            val = String.valueOf(nameChar);
        }
        return val;
    }

    /**
     * 身份证号加 *
     */
    public static String asteriskIDNumber(String val) {
        if (!isEmpty(val)) {
            char[] nameChar = val.toCharArray();
            // Keeps the first four and last two characters; strings of six characters or fewer are
            // left unchanged.
            for (int i = 4; i < val.length() - 2; i++) {
                nameChar[i] = '*';
            }
            val = String.valueOf(nameChar);
        }
        return val;
    }

    public static String numberStr10(long number) {
        DecimalFormat numberFormat = new DecimalFormat("0.0"); //保留1位小数
        // Value is in tenths: 125 becomes "12.5".
        return numberFormat.format((float) number / 10);
    }

    public static String numberStr100(long number) {
        DecimalFormat numberFormat = new DecimalFormat("0.00"); //保留2位小数
        // Value is in hundredths: 1999 becomes "19.99".
        return numberFormat.format((float) number / 100);
    }

    public static String numberStr100a(long number) {
        DecimalFormat numberFormat = new DecimalFormat("0"); //只保留整数
        // DecimalFormat rounds half-even by default, so 150 gives "2" and 250 also gives "2".
        return numberFormat.format((float) number / 100);
    }
}
