/*
 * Stores itself in a static field at startup so other code can reach the Application, then loads
 * the server list. The writable path is its internal files directory.
 */
package com.zalvidor.shentu;

import android.app.Application;

import com.zalvidor.shentu.db.ServerList;

public class MainApplication extends Application {
	private static MainApplication instance;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The field is set before load, so any code that load runs can already call getInstance.
		instance = this;
		ServerList.getInstance().load(this);
	}

	public String getWritablePath() {
		return getFilesDir().getAbsolutePath();
	}
}
