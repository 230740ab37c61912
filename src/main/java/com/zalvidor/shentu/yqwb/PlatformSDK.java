/*
 * Bridges the Cocos2d-x game and the Android side: the game calls these static methods, and
 * results flow back through the native methods that the game's native code implements. init must
 * run first with the game's Cocos2dxActivity, since login, logout, exit, pay and most device
 * queries read the stored cocosActivity. SDK calls are posted to the UI thread, and their
 * listeners report back through yqwOnLogin, yqwOnLogout or onExit. The other methods read device
 * identity, network, clipboard and battery state for the game. Battery values are pushed in
 * through setters and only cached here.
 */
package com.zalvidor.shentu.yqwb;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cysavik.wansdk.api.GetUserCheckCodeListener;
import com.cysavik.wansdk.api.OnLoginListener;
import com.cysavik.wansdk.api.OnLogoutListener;
import com.cysavik.wansdk.api.OnPayListener;
import com.cysavik.wansdk.api.PayResult;
import com.cysavik.wansdk.api.Player;
import com.cysavik.wansdk.api.WanApi;
import com.zalvidor.shentu.sdk.misarel.MisarelDelegate;
import com.zalvidor.shentu.util.NetUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.FileInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PlatformSDK {
	
	/**
	 * Set only by init. The methods that check it do nothing while it is null, and the others need
	 * init to have run.
	 */
	private static Cocos2dxActivity cocosActivity;
	private static ClipboardManager mClipboard;
	/**
	 * These cached values are 0 and false until the setters are called, and the getters never
	 * query the device.
	 */
	private static int batteryLevel = 0;
	private static boolean batteryCharging = false;
	
    public static int appVersion = 0;
    
	/**
	 * The activity is cast to Cocos2dxActivity, so passing any other Activity throws
	 * ClassCastException.
	 */
	public static void init(Activity activity) {
		mClipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cocosActivity = (Cocos2dxActivity)activity;
	}
	
	public static void yqwLogin() {
		if(cocosActivity != null){
			cocosActivity.runOnUiThread(new Runnable() { 
				@Override 
				public void run() {
					WanApi.login(new OnLoginListener() {
						@Override
						public void onLoginSuccess(Player player) {
							// The check code is fetched only after a successful login. yqwOnLogin
							// is called inside that callback with the uid and appId|code, so app
							// id 12 and code "ab" give "12|ab".
							WanApi.getUserCheckCode(new GetUserCheckCodeListener() {
								@Override
								public void code(String code) {
									yqwOnLogin(true, yqwGetUserUid(), WanApi.getAppId() + "|" + code);
								}
							});
						}

						@Override
						public void onLoginFailure(Throwable error) {
							// A failed login reports an empty uid and an empty check code.
							yqwOnLogin(false, "", "");
						}
					});
				}
			});
		}
	}
	
	public static void yqwLogout() {
		if(cocosActivity != null){
			cocosActivity.runOnUiThread(new Runnable() { 
				@Override 
				public void run() {
					WanApi.logout(new OnLogoutListener() {
						 @Override
						 public void onLogoutSuccess() {
							 yqwOnLogout(true);
						 }

						 @Override
						 public void onLogoutFailure(Throwable error) {
							 yqwOnLogout(false);
						 }
					});
				}
			});
		}
	}

	public static void sdkExit() {
		if (cocosActivity != null) {
			cocosActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both outcomes end in onExit after their log line, and no result flag is
					// passed to it.
					WanApi.logout(new OnLogoutListener() {
						@Override
						public void onLogoutSuccess() {
							Tools.log("yqw exit success");
							onExit();
						}

						@Override
						public void onLogoutFailure(Throwable error) {
							Tools.log("yqw exit failure");
							
							// 即使yqw sdk注销失败，游戏仍要关闭
							onExit();
						}
					});
				}
			});
		}
	}
	
	public static String yqwGetUserUid() {
		// The uid comes from the SDK's current player object, so a player must be logged in.
		return WanApi.getPlay().getUid();
	}

	public static void yqwPay(final String name, final String serverID, final int price, final int num) {
		if(cocosActivity != null){
			// The order id is the uid, a hyphen and the current time in milliseconds, built on the
			// caller's thread before posting, so uid "u7" at 123456 ms gives "u7-123456".
			final String orderId = yqwGetUserUid() + "-" + String.valueOf(System.currentTimeMillis());
			cocosActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The listener only logs each outcome, so the game receives no pay result from
					// this method.
					WanApi.pay(orderId, name, price, num, serverID, null, new OnPayListener() {
						@Override
						public void onPaySuccess(PayResult payResult) {
							Tools.log("yqw pay success");
						}

						@Override
						public void onPayFailure(PayResult payResult,Throwable error) {
							Tools.log("yqw pay failure");
						}

						@Override
						public void onPayCancel() {
							Tools.log("yqw pay cancel");
						}
					});
				}
			});
		}
	}
	
	/**
	 * Implemented in the game's native code. The Java methods above call them to return login and
	 * logout results.
	 */
	public static native void yqwOnLogin(boolean success, String uid, String checkCode);
	public static native void yqwOnLogout(boolean success);
	public static native void yqwOnPay(boolean success, String message);
	
	/**
	 * Gives true for every index, and the index is never read.
	 */
	public static boolean hasPayPlatform(int index) {
		return true;
	}

	public static native void onPayResult(int ret, String msg);
	
	public static String getUUID(){
		// Falls back to ANDROID_ID when there is no device id or the platform refuses it (no
		// phone-state permission, or Android 10 and later). One specific ANDROID_ID value is
		// treated as absent, giving null, and an exception gives "unknown".
		TelephonyManager teleMgr = (TelephonyManager)cocosActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String id = null;
		try {
			id = teleMgr.getDeviceId();
		} catch (SecurityException e) {
			// id stays null, so ANDROID_ID is used below.
		}
		if(id == null) {
			try {
				id = Settings.Secure.getString(cocosActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
				if("9774d56d682e549c".equals(id)) {
					id = null;
				}
			}
			catch(Exception e) {
				id = "unknown";
			}
		}
		
		return id;
	}

	/**
	 * Reads the eth0 address file first and turns to wlan0 only if reading eth0 threw. An eth0
	 * file that reads no bytes gives "" without trying wlan0.
	 */
	public static String getMacAddress() {
		String result=null;
		String wlanMacPath = "sys/class/net/wlan0/address";
		try {
			String ethMacPath = "sys/class/net/eth0/address";
			FileInputStream fis_name= new FileInputStream(ethMacPath);
			// A single read of up to 8192 bytes is taken as the whole file.
			byte[] buffer_name = new byte[8192];
			int byteCount_name = fis_name.read(buffer_name);
			if (byteCount_name > 0) {
				result = new String(buffer_name,0, byteCount_name, "utf-8");
			}
			
			if (result==null) {
				fis_name.close();
				return "";
			}
			
			fis_name.close();
		}catch (Exception io) {
			try{	
				FileInputStream fis_name= new FileInputStream(wlanMacPath);
				byte[] buffer_name = new byte[8192];
				int byteCount_name = fis_name.read(buffer_name);
				if (byteCount_name > 0) {
				result = new String(buffer_name,0, byteCount_name, "utf-8");
				}
				fis_name.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// trim strips surrounding whitespace such as a line ending. A failure on both files yields
		// "".
		return result==null?"":result.trim();
	}
	
	public static String getDeviceType() {

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Format is manufacturer:bluetoothName:model. This throws if the device has no Bluetooth
		// adapter. From Android 12 on the name needs BLUETOOTH_CONNECT; refused, it is left empty.
		String name = "";
		try {
			name = bluetoothAdapter.getName();
		} catch (SecurityException e) {
			// name stays empty.
		}
		String s = Build.MANUFACTURER + ":" + name + ":" + Build.MODEL;
		Tools.log("device type = " + s);
		return s;
	}
	
	public static boolean isWifiConnected() {
		// True only when NetUtil reports type 1. It needs init to have run.
		int curNetType = NetUtil.getNetType(cocosActivity.getBaseContext());
		return 1 == curNetType;
	}

	public static int getNetSignalLevel() {
		// calculateSignalLevel with 6 levels gives 0 to 5, so the default of 5 equals the
		// strongest level. It is returned when not on Wi-Fi or when no access point BSSID is
		// known.
		int level = 5; 
		if (isWifiConnected()) {
			WifiManager wifiManager = (WifiManager) cocosActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo.getBSSID() != null) {
				int strength = wifiInfo.getRssi();
				level = WifiManager.calculateSignalLevel(strength, 6);
			}
		}
		
		return level;
	}
	
	// 获取设备电量
	public static int getBatteryLevel() {
		return batteryLevel;
	}
	
	public static void setBatteryLevel(int level) {
		batteryLevel = level;
	}
	
	// 获取设备充电状态
	public static boolean batteryIsCharging() {
		return batteryCharging;
	}
	
	public static void setBatteryIsCharging(boolean isCharging) {
		batteryCharging = isCharging;
	}
	
	// 设置剪贴板
	public static void setPasteboardText(final String text) {
		// Uses cocosActivity without a null check, so it needs init. The clip is set on the UI
		// thread, so from another thread the clipboard changes after this method returns.
		cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        ClipboardManager cm = (ClipboardManager)cocosActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		        ClipData clipData = ClipData.newPlainText("Label", text);
		        cm.setPrimaryClip(clipData);
			}
		});
	}
	
	// 设置剪贴板
	public static void setPasteboardText(final Activity activity, final String text) {
		// Works like the method above but on the given activity, and a null activity is skipped
		// instead of failing.
		if (null != activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			        ClipData clipData = ClipData.newPlainText("Label", text);
			        cm.setPrimaryClip(clipData);
				}
			});
		}
	}
	
	// 获取剪贴板
	public static String getClipboardText() {
		String resultString = "";
		ClipboardManager cm = (ClipboardManager)cocosActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns "" unless the primary clip is described as plain text. Only the first item is
		// read, on the calling thread.
		if (cm.hasPrimaryClip() && cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
			ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
			resultString = item.getText().toString();
		}
		
		return resultString;
	}

	public static boolean joinQQGroup(String key)
	{
		Intent intent = new Intent();
		// The key is appended without encoding to the end of an already percent-encoded inner URL,
		// so it must itself be URL-safe.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			cocosActivity.startActivity(intent);
			// True means an activity was started, not that the group was joined.
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}
	
	public static void misarelSetGuid(long guid) {
		// Passes the guid on to the MisarelDelegate singleton.
		MisarelDelegate.getInstance().setGuid(guid);
	}
	
	//返回sdk退出信息
	public static native void onExit();
}
