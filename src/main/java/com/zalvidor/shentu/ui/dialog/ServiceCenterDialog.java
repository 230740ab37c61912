/*
 * A contact dialog that fills three text views from the service_qq, service_wx and service_website
 * string resources, each after a fixed label. Its close button dismisses it.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.UIUtil;

public class ServiceCenterDialog extends Dialog {

	public ServiceCenterDialog(Context context) {
		super(context);
		setContentView(UIUtil.getLayoutId(context, "st_dialog_service_center"));
		TextView textQQ = findViewById(UIUtil.getViewId(context, "TextQQ"));
		textQQ.setText("客服QQ：" + UIUtil.getString(context, "service_qq"));
		TextView textWX = findViewById(UIUtil.getViewId(context, "TextWechat"));
		textWX.setText("客服微信：" + UIUtil.getString(context, "service_wx"));
		TextView textWebsite = findViewById(UIUtil.getViewId(context, "TextWebsite"));
		textWebsite.setText("官方网站：" + UIUtil.getString(context, "service_website"));
		Button btnClose = findViewById(UIUtil.getViewId(context, "BtnCloseContactUs"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setDialogWindowAttr() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is two thirds of the stored long screen side. Example: 1920 gives 1280, and the
		// default 1280 gives 853 after integer division. Height follows the content.
		lp.width = DeviceUtil.sPixelWidth * 2 / 3;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
	}
}
