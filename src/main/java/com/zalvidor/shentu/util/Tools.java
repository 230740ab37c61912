package com.zalvidor.shentu.util;

import android.util.Log;

public class Tools {
	public static void log(String msg) {
		Log.d("shentu", msg);
	}

	/**
	 * Drops line breaks and tabs so a title stays on one line.
	 */
	public static String StringFilter(String str) {
		// Null gives "". Trimming happens after removal, so " A\r\nB\t" gives "AB".
		return str == null ? "" : str.replaceAll("[\\r\\n\\t]", "").trim();
	}
}
