/*
 * Resolves resources by name and applies raw-resource bitmaps as view backgrounds. The get...Id
 * methods look a name up in one resource type of this package and give 0 when the context is null
 * or nothing matches. getString builds on getStringId. The three background setters all decode
 * through getBitMap, set the result and then ask for a garbage collection.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class UIUtil {
	
	public static int getLayoutId(Context context, String name) {
		return context != null ? context.getResources().getIdentifier(name, "layout", context.getPackageName()) : 0;
	}
	
	public static int getViewId(Context context,String name){
		return context != null ? context.getResources().getIdentifier(name, "id", context.getPackageName()) : 0;
	}
	
	public static int getDrawableId(Context context, String name){
		return context != null ? context.getResources().getIdentifier(name, "drawable", context.getPackageName()) : 0;
	}
	
	public static int getStringId(Context context, String name){
		return context != null ? context.getResources().getIdentifier(name, "string", context.getPackageName()) : 0;
	}
	
	public static int getColorId(Context context, String name){
		return context != null ? context.getResources().getIdentifier(name, "color", context.getPackageName()) : 0;
	}
	
	public static int getStyleId(Context context, String name){
		return context != null ? context.getResources().getIdentifier(name, "style", context.getPackageName()) : 0;
	}
	
	/**
	 * Decodes at ARGB_4444, two bytes per pixel instead of four, so a 100 by 100 image takes
	 * 20,000 bytes rather than 40,000. The stream is closed by try-with-resources, and a read
	 * error is only printed.
	 */
	public static BitmapDrawable getBitMap(Context context,int imageID){
		BitmapDrawable drawable = null;
		if(context != null){
			BitmapFactory.Options opt = new BitmapFactory.Options(); 
	        opt.inPreferredConfig = Bitmap.Config.ARGB_4444; 
	        opt.inPurgeable = true; 
	        opt.inInputShareable = true; 
	        Bitmap bm = null;
	        try (InputStream is = context.getResources().openRawResource(imageID)) {
	            bm = BitmapFactory.decodeStream(is,null, opt);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        // The drawable is built even when decoding gave null, so the result is null only for a
	        // null context, and the callers' null checks catch just that case.
	        drawable =  new BitmapDrawable(context.getResources(),bm);
		}
	    return drawable;
	}
	
	public static String getString(Context context,String key){
		String string="";
		if(context != null){
			int stringID=UIUtil.getStringId(context,key);
			// An unknown key resolves to id 0, which getString rejects with
			// Resources.NotFoundException. Only a null context yields the empty string.
			string=context.getResources().getString(stringID);
		}
		return string;
	}
	
	public static void setImageViewBackground(Context context,ImageView iv,int imageId){
		if(context != null && iv != null){
			BitmapDrawable bd=UIUtil.getBitMap(context, imageId);
			if(bd != null){
				iv.setBackground(bd);
				// Clearing the image resource leaves only the new background visible in the view.
				iv.setImageResource(0);
				// System.gc only asks the runtime for a collection. It neither waits for one nor
				// guarantees that one runs.
				System.gc();
			}
		}
	}
	
	public static void setBtnBackground(Context context, Button btn, int imageID) {
		if (context != null && btn != null) {
			BitmapDrawable bd = UIUtil.getBitMap(context, imageID);
			if (bd != null) {
				btn.setBackground(bd);
				System.gc();
			}
		}
	}
	
	public static void setRelativeLayoutBackgroud(Context context, RelativeLayout layout, int imageID) {
		if (context != null && layout != null) {
			BitmapDrawable bd = UIUtil.getBitMap(context, imageID);
			if (bd != null) {
				layout.setBackground(bd);
                System.gc();
			}
		}
	}
}
