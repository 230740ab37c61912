/*
 * Static entry point for one overlay window. with() returns a Builder that collects the view,
 * size, offsets, move type and listeners, and build() turns it into a FloatWindowImpl stored in a
 * static field. get() returns that field, and destroy() removes the view if it was added, then
 * clears the field. The field holds at most one window, so each build() replaces the stored
 * reference, and get() returns null before build() or after destroy().
 */
package com.cysavik.wansdk.floatwindow;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 悬浮窗入口：with(context) 构建，get() 取得，destroy() 销毁
 */

public class FloatWindow {
    private static FloatWindowImpl mFloatWindow;

    private FloatWindow() {
    }

    public static Builder with(Context applicationContext) {
        return new Builder(applicationContext);
    }

    public static FloatWindowImpl get() {
        return mFloatWindow;
    }

    public static void destroy() {
        // dismiss is only called when the view is attached, because WindowManager.removeView
        // throws for a view it does not hold.
        if (mFloatWindow != null && mFloatWindow.isAdded) {
            mFloatWindow.dismiss();
        }
        mFloatWindow = null;
    }

    static int getScreenSize(Context context, int screenType) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Any screenType other than Screen.width yields the height.
        return screenType == Screen.width ? dm.widthPixels : dm.heightPixels;
    }

    public static class Builder {
        Context mApplicationContext;
        View mView;
        int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        int xOffset;
        int yOffset;
        /**
         * Defaults give a wrap-content, draggable window at offset 0,0.
         */
        int mMoveType = MoveType.slide;
        ViewStateListener mViewStateListener;
        PermissionListener mPermissionListener;

        private Builder(Context applicationContext) {
            mApplicationContext = applicationContext;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setX(int x) {
            xOffset = x;
            return this;
        }

        /**
         * @param screenType Screen.width 或 Screen.height
         * @param ratio      占屏幕该维度的比例
         */
        public Builder setY(int screenType, float ratio) {
            // Example: a screen height of 1920 px and a ratio of 0.25 give yOffset 480. The size
            // is read when setY runs, not when the window is shown.
            yOffset = (int) (getScreenSize(mApplicationContext, screenType) * ratio);
            return this;
        }

        public Builder setMoveType(int moveType) {
            mMoveType = moveType;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            mViewStateListener = listener;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            mPermissionListener = listener;
            return this;
        }

        public void build() {
            mFloatWindow = new FloatWindowImpl(this);
        }
    }
}
