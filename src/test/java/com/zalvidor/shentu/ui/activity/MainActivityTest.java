/*
 * Drives the launcher's server-selection screen, MainActivity, by view resource name. The helpers
 * look views up through UIUtil.getViewId, click buttons, pick grid items, and build adapter rows
 * to read their text. setUp clears the GlobalStatus selection, and start stores the user-protocol
 * flag before building the activity, because that flag decides whether the protocol dialog opens.
 * The tests cover group and server paging at fifteen per page, recent logins, the edition, service
 * and protocol dialogs, the checks before a game starts, downloading the game library from the
 * StubServer, and the five-tap switch for test servers.
 */
package com.zalvidor.shentu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList4;
import com.zalvidor.shentu.util.ToastUtil;
import com.zalvidor.shentu.util.UIUtil;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		// These GlobalStatus fields are static. Each test starts with no server, group id or group
		// name selected.
		GlobalStatus.sServerID = 0;
		GlobalStatus.sGroupAppID = "";
		GlobalStatus.sGroupName = "";
	}

	private MainActivity start(boolean accepted) {
		// The flag must be stored before the activity is built, because whether the protocol
		// dialog opens depends on it.
		SharedPreference.getInstance().setAccptUserProtocol(MainApplication.getInstance(), accepted);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(String name) {
		// Unchecked cast to whatever type the caller expects. A mismatch fails at the caller with
		// ClassCastException.
		return (T) activity.findViewById(UIUtil.getViewId(activity, name));
	}

	private static <T extends View> T in(Dialog d, String name) {
		// Dialog views are resolved with the dialog's own context.
		return d.findViewById(UIUtil.getViewId(d.getContext(), name));
	}

	private void click(String name) {
		view(name).performClick();
		// Runs the work the click posted to the main looper before the test checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pick(String grid, int pos) {
		GridView g = view(grid);
		// Calls the grid's item listener directly, with a null view and the position as the id. No
		// looper idle follows.
		g.performItemClick(null, pos, pos);
	}

	private String row(String grid, int pos, String text) {
		GridView g = view(grid);
		// Builds a fresh row from the adapter instead of reading one on screen, so it works even
		// for rows that are not laid out.
		View v = g.getAdapter().getView(pos, null, g);
		return ((TextView) v.findViewById(UIUtil.getViewId(activity, text))).getText().toString();
	}

	private int count(String grid) {
		return ((GridView) view(grid)).getAdapter().getCount();
	}

	private boolean shown(String name) {
		return view(name).getVisibility() == View.VISIBLE;
	}

	@Test
	public void startShowsGroupsVersionsAndProtocolUntilAccepted() {
		start(false);
		// There are 17 groups in all, so the first page holds 15.
		assertEquals(15, count("GridViewServerGroup"));
		assertEquals("神途一区", row("GridViewServerGroup", 0, "TextTitle"));
		assertTrue(shown("RLServerGroup"));
		assertEquals("App v1.0.0", ((TextView) view("LabelAppVersion4")).getText().toString());
		assertEquals("Nav v", ((TextView) view("LabelSoVerion4")).getText().toString());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof UserProtocolDialog && d.isShowing());
		// Accepting stores the flag. A second MainActivity built afterwards opens no new dialog,
		// since the count of shown dialogs stays the same.
		in(d, "BtnAcceptUserProtocol").performClick();
		assertFalse(d.isShowing());
		assertTrue(SharedPreference.getInstance().getAccptUserProtocol(activity));
		int dialogs = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void chooseGroupShowsItsServersNoticeAndName() {
		start(true);
		// Picking group index 1 also selects its first server as the current one, here 201 with
		// app id 10002.
		pick("GridViewServerGroup", 1);
		assertTrue(shown("RLServers"));
		assertEquals(3, count("GridViewServers"));
		assertEquals("二区1服", row("GridViewServers", 0, "TextTitle"));
		assertEquals(201, GlobalStatus.sServerID);
		assertEquals("10002", GlobalStatus.sGroupAppID);
		assertEquals("神途二区", ((TextView) view("BtnServerGroup")).getText().toString());
		assertTrue(((TextView) view("textNotice")).getText().toString().startsWith("神途二区公告"));
	}

	@Test
	public void pagesGroupsAndServersFifteenAPage() {
		start(true);
		// With 17 groups at 15 per page, page one has no back control and page two holds the
		// remaining 2. Group 0 also has 17 servers. Turning its page selects the first server on
		// page two: 101 + 15 = 116.
		assertFalse(shown("RLLastServerGroup"));
		assertTrue(shown("RLNextServerGroup"));
		click("BtnNextServerGroup");
		assertEquals(2, count("GridViewServerGroup"));
		assertEquals("神途十七区", row("GridViewServerGroup", 1, "TextTitle"));
		assertTrue(shown("RLLastServerGroup"));
		assertFalse(shown("RLNextServerGroup"));
		click("BtnLastServerGroup");
		pick("GridViewServerGroup", 0);
		assertEquals(15, count("GridViewServers"));
		assertFalse(shown("RLLastServers"));
		assertTrue(shown("RLNextServers"));
		click("BtnNextServers");
		assertEquals(2, count("GridViewServers"));
		assertEquals(116, GlobalStatus.sServerID);
		assertTrue(shown("RLLastServers"));
		assertFalse(shown("RLNextServers"));
	}

	@Test
	public void chooseServerSelectsIt() {
		start(true);
		pick("GridViewServerGroup", 0);
		// Server ids run from 101 in group 0, so position 2 is 103.
		pick("GridViewServers", 2);
		assertEquals(103, GlobalStatus.sServerID);
		assertEquals("一区3服", GlobalStatus.sServerName);
		GridView g = view("GridViewServers");
		View selected = g.getAdapter().getView(2, null, g);
		View other = g.getAdapter().getView(0, null, g);
		assertEquals(UIUtil.getDrawableId(activity, "st_style4_02"), bg(selected));
		assertEquals(UIUtil.getDrawableId(activity, "st_style4_01"), bg(other));
	}

	private int bg(View row) {
		// Compares the resource id the background drawable was created from, instead of comparing
		// the drawables themselves.
		return shadowOf(row.findViewById(UIUtil.getViewId(activity, "ImageBg")).getBackground()).getCreatedFromResId();
	}

	@Test
	public void recentLoginsShowExistingServersFirstSelected() {
		// 777 matches no server, so only two entries are listed. The last one added comes first
		// and is selected when the recent view opens.
		RecentLoginServerList recent = RecentLoginServerList.getInstance();
		recent.add(102, "一区2服", "神途一区");
		recent.add(302, "三区2服", "神途三区");
		recent.add(777, "已合服", "旧区");
		start(true);
		click("BtnRecentLogin");
		assertTrue(shown("RLLoginServers"));
		assertEquals(2, count("GridViewLoginServers"));
		assertEquals("三区2服", row("GridViewLoginServers", 0, "TextServerName"));
		assertEquals(302, GlobalStatus.sServerID);
		assertEquals("10003", GlobalStatus.sGroupAppID);
		pick("GridViewLoginServers", 1);
		assertEquals(102, GlobalStatus.sServerID);
	}

	@Test
	public void editionButtonsShowGroupContents() {
		start(true);
		pick("GridViewServerGroup", 0);
		// Btn1 swaps the server grid for the contents panel of the picked group, and
		// BtnCloseEdition swaps it back.
		click("Btn1");
		assertTrue(shown("RLContents"));
		assertFalse(shown("RLServers"));
		assertTrue(((TextView) view("textContent")).getText().toString().contains("开服七天登录有礼"));
		assertEquals("神途一区", ((TextView) view("BtnServerGroup2")).getText().toString());
		click("BtnCloseEdition");
		assertTrue(shown("RLServers"));
		assertFalse(shown("RLContents"));
	}

	@Test
	public void serviceCenterAndProtocolDialogs() {
		start(false);
		// The protocol dialog opened by start(false) is dismissed first, so the latest dialog is
		// then the service dialog.
		ShadowDialog.getLatestDialog().dismiss();
		click("Btn4");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ServiceCenterDialog && d.isShowing());
		assertTrue(((TextView) in(d, "TextQQ")).getText().toString().contains("800012345"));
		in(d, "BtnCloseContactUs").performClick();
		assertFalse(d.isShowing());
		click("LabelUserProtocol4");
		d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof UserProtocolDialog && d.isShowing());
		assertTrue(((TextView) in(d, "TextUserAgreement")).getText().toString().contains("游戏用户服务协议"));
		in(d, "BtnCloseProtocol").performClick();
		// Closing the protocol dialog without accepting leaves the stored flag false.
		assertFalse(SharedPreference.getInstance().getAccptUserProtocol(activity));
	}

	private String toast() {
		// These toasts use a custom view, so the text is read from its TextMessage child.
		Toast t = ShadowToast.getLatestToast();
		return ((TextView) t.getView().findViewById(UIUtil.getViewId(activity, "TextMessage"))).getText().toString();
	}

	@Test
	public void startGameRefusesWithoutProtocolOrServerAndDropsGoneServer() {
		RecentLoginServerList.getInstance().add(777, "已合服", "旧区");
		start(true);
		((CheckBox) view("CheckBoxUserProtocol4")).setChecked(false);
		// With the protocol box unchecked, starting is refused first. With it checked but no
		// server picked, starting is refused again.
		click("BtnStartGame");
		assertEquals("请勾选同意下方的服务协议，才可进入游戏哦", toast());
		((CheckBox) view("CheckBoxUserProtocol4")).setChecked(true);
		click("BtnStartGame");
		assertEquals("请先选择一个游戏版本", toast());
		new ToastUtil(activity).Long("请重新选区").show();
		assertEquals("请重新选区", toast());
		// The only recent entry, 777, matches no server, so nothing is selected. Forcing 777 and
		// pressing BtnStartGame2 removes it from the recent list, shows an alert, and starts no
		// activity.
		click("BtnRecentLogin");
		assertEquals(0, GlobalStatus.sServerID);
		GlobalStatus.sServerID = 777;
		click("BtnStartGame2");
		assertTrue(RecentLoginServerList.getInstance().getArrayList().isEmpty());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("该区已经被合并至其他区，请重新选区", ((TextView) in(alert, "TextContent")).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void startGameDownloadsLibraryAndOpensGame() throws Exception {
		StubServer.startShared();
		start(true);
		pick("GridViewServerGroup", 0);
		// Starting shows a dialog and hides the server list while the library downloads.
		// awaitStarted then waits for AppActivity to be started.
		view("BtnStartGame").performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(shown("layoutSingleServerList4"));
		Intent next = awaitStarted();
		assertNotNull(next);
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		File so = new File(MainApplication.getInstance().getWritablePath() + "/so/armeabi-v7a/libcocos2dcpp.so");
		// After the download, SoInfo holds the writable path, the copy's md5 matches the built
		// library, and the name is 1.0.0. The chosen server becomes the newest recent entry along
		// with its group name.
		assertEquals(so.getAbsolutePath(), SoInfo.getInstance().getSoPath());
		assertEquals(md5(new File(System.getProperty("build.dir", "target"), "native/libcocos2dcpp.so")), md5(so));
		assertEquals(md5(so), SoInfo.getInstance().getMD5());
		assertEquals("1.0.0", SoInfo.getInstance().getName());
		Map<String, String> newest = RecentLoginServerList.getInstance().getArrayList().get(0);
		assertEquals("101", newest.get("ServerID"));
		assertEquals("神途一区", newest.get("GroupName"));
	}

	private Intent awaitStarted() throws Exception {
		// Polls up to 200 times with 50 ms sleeps, about ten seconds in all. Each round idles the
		// main looper so work posted back can start the activity. Returns null on timeout.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void testServerLibraryIsKeptApartFromTheOfficialOne() throws Exception {
		StubServer.startShared();
		start(true);
		// fiveTaps turns test servers on. Page two then has a third group at index 2 whose
		// selected server is 9901. Its library goes to TestSoInfo's path and leaves SoInfo's md5
		// empty.
		fiveTaps();
		click("BtnNextServerGroup");
		pick("GridViewServerGroup", 2);
		assertEquals(9901, GlobalStatus.sServerID);
		view("BtnStartGame").performClick();
		assertNotNull(awaitStarted());
		assertTrue(new File(TestSoInfo.getInstance().getSoPath()).isFile());
		assertFalse(TestSoInfo.getInstance().getSoPath().equals(SoInfo.getInstance().getSoPath()));
		assertEquals("", SoInfo.getInstance().getMD5());
	}

	@Test
	public void failedDownloadAlertsAndShowsTheListAgain() throws Exception {
		StubServer.startShared();
		// The download URL is read from this system property, so a path under /nothing/ makes the
		// download fail. The finally block restores the URL even if the wait throws.
		String url = System.getProperty("shentu.download_url");
		System.setProperty("shentu.download_url", url.replace("/download/", "/nothing/"));
		try {
			start(true);
			pick("GridViewServerGroup", 0);
			view("BtnStartGame").performClick();
			Dialog download = ShadowDialog.getLatestDialog();
			// Waits, for up to 200 rounds, until a dialog other than the download dialog becomes
			// the latest.
			for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == download; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
		} finally {
			System.setProperty("shentu.download_url", url);
		}
		assertEquals("下载游戏文件失败，请检查网络后重试", ((TextView) in(ShadowDialog.getLatestDialog(), "TextContent")).getText().toString());
		assertTrue(shown("layoutSingleServerList4"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(RecentLoginServerList.getInstance().getArrayList().isEmpty());
	}

	private static String md5(File f) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each digest byte becomes two lowercase hex digits, giving the 32-character form stored
		// by SoInfo.
		for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private void fiveTaps() {
		LayoutSingleServerList4 layout = view("layoutSingleServerList4");
		for (int i = 0; i < 5; i++) {
			// Each event is an ACTION_DOWN at (1,1) with time 0, sent straight to the layout's
			// onTouchEvent.
			layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
	}

	@Test
	public void fiveTapsToggleTestServersAndLeaveRecentMode() {
		// Five taps in recent mode also switch back to the group grid. The test group appears
		// third on page two, and five more taps hide it again, leaving 17 groups.
		RecentLoginServerList.getInstance().add(302, "三区2服", "神途三区");
		start(true);
		click("BtnRecentLogin");
		fiveTaps();
		assertTrue(OEMServerList.getInstance().getShowTestServer());
		assertTrue(shown("RLServerGroup"));
		click("BtnNextServerGroup");
		assertEquals(3, count("GridViewServerGroup"));
		assertEquals("测试区", row("GridViewServerGroup", 2, "TextTitle"));
		click("BtnLastServerGroup");
		pick("GridViewServerGroup", 0);
		assertEquals(101, GlobalStatus.sServerID);
		fiveTaps();
		assertFalse(OEMServerList.getInstance().getShowTestServer());
		assertEquals(17, OEMServerList.getInstance().getServerGroups().size());
	}
}
