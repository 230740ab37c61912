/*
 * Wraps one custom-view Toast that is built once and then reused. The constructor inflates the
 * layout and keeps its TextMessage view, and each later call only changes that view or the Toast's
 * duration. The duration methods and the color and background setters return this, so a caller can
 * chain them and end with show(). cancel() hides that same Toast.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidor.shentu.yqwb.R;

public class ToastUtil {
	private Toast mToast;
	private TextView TextMessage;
	private Context mContext;
	 
	/**
	 * Creates the Toast with the application context, centers it with no x or y offset and finds
	 * TextMessage in the inflated layout, which the setters below write to.
	 */
	public ToastUtil(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.st_toast_view, null);
		mToast = new Toast(context.getApplicationContext());
		mToast.setView(layout);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		TextMessage = layout.findViewById(R.id.TextMessage);
	}
	
	/**
	 * Needs TextMessage to have been found in the layout, since it is used here without the null
	 * check the setters below apply.
	 */
	public void setMessage(String message) {
		TextMessage.setText(message);
	}
	
	/**
	 * Each of these three setters styles only the text view, not the Toast, and returns this for
	 * chaining. They do nothing if TextMessage was not found.
	 */
	public ToastUtil setMessageColor(int messageColor){
		if(TextMessage != null)
			TextMessage.setTextColor(messageColor);
		return this;
	}
	
	public ToastUtil setBackgroudColor(int backgroundColor){
		if(TextMessage != null)
			TextMessage.setBackgroundColor(backgroundColor);
		return this;
	}
	
	public ToastUtil setBackgroundImg(int backgroundImg){
		if(TextMessage != null)
			TextMessage.setBackgroundResource(backgroundImg);
		return this;
	}
	
	/**
	 * 短时间显示Toast
	 */
	public ToastUtil Short(String message) {
		// mToast is always set in the constructor, so with the code shown only the else branch
		// runs here. Its custom view has no text of the Toast's own, so the message goes to
		// TextMessage.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
		} else {
		    setMessage(message);
            mToast.setDuration(Toast.LENGTH_SHORT);	
		}
		return this;
	}
	/**
	 * 长时间显示Toast
	 */
	public ToastUtil Long(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
		} else {
			setMessage(message);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		return this;
	}
	
	/**
	 * 按指定时长显示
	 */
	public ToastUtil IndefiniteDuration(String message,int duration) {
		// duration goes to Toast.setDuration unchanged, so it takes the Toast LENGTH_SHORT or
		// LENGTH_LONG constants rather than a time in milliseconds.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, message, duration);
		} else {
			setMessage(message);
			mToast.setDuration(duration);
		}
		return this;
	}
	
	/**
	 * 显示Toast
	 */
	public ToastUtil show(){ 
		// Shows the message and duration set by the last Short, Long or IndefiniteDuration call.
		// Called before any of them, it shows whatever the text view already holds.
		mToast.show();
		return this;
	}
	
	/**
	 * 获得toast实例
	 */
	public Toast getToast(){
		return mToast;
	}
	/**
	 * 取消Toast显示
	 */
	public void cancel(){
		mToast.cancel();
	}
	
}
