package com.cysavik.wansdk.floatwindow;

/**
 * 悬浮球当前移动状态
 */

public class MoveType {

    /**
     * 固定
     */
    static final int fixed = 0;

    /**
     * 松开滑动到边缘
     */
    public static final int slide = 3;

    /**
     * 松开快速回退
     */
    public static final int back = 4;

    /**
     * 随着手指的移动而移动
     */
    public static final int active = 2;

    /**
     * 悬浮球静止
     */
    public static final int inactive = 1;
}
