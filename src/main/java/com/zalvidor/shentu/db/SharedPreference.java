/*
 * Stores one flag, whether the user accepted the user agreement, in the "shentu" preferences file,
 * reached through whichever Context the caller passes.
 */
package com.zalvidor.shentu.db;

import android.content.Context;

public class SharedPreference {
	private static SharedPreference instance;

	public static SharedPreference getInstance() {
		if (instance == null) {
			instance = new SharedPreference();
		}
		return instance;
	}

	/**
	 * Stays false until setAccptUserProtocol has stored true.
	 */
	public boolean getAccptUserProtocol(Context context) {
		return context.getSharedPreferences("shentu", Context.MODE_PRIVATE).getBoolean("AccptUserProtocol", false);
	}

	public void setAccptUserProtocol(Context context, boolean accept) {
		context.getSharedPreferences("shentu", Context.MODE_PRIVATE).edit().putBoolean("AccptUserProtocol", accept).apply();
	}
}
