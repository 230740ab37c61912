package com.cysavik.wansdk.floatwindow;

/**
 * 屏幕的两个维度（宽和高）
 */

public class Screen {

    /**
     * 宽度
     */
    public static final int width = 0;

    /**
     * 高度
     */
    public static final int height = 1;
}
