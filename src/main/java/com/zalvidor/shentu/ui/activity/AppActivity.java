/*
 * Hosts the Cocos2d-x game and picks and loads its native game library before the base activity
 * starts. onCreate first starts WanApi when a group app ID is set. It then chooses a library path
 * from SoInfo, or from TestSoInfo for servers whose client number is not "0", falling back to a
 * default copy under the writable path. It records the choice in Bugly crash data and loads the
 * FMOD, codec and game libraries. After super.onCreate it sets up immersive mode, FMOD,
 * PlatformSDK, a battery receiver and keep-screen-on, and the lifecycle methods forward to WanApi.
 */
package com.zalvidor.shentu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.misarel.everisk.core.RiskStubAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.api.WanLogoutListener;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.broadcastReceiver.BatteryReceiver;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.sdk.misarel.MisarelDelegate;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.yqwb.PlatformSDK;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.fmod.FMOD;

public class AppActivity extends Cocos2dxActivity {
	private static Handler sHandler;
	private BatteryReceiver batteryReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A null or empty group app ID skips WanApi.init entirely. The logout callback forwards to
		// PlatformSDK.yqwOnLogout(true) and reports true back to the SDK.
		if (GlobalStatus.sGroupAppID != null && !GlobalStatus.sGroupAppID.equals("")) {
			Tools.log("yqwb id = " + GlobalStatus.sGroupAppID);
			WanApi.init(this, GlobalStatus.sGroupAppID, new WanLogoutListener() {
				@Override
				public boolean logoutGame() {
					// 游戏登出处理
					Tools.log("logout game");
					PlatformSDK.yqwOnLogout(true);
					return true;
				}
			});
		} else {
			Tools.log("yqwb appID is null");
		}

		try {
			// Path, MD5 and CPU type start from SoInfo. A null or empty path is replaced by the
			// default armeabi-v7a copy under the writable path.
			String path = SoInfo.getInstance().getSoPath();
			String md5 = SoInfo.getInstance().getMD5();
			String cpuType = SoInfo.getInstance().getCpuType();
			if (path == null || path.equals("")) {
				path = MainApplication.getInstance().getWritablePath() + "/so/armeabi-v7a/libcocos2dcpp.so";
			}
			// 非正式服使用独立的libcocos2dcpp.so
			Server curServer = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
			// Example: a current server with client number "3" switches all three values to
			// TestSoInfo, while "0" or an unknown server ID keeps the SoInfo values.
			if (curServer != null && !curServer.getClientNo().equals("0")) {
				path = TestSoInfo.getInstance().getSoPath();
				md5 = TestSoInfo.getInstance().getMD5();
				cpuType = TestSoInfo.getInstance().getCpuType();
			}
			Tools.log("Start load network libcocos2dcpp.so");
			Tools.log("path = " + path);
			File f = new File(path);
			// A path that is a directory or does not exist falls back to the default writable
			// copy, even after a TestSoInfo path was chosen. The check below therefore reports
			// only whether that final path exists.
			if (f.isDirectory() || !f.exists()){
				path = MainApplication.getInstance().getWritablePath() + "/so/armeabi-v7a/libcocos2dcpp.so";
				f = new File(path);
			}
			Tools.log("path = " + path);
			// 判断so目录是否有这个文件
			if (f.exists()) {
				// Both branches attach the same type and MD5 to crash reports; only the soPath
				// text differs, recording whether the file was found.
				CrashReport.putUserData(getApplicationContext(), "soType", cpuType);
				CrashReport.putUserData(getApplicationContext(), "soMD5", md5);
				CrashReport.putUserData(getApplicationContext(), "soPath", "so exist " + path);
			} else {
				CrashReport.putUserData(getApplicationContext(), "soType", cpuType);
				CrashReport.putUserData(getApplicationContext(), "soMD5", md5);
				CrashReport.putUserData(getApplicationContext(), "soPath", "so not exist " + path);
			}
			// The three bundled libraries are loaded by name before the chosen game library is
			// loaded by absolute path.
			System.loadLibrary("fmod");
			System.loadLibrary("fmodstudio");
			System.loadLibrary("amr-codec");
			System.load(path);
		} catch (Exception e) {
			Tools.log("exception");

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Tools.log(sw.toString());
		}

		// This runs after native loading, so the base activity starts with the chosen library
		// already loaded into the process.
		super.onCreate(savedInstanceState);

		// Bugly渠道设置
		CrashReport.setAppChannel(this, ServerList.getInstance().getMapValue("m_AgentID"));

		// The handler must exist before UIChangeListener registers its callback, because that
		// callback posts through sHandler.
		sHandler = new Handler();
		sHandler.post(mHideRunnable);

		// 隐藏虚拟按键
		UIChangeListener();

		FMOD.init(this);
		PlatformSDK.init(this);

		// The receiver registered here is unregistered in onDestroy, which relies on this field
		// being set.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, filter);

		// 防止锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//指纹数据初始化
		RiskStubAPI.getFuncStackInfo();

		MisarelDelegate.getInstance().init(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(batteryReceiver);
		FMOD.close();
		super.onDestroy();
		WanApi.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 隐藏虚拟按键
		hideNavigationBar();
		WanApi.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		WanApi.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Any system UI visibility change, such as the navigation bar reappearing after a swipe, posts
	 * mHideRunnable so the bars are hidden again on the next loop pass.
	 */
	public void UIChangeListener() {
		View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				sHandler.post(mHideRunnable);
			}
		});
	}

	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hideNavigationBar();
		}
	};

	public void hideNavigationBar() {
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// Below KitKat, LOW_PROFILE is also set; on KitKat and later the sticky flag is added
		// again to the same value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideNavigationBar();
		}
	}

	/**
	 * Returning false without calling super leaves every key unconsumed here and bypasses
	 * Activity's own onKeyDown handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 不处理任何按键
		return false;
	}

	/**
	 * Reads the shared Cocos2d-x context. A null context, missing Wi-Fi network info or a
	 * disconnected Wi-Fi network all give false.
	 */
	public static boolean isWifiConnected(){
		Context context = getContext();
		boolean result = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo == null || !wifiInfo.isConnected()) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println(  "按下了back键   onBackPressed()"   );
	}
}
