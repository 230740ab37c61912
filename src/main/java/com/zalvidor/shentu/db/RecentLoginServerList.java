/*
 * Keeps a newest-first list of started servers as one JSON array string under the key "list" in
 * its own preferences file. Every public call re-reads that string into a fresh list of maps. Each
 * change edits that list and writes the whole array back, so nothing is cached between calls. add
 * first drops any entry with the same id and then puts the new entry at the front, so each id
 * appears at most once.
 */
package com.zalvidor.shentu.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvidor.shentu.MainApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Servers the player started, newest first, kept in SharedPreferences. Each entry has the keys
 * ServerID, ServerName and GroupName.
 */
public class RecentLoginServerList {
	private static RecentLoginServerList instance;

	public static RecentLoginServerList getInstance() {
		if (instance == null) {
			instance = new RecentLoginServerList();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return MainApplication.getInstance().getSharedPreferences("RecentLoginServerList", Context.MODE_PRIVATE);
	}

	/**
	 * Returns an empty list when nothing is stored or when the stored text fails to parse. An
	 * entry missing a key gets "" for it from optString.
	 */
	public ArrayList<Map<String, String>> getArrayList() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONArray arr = new JSONArray(prefs().getString("list", "[]"));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("ServerID", o.optString("ServerID"));
				map.put("ServerName", o.optString("ServerName"));
				map.put("GroupName", o.optString("GroupName"));
				list.add(map);
			}
		} catch (Exception e) {
			// Drops entries parsed before the failure, so callers see either every entry or none.
			list.clear();
		}
		return list;
	}

	private void save(ArrayList<Map<String, String>> list) {
		JSONArray arr = new JSONArray();
		for (Map<String, String> map : list) {
			arr.put(new JSONObject(map));
		}
		// apply writes to disk in the background, but the in-memory preferences already hold the
		// new string for the next getArrayList.
		prefs().edit().putString("list", arr.toString()).apply();
	}

	/**
	 * Example: with stored ids 5 then 7, add(7, ...) removes the old 7 and leaves the order 7, 5.
	 */
	public void add(int serverId, String serverName, String groupName) {
		ArrayList<Map<String, String>> list = getArrayList();
		remove(list, serverId);
		Map<String, String> map = new HashMap<String, String>();
		map.put("ServerID", String.valueOf(serverId));
		map.put("ServerName", serverName);
		map.put("GroupName", groupName);
		list.add(0, map);
		save(list);
	}

	public void remove(int serverId) {
		ArrayList<Map<String, String>> list = getArrayList();
		remove(list, serverId);
		save(list);
	}

	private void remove(ArrayList<Map<String, String>> list, int serverId) {
		// Walks backwards so that removing index i does not shift entries that are still to be
		// checked.
		for (int i = list.size() - 1; i >= 0; i--) {
			// Ids are stored as decimal strings, so the int is turned into a string before
			// comparing.
			if (String.valueOf(serverId).equals(list.get(i).get("ServerID"))) {
				list.remove(i);
			}
		}
	}
}
