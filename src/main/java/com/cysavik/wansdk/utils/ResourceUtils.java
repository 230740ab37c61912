/*
 * Looks up resource ids by name in the calling context's own package, with one method per resource
 * type, so code can find its layouts, views and other resources without compiled R constants. Each
 * lookup goes through Resources.getIdentifier, which returns 0 when no resource of that type and
 * name exists.
 */
package com.cysavik.wansdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 查找资源工具类
 */
public class ResourceUtils {

    /**
     * Example: getLayoutId(ctx, "main") searches type "layout" in ctx's package; callers should
     * treat a result of 0 as not found.
     */
    public static int getLayoutId(Context mContext, String key) throws IllegalArgumentException {
        return mContext.getResources().getIdentifier(key, "layout", mContext.getPackageName());
    }

    public static int getId(Context mContext, String key) throws IllegalArgumentException {
        return mContext.getResources().getIdentifier(key, "id", mContext.getPackageName());
    }

    public static int getDrawableId(Context mContext, String key) throws IllegalArgumentException {
        return mContext.getResources().getIdentifier(key, "drawable", mContext.getPackageName());
    }

    public static int getStyleId(Context mContext, String key) throws IllegalArgumentException {
        return mContext.getResources().getIdentifier(key, "style", mContext.getPackageName());
    }

    public static int getStyleableId(Context mContext, String key) throws IllegalArgumentException {
        return mContext.getResources().getIdentifier(key, "styleable", mContext.getPackageName());
    }

    public static int getStringId(Context mContext, String key) throws IllegalArgumentException {
        return mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
    }

    public static int getColorId(Context mContext, String key) throws IllegalArgumentException {
        return mContext.getResources().getIdentifier(key, "color", mContext.getPackageName());
    }

    public static int getDimenId(Context mContext, String key) throws IllegalArgumentException {
        return mContext.getResources().getIdentifier(key, "dimen", mContext.getPackageName());
    }

    public static int getAnimId(Context mContext, String key) {
        return mContext.getResources().getIdentifier(key,
                "anim", mContext.getPackageName());
    }

    /**
     * The id comes from getId, and the view is cast to whatever T the caller expects, so a
     * mismatched type fails with ClassCastException at the call site.
     */
    public static <T extends View> T findView(Activity activity, String key) {
        return activity.findViewById(getId(activity, key));
    }

}
