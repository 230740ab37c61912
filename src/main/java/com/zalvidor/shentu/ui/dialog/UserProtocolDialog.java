/*
 * Shows the user agreement, rendered from an HTML string resource. The accept button stores
 * acceptance through SharedPreference and then dismisses. The close button only dismisses and
 * leaves the stored flag as it was.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.UIUtil;

public class UserProtocolDialog extends Dialog {

	public UserProtocolDialog(final Context context) {
		super(context);
		setContentView(UIUtil.getLayoutId(context, "st_dialog_userprotocol"));
		TextView textProtocol = findViewById(UIUtil.getViewId(context, "TextUserAgreement"));
		textProtocol.setText(Html.fromHtml(UIUtil.getString(context, "user_protocol")));
		Button btnAccept = findViewById(UIUtil.getViewId(context, "BtnAcceptUserProtocol"));
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before dismiss, so it already reads true when the dialog
				// closes.
				SharedPreference.getInstance().setAccptUserProtocol(context, true);
				dismiss();
			}
		});
		Button btnClose = findViewById(UIUtil.getViewId(context, "BtnCloseProtocol"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setDialogWindowAttr() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Takes four fifths of each stored screen side. Example: the default 1280×720 gives
		// 1024×576.
		lp.width = DeviceUtil.sPixelWidth * 4 / 5;
		lp.height = DeviceUtil.sPixelHeight * 4 / 5;
		getWindow().setAttributes(lp);
	}
}
