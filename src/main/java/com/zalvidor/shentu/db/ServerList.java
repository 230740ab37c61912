/*
 * Reads the bundled serverlist.json, keeping its "ServerList" object as a string map and turning
 * each entry of "groups" into a ServerGroup that is handed to OEMServerList. load must run before
 * getMapValue, which otherwise sees an empty map and returns "" for every key.
 */
package com.zalvidor.shentu.db;

import android.content.Context;

import com.zalvidor.shentu.model.ServerGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The server list shipped with the app (assets/serverlist.json): the flat "ServerList" values
 * and the server groups, read once at start.
 */
public class ServerList {
	private static ServerList instance;
	private Map<String, String> values = new HashMap<String, String>();

	public static ServerList getInstance() {
		if (instance == null) {
			instance = new ServerList();
		}
		return instance;
	}

	/**
	 * Any failure to open or parse the asset, including a missing "ServerList" or "groups" key, is
	 * rethrown as an unchecked exception that wraps the cause.
	 */
	public void load(Context context) {
		try {
			InputStream is = context.getAssets().open("serverlist.json");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The whole asset is collected before decoding as UTF-8, so a multi-byte character
			// split across two buffer reads still decodes correctly.
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			JSONObject root = new JSONObject(bos.toString("UTF-8"));
			JSONObject flat = root.getJSONObject("ServerList");
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<String> it = flat.keys(); it.hasNext(); ) {
				String key = it.next();
				map.put(key, flat.getString(key));
			}
			// The new map replaces the old one only after every key has been read.
			values = map;
			ArrayList<ServerGroup> groups = new ArrayList<ServerGroup>();
			JSONArray arr = root.getJSONArray("groups");
			for (int i = 0; i < arr.length(); i++) {
				groups.add(ServerGroup.create(arr.getJSONObject(i)));
			}
			OEMServerList.getInstance().setAllGroups(groups);
		} catch (Exception e) {
			throw new RuntimeException("serverlist.json", e);
		}
	}

	/**
	 * Never returns null: an unknown key or one read before load gives "".
	 */
	public String getMapValue(String key) {
		String v = values.get(key);
		return v == null ? "" : v;
	}
}
