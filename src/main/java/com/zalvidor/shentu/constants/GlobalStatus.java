package com.zalvidor.shentu.constants;

/**
 * Mutable static fields shared across the process with no synchronization; strings start empty,
 * ints at zero and sEnterGame at false.
 */
public class GlobalStatus {
	public static String sGroupAppID = "";
	public static String sGroupName = "";
	public static String sServerName = "";
	public static String sGameID = "";
	public static String sNotice = "";
	public static int sServerID = 0;
	public static int sResourceType = 0;
	public static boolean sEnterGame = false;
}
