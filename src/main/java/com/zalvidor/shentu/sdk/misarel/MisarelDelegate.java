package com.zalvidor.shentu.sdk.misarel;

import android.app.Activity;

/**
 * Holds what the risk-control SDK works with: the game activity and the player's guid.
 */
public class MisarelDelegate {
	private static MisarelDelegate sInstance;
	Activity activity;
	long guid;

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized MisarelDelegate getInstance() {
		if (sInstance == null) {
			sInstance = new MisarelDelegate();
		}
		return sInstance;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Stored in a package-private field for the code in this package.
	 */
	public void setGuid(long guid) {
		this.guid = guid;
	}
}
