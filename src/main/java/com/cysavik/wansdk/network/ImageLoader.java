/*
 * Loads a URL into an ImageView through Picasso and does nothing for a null or empty URL. The
 * short form delegates with a default placeholder name, which ResourceUtils turns into a drawable
 * id on each call. The third form shows no placeholder while loading.
 */
package com.cysavik.wansdk.network;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.cysavik.wansdk.utils.ResourceUtils;

public class ImageLoader {

    public static void load(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        load(context, url, imageView, "wan_icon_image_placeholder");
    }

    public static void load(Context context, String url, ImageView imageView, String placeholder) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(context)
                .load(url)
                .placeholder(ResourceUtils.getDrawableId(context, placeholder))
                .into(imageView);
    }

    /**
     * An empty URL is skipped here too, as in the other two overloads.
     */
    public static void loadWithoutPlaceholder(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(context).load(url).into(imageView);
    }
}
