package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;

/**
 * The game library downloaded for the test servers (client no not "0"), kept apart from the
 * official one.
 */
public class TestSoInfo extends SoInfo {
	private static TestSoInfo instance;

	private TestSoInfo() {
		super("TestSoInfo");
	}

	public static TestSoInfo getInstance() {
		if (instance == null) {
			instance = new TestSoInfo();
		}
		return instance;
	}

	/**
	 * Same layout as the official path plus a "test" folder, so the two libraries never overwrite
	 * each other.
	 */
	public static String defaultPath() {
		return MainApplication.getInstance().getWritablePath() + "/so/test/armeabi-v7a/libcocos2dcpp.so";
	}

	/**
	 * Before any save this falls back to the default path rather than "".
	 */
	@Override
	public String getSoPath() {
		return prefs().getString("path", defaultPath());
	}
}
