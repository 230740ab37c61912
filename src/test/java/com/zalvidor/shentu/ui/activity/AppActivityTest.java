/*
 * Launches the game activity, AppActivity, after preparing what it needs: the shared StubServer, a
 * group and server id in GlobalStatus, and a copy of the built libcocos2dcpp.so at the path the
 * game loads it from. startGame bundles these steps and is also used by other test classes. Its
 * order matters: the library and GlobalStatus must be in place before setup runs the activity's
 * lifecycle. The tests check crash-report user data, window flags, the battery receiver, and the
 * floating icon across pause, resume, stop and destroy.
 */
package com.zalvidor.shentu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.cysavik.wansdk.SdkTestSupport;
import com.cysavik.wansdk.floatwindow.FloatWindow;
import com.cysavik.wansdk.user.SubAccountListActivity;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.broadcastReceiver.BatteryReceiver;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.yqwb.PlatformSDK;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/** Puts the game library stand-in at path, as the launcher's download does. */
	public static void installGameLibrary(String path) throws Exception {
		File to = new File(path);
		// The so/armeabi-v7a directories may not exist yet, hence mkdirs. REPLACE_EXISTING lets
		// repeated launches overwrite an earlier copy.
		to.getParentFile().mkdirs();
		// The source is the library built under build.dir, or target when that property is unset.
		File lib = new File(System.getProperty("build.dir", "target"), "native/libcocos2dcpp.so");
		Files.copy(lib.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The game activity for group 10001, the game library at the default path. */
	public static ActivityController<AppActivity> startGame(int serverId) throws Exception {
		StubServer.startShared();
		GlobalStatus.sGroupAppID = "10001";
		GlobalStatus.sServerID = serverId;
		installGameLibrary(MainApplication.getInstance().getWritablePath() + "/so/armeabi-v7a/libcocos2dcpp.so");
		// Calls into the native library are recorded in this property, as the yqwOnLogout check
		// shows. Clearing it leaves only the calls made after this launch.
		System.clearProperty("cocos2dcpp.calls");
		return Robolectric.buildActivity(AppActivity.class).setup();
	}

	/**
	 * True if any ImageView added straight to the window manager is visible. The floating icon is
	 * detected this way, so any other visible ImageView window would also count.
	 */
	private static boolean iconShown() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof ImageView && v.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startsEngineSdkAndReceivers() throws Exception {
		SdkTestSupport.server().createAccount("gamer2", "123456", null);
		// The saved path does not exist, yet the crash data reports the default path under
		// filesDir, where startGame installed the library. The saved md5 is still reported as it
		// was stored.
		SoInfo.getInstance().save("libcocos2dcpp.so", "/missing/libcocos2dcpp.so", "md5-1", "armeabi-v7a");
		ActivityController<AppActivity> controller = startGame(101);
		AppActivity activity = controller.get();
		Application app = RuntimeEnvironment.getApplication();

		String defaultPath = app.getFilesDir().getAbsolutePath() + "/so/armeabi-v7a/libcocos2dcpp.so";
		assertEquals("so exist " + defaultPath, CrashReport.getUserData(app, "soPath"));
		assertEquals("md5-1", CrashReport.getUserData(app, "soMD5"));
		assertEquals("shentu_official", CrashReport.getAppChannel());
		// The logout callback reaches the native side and is recorded as the text
		// yqwOnLogout(true).
		PlatformSDK.yqwOnLogout(true);
		assertEquals("yqwOnLogout(true)", System.getProperty("cocos2dcpp.calls"));

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		boolean battery = false;
		// Looks for a BatteryReceiver that listens for ACTION_BATTERY_CHANGED. The |= keeps the
		// flag true once any registration matches.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			battery |= w.broadcastReceiver instanceof BatteryReceiver
					&& w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED);
		}
		assertTrue(battery);
		assertEquals(activity, org.cocos2dx.lib.Cocos2dxActivity.getContext());

		// With overlay permission granted, a resume before login shows no icon. After gamer2
		// enters the game through the sub-account list, the next resume shows it.
		ShadowSettings.setCanDrawOverlays(true);
		controller.pause().resume();
		assertFalse(iconShown());
		SdkTestSupport.login("gamer2", "123456");
		SubAccountListActivity list = SdkTestSupport.open(SubAccountListActivity.class, new Intent());
		SdkTestSupport.until(() -> ((ListView) ResourceUtils.findView(list, "listView")).getCount() == 1);
		SdkTestSupport.child(SdkTestSupport.row(list, 0), "enterButton").performClick();
		SdkTestSupport.until(list::isFinishing);
		controller.pause().resume();
		assertTrue(iconShown());
		List<String> calls = new ArrayList<>();
		// A dynamic proxy records the name of every lifecycle callback invoked after registration.
		// The handler returns List.add's boolean, which is ignored for these void methods.
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> calls.add(method.getName())));
		// Stopping hides the icon, and destroying leaves no FloatWindow instance.
		controller.pause().stop();
		assertFalse(iconShown());
		assertTrue(calls.contains("onActivityStopped"));
		controller.destroy();
		assertNull(FloatWindow.get());
	}

	@Test
	public void testServerLoadsItsOwnLibrary() throws Exception {
		// With test servers shown and server 9901 chosen, the game loads the library from
		// TestSoInfo's default path, so it is installed there first.
		OEMServerList.getInstance().setShowTestServer(true);
		String testPath = TestSoInfo.defaultPath();
		installGameLibrary(testPath);
		ActivityController<AppActivity> controller = startGame(9901);
		assertEquals("so exist " + testPath, CrashReport.getUserData(RuntimeEnvironment.getApplication(), "soPath"));
		controller.destroy();
	}
}
