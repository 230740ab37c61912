/*
 * Drives the static PlatformSDK bridge the way the game's native side would, and checks both what
 * it starts on the Android side and what it reports back. Reports are read from the system
 * property cocos2dcpp.calls, which keeps what was recorded until it is cleared, so tests clear it
 * before the part they check. Most tests first start the game through
 * AppActivityTest.startGame(101). Login tests also need the account created on server(), then pass
 * through LoginActivity, the sub-account list and its enter button. Helpers such as open, started,
 * login, until, row, child and click come from SdkTestSupport.
 */
package com.zalvidor.shentu.yqwb;

import static com.cysavik.wansdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.cysavik.wansdk.finance.PayCenterActivity;
import com.cysavik.wansdk.mine.ConfirmDialog;
import com.cysavik.wansdk.mine.MineActivity;
import com.cysavik.wansdk.user.LoginActivity;
import com.cysavik.wansdk.user.LoginingActivity;
import com.cysavik.wansdk.user.SubAccountListActivity;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.ui.activity.AppActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class PlatformSDKTest {

	/** What the game library stand-in recorded, one call a line. */
	private static String calls() {
		// Returns an empty string when nothing has been recorded; several calls are joined by line
		// breaks, as the logout test expects.
		return System.getProperty("cocos2dcpp.calls", "");
	}

	/** The native side logs in: account gamer1, then its first sub-account enters the game. */
	private static void loginAndEnter() throws Exception {
		PlatformSDK.yqwLogin();
		started(LoginActivity.class);
		login("gamer1", "123456");
		SubAccountListActivity list = open(SubAccountListActivity.class, new Intent());
		ListView listView = ResourceUtils.findView(list, "listView");
		// The list is waited on rather than read at once, since clicking before its single row
		// appears would find no enter button.
		until(() -> listView.getCount() == 1);
		child(row(list, 0), "enterButton").performClick();
		// Callers read calls() right after this returns, so it waits for the login callback to be
		// recorded.
		until(() -> calls().startsWith("yqwOnLogin"));
	}

	private static void enterGame() throws Exception {
		// The account must exist on the server before loginAndEnter can sign in with it.
		server().createAccount("gamer1", "123456", null);
		AppActivityTest.startGame(101);
		loginAndEnter();
	}

	@Test
	public void loginGivesNativeUidAndCheckCode() throws Exception {
		server().createAccount("gamer1", "123456", null);
		AppActivityTest.startGame(101);
		PlatformSDK.yqwLogin();
		started(LoginActivity.class);
		// Opening LoginingActivity directly with a wrong password makes the login fail, and the
		// failure is reported with an empty uid and check code.
		Intent wrong = new Intent(RuntimeEnvironment.getApplication(), LoginingActivity.class)
				.putExtra("username", "gamer1").putExtra("password", "654321").putExtra("login_type", 1000);
		open(LoginingActivity.class, wrong);
		until(() -> calls().length() > 0);
		assertEquals("yqwOnLogin(false, , )", calls());

		// Without clearing, calls() would still begin with the failure line, and the whole-string
		// match below would fail.
		System.clearProperty("cocos2dcpp.calls");
		loginAndEnter();
		String uid = PlatformSDK.yqwGetUserUid();
		assertTrue(uid.length() > 0);
		// The check code must be 10001, a pipe and six digits; calls() is passed as the message so
		// a failure shows the actual record.
		assertTrue(calls(), calls().matches("yqwOnLogin\\(true, " + uid + ", 10001\\|\\d{6}\\)"));
	}

	@Test
	public void logoutExitAndUserCenterLogoutReachNative() throws Exception {
		enterGame();
		System.clearProperty("cocos2dcpp.calls");
		PlatformSDK.yqwLogout();
		PlatformSDK.sdkExit();
		// Logout and exit are recorded in call order, joined by a line break.
		assertEquals("yqwOnLogout(true)\nonExit()", calls());
		assertFalse(UserManager.getInstance().isLogined());

		// Signs in again directly, without the native side, so MineActivity has a user to log out;
		// the property is cleared so only the user-centre logout is checked.
		login("gamer1", "123456");
		System.clearProperty("cocos2dcpp.calls");
		MineActivity mine = open(MineActivity.class, new Intent());
		click(mine, "logoutButton");
		Intent confirm = started(ConfirmDialog.class);
		// Delivers the confirmation dialog's result with result code 20001 and no data, which must
		// log the user out, report to native and finish MineActivity.
		shadowOf(mine).receiveResult(confirm, 20001, null);
		assertEquals("yqwOnLogout(true)", calls());
		assertFalse(UserManager.getInstance().isLogined());
		assertTrue(mine.isFinishing());
	}

	@Test
	public void payOpensPayCenterWithUidOrderId() throws Exception {
		enterGame();
		// Taken before the call, so the millisecond part of the order id, built as uid-millis, can
		// be shown to come from the time of payment.
		long before = System.currentTimeMillis();
		PlatformSDK.yqwPay("元宝", "101", 600, 2);
		Intent pay = started(PayCenterActivity.class);
		String[] order = pay.getStringExtra("out_trade_no").split("-");
		assertEquals(PlatformSDK.yqwGetUserUid(), order[0]);
		assertTrue(Long.parseLong(order[1]) >= before);
		assertEquals("元宝", pay.getStringExtra("name"));
		// price and num are read as long extras, so a missing extra falls back to 0 and fails the
		// check.
		assertEquals(600, pay.getLongExtra("price", 0));
		assertEquals(2, pay.getLongExtra("num", 0));
		assertEquals("101", pay.getStringExtra("server_id"));
	}

	@Test
	public void deviceInformation() throws Exception {
		AppActivityTest.startGame(101);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		// With the phone-state permission granted, the device id itself is returned.
		assertEquals("860000000000001", PlatformSDK.getUUID());
		shadowOf(tm).setDeviceId(null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// With no device id, getUUID falls back to ANDROID_ID.
		assertEquals("a1b2c3", PlatformSDK.getUUID());
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setReadPhoneStatePermission(false);
		// Without the phone-state permission, ANDROID_ID is used even though a device id is set.
		assertEquals("a1b2c3", PlatformSDK.getUUID());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// For this ANDROID_ID value getUUID returns null.
		assertNull(PlatformSDK.getUUID());

		assertFalse(PlatformSDK.getMacAddress().endsWith("\n"));
		BluetoothAdapter.getDefaultAdapter().setName("蓝牙");
		// The device type joins manufacturer, Bluetooth name and model with colons.
		assertEquals(Build.MANUFACTURER + ":蓝牙:" + Build.MODEL, PlatformSDK.getDeviceType());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		// The active network is mobile and no Wi-Fi network info exists, so both Wi-Fi checks are
		// false and the signal level on mobile is expected to be 5.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse(PlatformSDK.isWifiConnected());
		assertFalse(AppActivity.isWifiConnected());
		assertEquals(5, PlatformSDK.getNetSignalLevel());

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertTrue(PlatformSDK.isWifiConnected());
		assertTrue(AppActivity.isWifiConnected());
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// With Wi-Fi active and the signal at 40 percent, the level is expected to be 2.
		ShadowWifiManager.setSignalLevelInPercent(0.4f);
		assertEquals(2, PlatformSDK.getNetSignalLevel());

		// Pay platforms 0 and 3 must both be reported as available.
		assertTrue(PlatformSDK.hasPayPlatform(0) && PlatformSDK.hasPayPlatform(3));
	}

	@Test
	public void batteryBroadcastSetsLevelAndCharging() throws Exception {
		AppActivity game = AppActivityTest.startGame(101).get();
		// Level 40 on a scale of 200 is 20 percent, and a charging status counts as charging.
		game.sendBroadcast(battery(40, 200, BatteryManager.BATTERY_STATUS_CHARGING));
		// Runs the queued broadcast delivery on the main looper, so the receiver has updated both
		// values before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, PlatformSDK.getBatteryLevel());
		assertTrue(PlatformSDK.batteryIsCharging());
		// A full battery is still reported as charging.
		game.sendBroadcast(battery(100, 100, BatteryManager.BATTERY_STATUS_FULL));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, PlatformSDK.getBatteryLevel());
		assertTrue(PlatformSDK.batteryIsCharging());
		// Discharging at 15 of 100 gives 15 and not charging.
		game.sendBroadcast(battery(15, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, PlatformSDK.getBatteryLevel());
		assertFalse(PlatformSDK.batteryIsCharging());
	}

	private static Intent battery(int level, int scale, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status);
	}

	@Test
	public void clipboardSetAndRead() throws Exception {
		AppActivity game = AppActivityTest.startGame(101).get();
		PlatformSDK.setPasteboardText("邀请码 A1");
		// Runs work queued on the main looper so the text is on the clipboard before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("邀请码 A1", PlatformSDK.getClipboardText());
		PlatformSDK.setPasteboardText(game, "B2");
		// A null context leaves the clipboard unchanged, so "B2" is still read back.
		PlatformSDK.setPasteboardText(null, "C3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("B2", PlatformSDK.getClipboardText());
		ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("http://127.0.0.1/")));
		// A clip that holds only a URI has no text, and getClipboardText returns an empty string
		// rather than null.
		assertEquals("", PlatformSDK.getClipboardText());
	}

	@Test
	public void joinQQGroupOpensLinkOrFails() throws Exception {
		AppActivity game = AppActivityTest.startGame(101).get();
		// With activity checking on, starting an intent that no activity resolves throws, so
		// joinQQGroup returns false.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(PlatformSDK.joinQQGroup("k3y"));

		ResolveInfo qq = new ResolveInfo();
		qq.activityInfo = new ActivityInfo();
		qq.activityInfo.packageName = "com.tencent.mobileqq";
		qq.activityInfo.name = "com.tencent.mobileqq.JumpActivity";
		// The link carries the group key k3y inside a URL-encoded url parameter, and it must equal
		// the intent joinQQGroup builds for the registered resolver to match.
		Intent link = new Intent().setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dk3y"));
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(link, qq);
		assertTrue(PlatformSDK.joinQQGroup("k3y"));
		// The started activity must carry exactly that link.
		assertEquals(link.getData(), shadowOf(game).getNextStartedActivity().getData());
	}
}
