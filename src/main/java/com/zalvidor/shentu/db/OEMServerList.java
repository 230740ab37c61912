/*
 * Holds every server group and filters them on demand: each query rebuilds the listed view from
 * allGroups and the current toggle, so results change as soon as the toggle does. The indexes used
 * by getServerGroup and getServerListByGroupIndex count only listed groups, and the lookups by id
 * see only listed groups and servers. A new setAllGroups turns the toggle back off.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;

import java.util.ArrayList;

/**
 * The server groups as the launcher lists them. Test servers (client no not "0") are listed only
 * while the test-server toggle is on; a group with no listed server is not listed.
 */
public class OEMServerList {
	private static OEMServerList instance;
	private ArrayList<ServerGroup> allGroups = new ArrayList<ServerGroup>();
	private boolean showTestServer = false;

	public static OEMServerList getInstance() {
		if (instance == null) {
			instance = new OEMServerList();
		}
		return instance;
	}

	void setAllGroups(ArrayList<ServerGroup> groups) {
		allGroups = groups;
		showTestServer = false;
	}

	public boolean getShowTestServer() {
		return showTestServer;
	}

	public void setShowTestServer(boolean show) {
		showTestServer = show;
	}

	private ArrayList<Server> listedServers(ServerGroup sg) {
		ArrayList<Server> list = new ArrayList<Server>();
		for (Server s : sg.getServers()) {
			// The comparison starts from the literal, so a null client number counts as a test
			// server instead of throwing.
			if (showTestServer || "0".equals(s.getClientNo())) {
				list.add(s);
			}
		}
		return list;
	}

	public ArrayList<ServerGroup> getServerGroups() {
		ArrayList<ServerGroup> list = new ArrayList<ServerGroup>();
		for (ServerGroup sg : allGroups) {
			if (!listedServers(sg).isEmpty()) {
				list.add(sg);
			}
		}
		return list;
	}

	public ServerGroup getServerGroup(int index) {
		ArrayList<ServerGroup> groups = getServerGroups();
		// An out-of-range index, including -1, yields null rather than an exception, and
		// getServerListByGroupIndex passes that null on.
		return index >= 0 && index < groups.size() ? groups.get(index) : null;
	}

	public ArrayList<Server> getServerListByGroupIndex(int index) {
		ServerGroup sg = getServerGroup(index);
		return sg != null ? listedServers(sg) : null;
	}

	public ServerGroup getServerGroupById(int groupId) {
		for (ServerGroup sg : getServerGroups()) {
			// Returns the first listed group with this id, so a duplicate id resolves to the
			// earliest group.
			if (sg.getId() == groupId) {
				return sg;
			}
		}
		return null;
	}

	public Server getServerById(int areaId) {
		// Scans each group's listed servers in order and returns the first match, so a duplicate
		// area id resolves to the earliest group.
		for (ServerGroup sg : allGroups) {
			for (Server s : listedServers(sg)) {
				if (s.getAreaId() == areaId) {
					return s;
				}
			}
		}
		return null;
	}
}
