/*
 * Adds the builder's view to the system WindowManager as a non-focusable, translucent overlay
 * placed from the top-left with the builder's size and offsets, then shows, hides, drags and
 * animates it. show() does nothing until setCanShow(true) has been called. The first show checks
 * overlay permission: without it, the settings screen opens once and onFail is reported; with it,
 * the view is added and onSuccess is reported. Visibility changes go through setShow, which fires
 * onShow or onHide only on a real change. Unless the move type is MoveType.fixed, a drag moves the
 * window and releasing it slides the window to the nearer side edge, with mParams as the single
 * position state.
 */
package com.cysavik.wansdk.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * 悬浮窗：通过应用的 WindowManager 以悬浮层方式添加控件
 */

public class FloatWindowImpl {
    private final FloatWindow.Builder mBuilder;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    boolean isAdded;
    private boolean isShow;
    private boolean canShow;
    private boolean permissionAsked;
    private ValueAnimator mAnimator;

    FloatWindowImpl(FloatWindow.Builder builder) {
        mBuilder = builder;
        mWindowManager = (WindowManager) builder.mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_PHONE.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the app's window underneath, while
        // touches on the view still arrive.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        // With START|TOP gravity, x and y count from the screen's top-left corner, which is what
        // slideToEdge assumes when it targets 0 or screenWidth - viewWidth.
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.width = builder.mWidth;
        mParams.height = builder.mHeight;
        mParams.x = builder.xOffset;
        mParams.y = builder.yOffset;
        // Fixed windows get no touch listener, so they never move or animate.
        if (builder.mMoveType != MoveType.fixed) {
            initTouchEvent();
        }
    }

    public void show() {
        // canShow starts false, so setCanShow(true) must come before show() has any effect.
        if (!canShow) {
            return;
        }
        if (!isAdded) {
            Context context = mBuilder.mApplicationContext;
            // Before Android M overlay permission is granted at install, so the check is skipped
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                // The settings screen opens only the first time; later calls without permission
                // just report failure again.
                if (!permissionAsked) {
                    permissionAsked = true;
                    LogUtil.e("no overlay permission, asking");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    // NEW_TASK is required because the stored context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // The listeners are called without null checks, so the builder needs
                // setPermissionListener before show and setViewStateListener before show or
                // dismiss.
                mBuilder.mPermissionListener.onFail();
                return;
            }
            // The view is added once; later calls only change its visibility.
            mWindowManager.addView(mBuilder.mView, mParams);
            isAdded = true;
            mBuilder.mPermissionListener.onSuccess();
        }
        setShow(true);
    }

    public void hide() {
        setShow(false);
    }

    /**
     * Turning canShow off hides the view at once, but turning it on does not show it; show() must
     * still be called.
     */
    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
        if (!canShow) {
            hide();
        }
    }

    void dismiss() {
        // Stops a running slide so that its frame updates do not call updateViewLayout on a view
        // that has been removed.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mWindowManager.removeView(mBuilder.mView);
        // With isAdded false again, a later show() adds the view anew.
        isAdded = false;
        mBuilder.mViewStateListener.onDismiss();
    }

    private void setShow(boolean show) {
        // Repeated calls with the same value are ignored, so the listener hears each change only
        // once.
        if (isShow == show) {
            return;
        }
        isShow = show;
        // INVISIBLE keeps the window attached and keeps its layout size while it is hidden.
        mBuilder.mView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
            mBuilder.mViewStateListener.onShow();
        } else {
            mBuilder.mViewStateListener.onHide();
        }
    }

    private void updateXY(int x, int y) {
        // Every position change, whether from a drag or the animation, goes through here, so the
        // listener always receives the new x and y.
        mParams.x = x;
        mParams.y = y;
        mWindowManager.updateViewLayout(mBuilder.mView, mParams);
        mBuilder.mViewStateListener.onPositionUpdate(x, y);
    }

    private void initTouchEvent() {
        // touchSlop is the platform's distance a finger may drift before a touch counts as a drag.
        final int touchSlop = ViewConfiguration.get(mBuilder.mApplicationContext).getScaledTouchSlop();
        mBuilder.mView.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int startX, startY;
            boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        moved = false;
                        // Touching during a slide stops it, and the drag then starts from wherever
                        // the animation left mParams.
                        if (mAnimator != null) {
                            mAnimator.cancel();
                        }
                        startX = mParams.x;
                        startY = mParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Until the finger has moved touchSlop or more on either axis, jitter is
                        // ignored so that a tap stays a tap; once moved is set, every move is
                        // applied.
                        if (!moved && Math.abs(event.getRawX() - downX) < touchSlop
                                && Math.abs(event.getRawY() - downY) < touchSlop) {
                            break;
                        }
                        moved = true;
                        // The new position is the start position plus the finger's raw
                        // displacement: a start x of 100, a down at raw 300 and the finger now at
                        // raw 350 give x 150.
                        updateXY(startX + (int) (event.getRawX() - downX), startY + (int) (event.getRawY() - downY));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (moved) {
                            // Clears the pressed state the view took on touch down, so it does not
                            // stay highlighted after a drag, then snaps the window to an edge.
                            v.setPressed(false);
                            slideToEdge(v.getWidth());
                        }
                        break;
                }
                // Returning false for plain taps leaves them to the view's own click handling;
                // once the view has been dragged, the events are consumed.
                return moved;
            }
        });
    }

    /**
     * 松开后滑到较近的屏幕左右边缘
     */
    private void slideToEdge(int viewWidth) {
        int screenWidth = FloatWindow.getScreenSize(mBuilder.mApplicationContext, Screen.width);
        // The view's centre picks the edge. On a 1080 px screen with a 100 px view, x 400 gives
        // centre 450 < 540, so endX is 0; x 500 gives 550, so endX is 980.
        int endX = mParams.x + viewWidth / 2 < screenWidth / 2 ? 0 : screenWidth - viewWidth;
        // mAnimator is kept so that a new touch or dismiss can cancel the slide.
        mAnimator = ValueAnimator.ofInt(mParams.x, endX).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateXY((int) animation.getAnimatedValue(), mParams.y);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBuilder.mViewStateListener.onMoveAnimEnd();
            }
        });
        // onMoveAnimStart fires before the slide starts, and onMoveAnimEnd also runs after a
        // cancel, because ValueAnimator calls onAnimationEnd when cancelled.
        mBuilder.mViewStateListener.onMoveAnimStart();
        mAnimator.start();
    }
}
