/*
 * One server group read from JSON. Its servers are built here and tagged with the group's id, so
 * each Server can find its group again.
 */
package com.zalvidor.shentu.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ServerGroup {
	private int id;
	private String name;
	private String appID;
	private String notice;
	/**
	 * Always holds four slots, and create fills each one so none stays null.
	 */
	private String[] editions = new String[4];
	private ArrayList<Server> servers = new ArrayList<Server>();

	public static ServerGroup create(JSONObject json) {
		ServerGroup sg = new ServerGroup();
		sg.id = json.optInt("id");
		sg.name = json.optString("name");
		sg.appID = json.optString("app_id");
		sg.notice = json.optString("notice");
		JSONArray ed = json.optJSONArray("editions");
		for (int i = 0; i < sg.editions.length; i++) {
			// A missing editions array or a position past its end gives "". Example: a two-item
			// array leaves slots 2 and 3 empty.
			sg.editions[i] = ed != null ? ed.optString(i, "") : "";
		}
		JSONArray ss = json.optJSONArray("servers");
		// A missing "servers" array leaves the list empty.
		for (int i = 0; ss != null && i < ss.length(); i++) {
			sg.servers.add(Server.create(ss.optJSONObject(i), sg.id));
		}
		return sg;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAppID() {
		return appID;
	}

	public String getNotice() {
		return notice;
	}

	public String getEditionContent(int index) {
		// An index outside 0..3 gives "" instead of throwing.
		return index >= 0 && index < editions.length ? editions[index] : "";
	}

	/**
	 * Returns the group's own list, so changes made by a caller show up in the group.
	 */
	public ArrayList<Server> getServers() {
		return servers;
	}
}
