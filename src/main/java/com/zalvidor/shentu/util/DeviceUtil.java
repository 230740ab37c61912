/*
 * Screen size in pixels shared by the UI. It holds 1280×720 until MainActivity stores the real
 * long and short sides.
 */
package com.zalvidor.shentu.util;

public class DeviceUtil {
	public static int sPixelWidth = 1280;
	public static int sPixelHeight = 720;
}
