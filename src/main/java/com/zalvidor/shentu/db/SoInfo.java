/*
 * Records the name, file path, MD5 and CPU type of a downloaded game library in a preferences file
 * named by the constructor. A subclass can pass another file name and so keep its own separate
 * record. Every getter reads preferences on each call and returns "" when nothing was saved.
 */
package com.zalvidor.shentu.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvidor.shentu.MainApplication;

/**
 * The game library downloaded for the official servers, kept in SharedPreferences.
 */
public class SoInfo {
	private static SoInfo instance;
	private final String prefName;

	/**
	 * Protected so a subclass can supply its own preferences file name.
	 */
	protected SoInfo(String prefName) {
		this.prefName = prefName;
	}

	public static SoInfo getInstance() {
		if (instance == null) {
			instance = new SoInfo("SoInfo");
		}
		return instance;
	}

	protected SharedPreferences prefs() {
		return MainApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	/**
	 * All four values go into one edit, so they are replaced together.
	 */
	public void save(String name, String path, String md5, String cpuType) {
		prefs().edit().putString("name", name).putString("path", path).putString("md5", md5)
				.putString("cpu_type", cpuType).apply();
	}

	public String getName() {
		return prefs().getString("name", "");
	}

	public String getSoPath() {
		return prefs().getString("path", "");
	}

	public String getMD5() {
		return prefs().getString("md5", "");
	}

	public String getCpuType() {
		return prefs().getString("cpu_type", "");
	}
}
