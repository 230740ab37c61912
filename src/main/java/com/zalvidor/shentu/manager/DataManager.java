/*
 * Acts on the server selected in GlobalStatus: it creates that server's resource folder and
 * removes the server from the recent-server list.
 */
package com.zalvidor.shentu.manager;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.RecentLoginServerList;

import java.io.File;

public class DataManager {
	private static DataManager instance;

	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	/**
	 * The selected server's resource folder: <writable path>/res/<resource type>.
	 */
	public void initResourcePath() {
		// Returns early for server id 0 and creates no folder.
		if (GlobalStatus.sServerID == 0) {
			return;
		}
		String resourcePath = MainApplication.getInstance().getWritablePath() + "/res/" + GlobalStatus.sResourceType;
		// mkdirs also creates missing parent folders and does nothing if the folder already
		// exists.
		new File(resourcePath).mkdirs();
	}

	public void deleteRecentServer() {
		RecentLoginServerList.getInstance().remove(GlobalStatus.sServerID);
	}
}
