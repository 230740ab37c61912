/*
 * Runs the library download on a background thread and reports progress, success and failure back
 * to MainActivity on the main thread. changeServerID snapshots the selected server and whether it
 * is a test server. setDownloadStep(UPDATEINFO) then starts the download with that snapshot. When
 * the download ends it posts FINISH, which records the server as recently played and starts the
 * game. setActivity must be called first, since every callback goes to that activity.
 */
package com.zalvidor.shentu.manager;

import android.os.Handler;
import android.os.Looper;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.Tools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads the game library for the selected server from the game's download server: first its
 * version file (<download url>version/<server id>), then the library it names, checked by MD5.
 * The download address is the system property shentu.download_url, else m_DownloadUrl of the
 * shipped server list.
 */
public class DownloadManager {
	private static DownloadManager instance;
	/**
	 * Set by MainActivity.onCreate. Progress, failure and finish callbacks all use it.
	 */
	private MainActivity mainActivity;
	/**
	 * Copied from GlobalStatus by changeServerID. It keeps its old value until that method runs
	 * again.
	 */
	private int serverID;
	private boolean testServer;

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void setActivity(MainActivity activity) {
		mainActivity = activity;
	}

	public void changeServerID() {
		serverID = GlobalStatus.sServerID;
		Server server = OEMServerList.getInstance().getServerById(serverID);
		// A server id not found in OEMServerList counts as official, as does a client number of
		// "0".
		testServer = server != null && !server.getClientNo().equals("0");
	}

	public void setDownloadStep(Constants.DownloadStep step) {
		if (step == Constants.DownloadStep.UPDATEINFO) {
			// Copied into finals so a later changeServerID cannot alter a download that is already
			// running.
			final int id = serverID;
			final boolean test = testServer;
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(id, test);
				}
			}).start();
		} else if (step == Constants.DownloadStep.FINISH) {
			// FINISH arrives on the main thread, posted at the end of download.
			Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
			ServerGroup sg = server != null ? OEMServerList.getInstance().getServerGroupById(server.getGroupId()) : null;
			// The group name is "" when either the server or its group cannot be found.
			RecentLoginServerList.getInstance().add(GlobalStatus.sServerID, GlobalStatus.sServerName, sg != null ? sg.getName() : "");
			mainActivity.startGame();
		}
	}

	private static String downloadUrl() {
		String url = System.getProperty("shentu.download_url");
		if (url == null || url.isEmpty()) {
			url = ServerList.getInstance().getMapValue("m_DownloadUrl");
		}
		return url.endsWith("/") ? url : url + "/";
	}

	private void download(int id, boolean test) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			fetch(downloadUrl() + "version/" + id, bos, 1);
			JSONObject version = new JSONObject(bos.toString("UTF-8"));
			String name = version.getString("version");
			String md5 = version.getString("md5");
			String cpuType = version.getString("cpu_type");
			SoInfo info = test ? TestSoInfo.getInstance() : SoInfo.getInstance();
			// Official and test libraries live in separate folders and preference files, so
			// switching between the two kinds of server does not overwrite the other library.
			String path = test ? TestSoInfo.defaultPath()
					: MainApplication.getInstance().getWritablePath() + "/so/armeabi-v7a/libcocos2dcpp.so";
			File f = new File(path);
			// Skips the transfer when the existing file already matches the expected MD5. The info
			// is still saved and FINISH still follows.
			if (!(f.exists() && md5.equalsIgnoreCase(md5Of(f)))) {
				progress("正在下载游戏文件", 0, "更新阶段：下载游戏文件", 50);
				f.getParentFile().mkdirs();
				// Downloads into a ".tmp" file and renames it only after its MD5 matches, so the
				// real path never holds a partial or wrong library.
				File tmp = new File(path + ".tmp");
				OutputStream os = new FileOutputStream(tmp);
				try {
					fetch(downloadUrl() + version.getString("so"), os, 2);
				} finally {
					os.close();
				}
				if (!md5.equalsIgnoreCase(md5Of(tmp))) {
					tmp.delete();
					throw new Exception("md5 mismatch");
				}
				if (!tmp.renameTo(f)) {
					throw new Exception("rename failed");
				}
			}
			// Saved only after the file at path has been verified or replaced.
			info.save(name, path, md5, cpuType);
			progress("下载完成", 100, "更新阶段：更新完成", 100);
			post(new Runnable() {
				@Override
				public void run() {
					setDownloadStep(Constants.DownloadStep.FINISH);
				}
			});
		} catch (Exception e) {
			// Any failure in the version request, parsing, transfer, check or rename ends here.
			// The activity then shows an error on the main thread.
			Tools.log("download failed: " + e);
			post(new Runnable() {
				@Override
				public void run() {
					mainActivity.downloadFailed("下载游戏文件失败，请检查网络后重试");
				}
			});
		}
	}

	/**
	 * Copies the response body of a GET into out. A status other than 200 throws with the code and
	 * URL. stage 2 is the only stage that reports progress.
	 */
	private void fetch(String url, OutputStream out, int stage) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Each timeout is 10 seconds: one for connecting and one for each wait between reads.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " " + url);
			}
			long total = conn.getContentLength();
			long done = 0;
			InputStream is = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				// getContentLength gives -1 when the size is unknown, and then no percentage is
				// sent. Example: 512 KiB done of 2 MiB total gives 524288*100/2097152 = 25.
				if (stage == 2 && total > 0) {
					progress("正在下载游戏文件", (int) (done * 100 / total), "更新阶段：下载游戏文件", 50);
				}
			}
			is.close();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Views may only be changed on the main thread, so the dialog update is posted there.
	 */
	private void progress(final String title1, final int progress1, final String title2, final int progress2) {
		post(new Runnable() {
			@Override
			public void run() {
				mainActivity.updateDownloadResourceDialog(title1, "进度：", progress1, title2, "进度：", progress2);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Returns the digest as lowercase hex, two digits per byte with a leading zero (byte 0x0a
	 * gives "0a"), 32 characters in all. Callers compare it with equalsIgnoreCase, so the server
	 * may send either case.
	 */
	private static String md5Of(File f) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream is = new FileInputStream(f);
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) {
			md.update(buf, 0, n);
		}
		is.close();
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
