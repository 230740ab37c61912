/*
 * A TextView that keeps its text on one line, scrolling it as a marquee when enabled and ending it
 * with an ellipsis when disabled.
 */
package com.zalvidor.shentu.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
	private boolean marqueeEnable = false;

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMarqueeEnable(boolean enable) {
		marqueeEnable = enable;
		setSingleLine(true);
		setEllipsize(enable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
		// -1 repeats the scrolling without limit.
		setMarqueeRepeatLimit(-1);
		setSelected(enable);
	}

	@Override
	public boolean isFocused() {
		// Reports focus while the marquee is enabled, so scrolling keeps going even when another
		// view holds focus.
		return marqueeEnable || super.isFocused();
	}
}
