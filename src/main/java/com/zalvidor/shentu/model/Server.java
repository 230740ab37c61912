/*
 * Describes one game server read from an entry of a group's "servers" array. The group id comes
 * from the caller, not from the JSON.
 */
package com.zalvidor.shentu.model;

import org.json.JSONObject;

public class Server {
	private int areaId;
	private String name;
	private int resType;
	private int groupId;
	private String clientNo;

	public static Server create(JSONObject json, int groupId) {
		Server s = new Server();
		s.areaId = json.optInt("area_id");
		s.name = json.optString("name");
		s.resType = json.optInt("res_type");
		// A missing client_no defaults to "0", so such a server counts as official. Missing
		// numbers become 0 and a missing name becomes "".
		s.clientNo = json.optString("client_no", "0");
		s.groupId = groupId;
		return s;
	}

	public int getAreaId() {
		return areaId;
	}

	public String getName() {
		return name;
	}

	public int getResType() {
		return resType;
	}

	public int getGroupId() {
		return groupId;
	}

	/**
	 * "0" for an official server; any other value marks a test server.
	 */
	public String getClientNo() {
		return clientNo;
	}
}
