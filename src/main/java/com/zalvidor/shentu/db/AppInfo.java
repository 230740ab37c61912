/*
 * Lazily created singleton that reports the installed package's version name.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;

public class AppInfo {
	private static AppInfo instance;

	public static AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}

	public String getVersionName() {
		// Goes through MainApplication's static instance, so MainApplication.onCreate must have
		// run first; any failure yields an empty string.
		MainApplication app = MainApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
