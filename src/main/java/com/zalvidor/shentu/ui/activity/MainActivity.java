/*
 * Shows the server-list screen and is the activity DownloadManager reports to. DownloadManager
 * posts progress, failure and start-game calls to the main thread. Progress appears in a download
 * dialog that cannot be cancelled. That dialog is created once and reused, and progress updates
 * that arrive before it exists are ignored. On success the activity starts AppActivity and
 * finishes itself. On failure it shows the server list again with an alert.
 */
package com.zalvidor.shentu.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList4;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.ToastUtil;
import com.zalvidor.shentu.util.UIUtil;

/**
 * The launcher: the server-list screen; "start game" downloads the game library and opens
 * AppActivity.
 */
public class MainActivity extends Activity {
	private LayoutSingleServerList4 layoutServerList;
	private ToastUtil toastUtil;
	private Dialog downloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Stores the longer side as width and the shorter as height whatever the current
		// orientation. Example: 1080×2340 in portrait gives 2340×1080. The dialogs size themselves
		// from these values.
		DeviceUtil.sPixelWidth = Math.max(dm.widthPixels, dm.heightPixels);
		DeviceUtil.sPixelHeight = Math.min(dm.widthPixels, dm.heightPixels);

		setContentView(UIUtil.getLayoutId(this, "st_activity_main"));
		// Must happen before any download starts, because DownloadManager calls back into the
		// activity it was given.
		DownloadManager.getInstance().setActivity(this);
		layoutServerList = findViewById(UIUtil.getViewId(this, "layoutSingleServerList4"));
		layoutServerList.setActivity(this);
		layoutServerList.updateUI();
	}

	public void showToast(String message) {
		if (toastUtil == null) {
			// Created on first use and then reused, so later messages replace the text on the same
			// toast.
			toastUtil = new ToastUtil(this);
		}
		toastUtil.setMessage(message);
		toastUtil.show();
	}

	public void showAlertDialog(Constants.AlertDialogType type, String message) {
		// Each call builds a new dialog, and its OK button only dismisses it.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(UIUtil.getLayoutId(this, "st_dialog_custom_alert"));
		TextView textMessage = dialog.findViewById(UIUtil.getViewId(this, "TextContent"));
		textMessage.setText(message);
		Button btnOk = dialog.findViewById(UIUtil.getViewId(this, "BtnOk"));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showDownloadResourceDialog() {
		if (downloadDialog == null) {
			downloadDialog = new Dialog(this);
			downloadDialog.setContentView(UIUtil.getLayoutId(this, "st_dialog_download"));
			// Not cancelable, so back presses and outside touches cannot hide progress while the
			// download thread is still running.
			downloadDialog.setCancelable(false);
		}
		downloadDialog.show();
	}

	public void updateDownloadResourceDialog(String title1, String label1, int progress1,
			String title2, String label2, int progress2) {
		if (downloadDialog == null) {
			return;
		}
		setRow(1, title1, label1, progress1);
		setRow(2, title2, label2, progress2);
	}

	/**
	 * row picks the views whose names end in 1 or 2. Example: row 2 with label "进度：" and progress
	 * 40 shows "进度：40%" and sets that bar to 40.
	 */
	private void setRow(int row, String title, String label, int progress) {
		TextView textTitle = downloadDialog.findViewById(UIUtil.getViewId(this, "TextTitle" + row));
		textTitle.setText(title);
		TextView textLabel = downloadDialog.findViewById(UIUtil.getViewId(this, "TextProcess" + row));
		textLabel.setText(label + progress + "%");
		ProgressBar bar = downloadDialog.findViewById(UIUtil.getViewId(this, "imageViewProgressBar" + row));
		bar.setProgress(progress);
	}

	public void hideLayout() {
		layoutServerList.setVisibility(View.INVISIBLE);
	}

	public void downloadFailed(String message) {
		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}
		// The server list comes back so the player can choose again or retry.
		layoutServerList.setVisibility(View.VISIBLE);
		showAlertDialog(Constants.AlertDialogType.NULL, message);
	}

	public void startGame() {
		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}
		startActivity(new Intent(this, AppActivity.class));
		// Finishing removes this screen from the back stack, so leaving the game does not return
		// to it.
		finish();
	}
}
