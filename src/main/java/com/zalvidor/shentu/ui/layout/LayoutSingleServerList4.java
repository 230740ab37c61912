/*
 * Builds a server-selection screen that pages through server groups, the servers of the chosen
 * group and the recently used servers, 15 items per page. Each list is filled from OEMServerList
 * or RecentLoginServerList into its adapter, and a tap writes the chosen group and server into
 * GlobalStatus static fields before DataManager and DownloadManager are told to follow it. One
 * page counter is shared by all three lists, so every switch of panel resets it to 1 before
 * refreshing. setActivity must be called before the start button is used, because
 * clickStartGameBtn reports through the MainActivity it stores.
 */
package com.zalvidor.shentu.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.MarqueeTextView;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.style4.LoginListAdapter;
import com.zalvidor.shentu.ui.adapter.style4.ServerGroupListAdapter;
import com.zalvidor.shentu.ui.adapter.style4.ServerListAdapter;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayoutSingleServerList4 extends RelativeLayout {
    /**
     * Stays null until setActivity runs; clickStartGameBtn uses it without a check.
     */
    private MainActivity mainActivity = null;
    private LoginListAdapter loginListAdapter;
    private ServerGroupListAdapter serverGroupListAdapter;
    private ServerListAdapter serverListAdapter;
    /**
     * When true, selectServer reads positions as rows of the recent-login grid; when false, as
     * rows of the current group's server grid.
     */
    private boolean isShowRecent = false;
    /**
     * 1-based page number shared by the group, server and recent-login lists; each refresh turns
     * it into a start index of (curPageIndex - 1) * 15.
     */
    private int curPageIndex = 1;
    /**
     * Absolute index into OEMServerList's groups, not a grid position, so it stays valid while the
     * group grid pages.
     */
    private int selectedServerGroupIndex = 0;

    /**
     * touchCount and touchTime count quick taps on empty layout area for onTouchEvent; touchTime
     * of 0 means no tap has been counted yet.
     */
    private int touchCount;
    private long touchTime;

    /**
     * Page size for all three grids; the same constant turns a grid position back into a list
     * index, so the two must stay in step.
     */
    private final int MAX_PAGE_ITEM_NUM = 15;

    /**
     * The layout is looked up by resource name through UIUtil and inflated into this view before
     * initView runs, because initView finds its children by id.
     */
    public LayoutSingleServerList4(Context context, AttributeSet attrs) {
        super(context, attrs);

        int resID = UIUtil.getLayoutId(getContext(), "st_fragment_single_server_list4");
        LayoutInflater.from(context).inflate(resID, this);

        initView();
    }

    /**
     * The cast fails with ClassCastException for any activity that is not a MainActivity.
     */
    public void setActivity(Activity activity) {
        mainActivity = (MainActivity) activity;
    }

    /**
     * Finds each child by its resource name and attaches its listener; it runs once from the
     * constructor, and later data comes through updateUI and the refresh methods.
     */
    public void initView() {

        Button btnStartGame = findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
        btnStartGame.setBackground(UIUtil.getBitMap(getContext(), UIUtil.getDrawableId(getContext(), "st_style4_10")));
        // Sizes are scaled from a 1280x720 design; on a 1920x1080 screen both factors are 1.5,
        // giving a 336 by 121 pixel button.
        double scaleWidth = (double) DeviceUtil.sPixelWidth / 1280;
        double scaleHeight = (double) DeviceUtil.sPixelHeight / 720;
        btnStartGame.setWidth((int) (224 * scaleWidth));
        btnStartGame.setHeight((int) (81 * scaleHeight));
        btnStartGame.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                clickStartGameBtn();
            }
        });

        Button btnStartGame2 = findViewById(UIUtil.getViewId(getContext(), "BtnStartGame2"));
        btnStartGame2.setBackground(UIUtil.getBitMap(getContext(), UIUtil.getDrawableId(getContext(), "st_style4_10")));
        btnStartGame2.setWidth((int) (224 * scaleWidth));
        btnStartGame2.setHeight((int) (81 * scaleHeight));
        btnStartGame2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                clickStartGameBtn();
            }
        });

        // The arrows change the shared page without limits of their own; the refresh methods hide
        // the arrow containers on the first and last page, which keeps the counter in range.
        Button btnLastServerGroup = findViewById(UIUtil.getViewId(getContext(), "BtnLastServerGroup"));
        btnLastServerGroup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                curPageIndex--;
                refreshServerGroupList();
            }
        });

        Button btnNextServerGroup = findViewById(UIUtil.getViewId(getContext(), "BtnNextServerGroup"));
        btnNextServerGroup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                curPageIndex++;
                refreshServerGroupList();
            }
        });

        Button btnLastServers = findViewById(UIUtil.getViewId(getContext(), "BtnLastServers"));
        btnLastServers.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                curPageIndex--;
                refreshServerList();
            }
        });

        Button btnNextServers = findViewById(UIUtil.getViewId(getContext(), "BtnNextServers"));
        btnNextServers.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                curPageIndex++;
                refreshServerList();
            }
        });

        // Btn0 to Btn3 open the matching edition text of the selected group in the contents panel;
        // showOrHideBtns hides them while no group is picked.
        for (int i = 0; i <4; i++) {
            final int index = i;
            Button btn = findViewById(UIUtil.getViewId(getContext(), "Btn" + String.valueOf(i)));
            btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Reads selectedServerGroupIndex when clicked, so it shows the group chosen
                    // last, not the one current when the listener was set.
                    String content = OEMServerList.getInstance().getServerGroup(selectedServerGroupIndex).getEditionContent(index);
                    showContents(content);
                }
            });
        }

        Button btnServiceCenter = findViewById(UIUtil.getViewId(getContext(), "Btn4"));
        btnServiceCenter.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ServiceCenterDialog dialog = new ServiceCenterDialog(getContext());
                dialog.setDialogWindowAttr();
                dialog.show();
            }
        });

        // Returns to the group grid from its first page and leaves recent-login mode, so later
        // taps map to server rows.
        Button btnEdition = findViewById(UIUtil.getViewId(getContext(), "BtnEdition"));
        btnEdition.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isShowRecent = false;
                showOrHideBtns(false);
                curPageIndex = 1;
                refreshServerGroupList();
                showServerGroups();
            }
        });

        // isShowRecent is not set here; refreshRecentLoginServerList sets it only when the stored
        // list has entries.
        Button btnRecentLogin = findViewById(UIUtil.getViewId(getContext(), "BtnRecentLogin"));
        btnRecentLogin.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showOrHideBtns(false);
                curPageIndex = 1;
                refreshRecentLoginServerList();
                showLoginedServers();
            }
        });

        // Closes the contents panel and rebuilds the server grid from page 1, which also selects
        // that page's first server again.
        Button btnCloseEdition = findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
        btnCloseEdition.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showServers();
                showOrHideBtns(true);
                curPageIndex = 1;
                refreshServerList();
            }
        });

        // The adapter holds only names; a tapped position is mapped back to a group through
        // curPageIndex in selectServerGroup.
        GridView gridViewServerGroup = findViewById(UIUtil.getViewId(getContext(), "GridViewServerGroup"));
        serverGroupListAdapter = new ServerGroupListAdapter(getContext());
        gridViewServerGroup.setAdapter(serverGroupListAdapter);
        gridViewServerGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                showOrHideBtns(true);
                selectServerGroup(pos);
            }
        });

        GridView gridViewServers = findViewById(UIUtil.getViewId(getContext(), "GridViewServers"));
        serverListAdapter = new ServerListAdapter(getContext());
        gridViewServers.setAdapter(serverListAdapter);
        // Taps in either server grid set the mode first, because selectServer decides how to read
        // the position from isShowRecent.
        gridViewServers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                isShowRecent = false;
                selectServer(pos);
            }
        });

        GridView gridViewLoginServers = findViewById(UIUtil.getViewId(getContext(), "GridViewLoginServers"));
        loginListAdapter = new LoginListAdapter(getContext());
        gridViewLoginServers.setAdapter(loginListAdapter);
        gridViewLoginServers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                isShowRecent = true;
                selectServer(pos);
            }
        });

        TextView tUserProtocol4 = findViewById(UIUtil.getViewId(getContext(), "LabelUserProtocol4"));
        tUserProtocol4.setText(Html.fromHtml("<font color='#e6e5e3'>我已经详细阅读并同意</font>" + "<font color='#fecb3c'>游戏用户服务协议</font>"));
        tUserProtocol4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProtocolDialog dialog = new UserProtocolDialog(getContext());
                dialog.setDialogWindowAttr();
                dialog.show();
            }
        });

        // The agreement box starts checked; clickStartGameBtn refuses to start while it is
        // unchecked.
        CheckBox checkBox = findViewById(UIUtil.getViewId(getContext(), "CheckBoxUserProtocol4"));
        checkBox.setChecked(true);
    }

    /**
     * Fills the group grid for the current page and shows version labels; the protocol dialog
     * opens only when SharedPreference has no recorded acceptance, and the cast needs the context
     * to be an Activity.
     */
    public void updateUI() {
        refreshServerGroupList();
        showOrHideBtns(false);

        TextView textAppVersion = findViewById(UIUtil.getViewId(getContext(), "LabelAppVersion4"));
        textAppVersion.setText("App v" + AppInfo.getInstance().getVersionName());
        TextView textSoVersion = findViewById(UIUtil.getViewId(getContext(), "LabelSoVerion4"));
        textSoVersion.setText("Nav v" + SoInfo.getInstance().getName());

        if (!SharedPreference.getInstance().getAccptUserProtocol((Activity) getContext())){
            UserProtocolDialog dialog = new UserProtocolDialog(getContext());
            dialog.setDialogWindowAttr();
            dialog.show();
        }

        Button btnEdition = findViewById(UIUtil.getViewId(getContext(), "BtnEdition"));
        btnEdition.setBackground(UIUtil.getBitMap(getContext(), UIUtil.getDrawableId(getContext(), "st_style4_06")));

        Button btnRecentLogin = findViewById(UIUtil.getViewId(getContext(), "BtnRecentLogin"));
        btnRecentLogin.setBackground(UIUtil.getBitMap(getContext(), UIUtil.getDrawableId(getContext(), "st_style4_05")));
    }

    /**
     * Rebuilds the group grid for curPageIndex and hides the arrow containers on the edge pages;
     * with no adapter it does nothing.
     */
    private void refreshServerGroupList() {
        if (serverGroupListAdapter != null){
            serverGroupListAdapter.clear();

            ArrayList<ServerGroup> servergroups = OEMServerList.getInstance().getServerGroups();
            int max_size = servergroups.size();
            // With 37 groups on page 3: startIndex is 30, num is 7 and endIndex is 37, which
            // equals the size, so the next arrow is hidden.
            int startIndex = (curPageIndex - 1) * MAX_PAGE_ITEM_NUM;
            int num = getShowInPageNum(curPageIndex, max_size);
            int endIndex = startIndex + num;

            RelativeLayout rLayout = findViewById(UIUtil.getViewId(getContext(), "RLLastServerGroup"));
            if (curPageIndex == 1) {
                rLayout.setVisibility(INVISIBLE);
            } else {
                rLayout.setVisibility(VISIBLE);
            }
            rLayout = findViewById(UIUtil.getViewId(getContext(), "RLNextServerGroup"));
            if (endIndex == max_size) {
                rLayout.setVisibility(INVISIBLE);
            } else {
                rLayout.setVisibility(VISIBLE);
            }

            // Null groups are skipped without a blank row, which would shift later rows against
            // the index that selectServerGroup computes.
            for (int i = startIndex; i < endIndex; i++) {
                ServerGroup sg = servergroups.get(i);
                if (sg != null) {
                    serverGroupListAdapter.addTitle(sg.getName());
                }
            }
            serverGroupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a grid position into an absolute group index, stores that group's app id and name in
     * GlobalStatus, then opens its server list from page 1.
     */
    public void selectServerGroup(int selectIndex) {
        if (selectIndex < 0 || serverGroupListAdapter.getCount() < selectIndex) {
            return;
        }

        // Clears the server choice first, so if the new group has no servers, sServerID stays 0
        // and the start button asks for a choice.
        GlobalStatus.sServerID = 0;
        GlobalStatus.sGameID = "";
        // On page 2, grid position 4 is group 15 + 4 = 19; this has to be computed before
        // curPageIndex is reset below.
        selectedServerGroupIndex = (curPageIndex - 1) * MAX_PAGE_ITEM_NUM + selectIndex;
        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
        if (serverGroups != null && serverGroups.size() > selectedServerGroupIndex) {
            ServerGroup sg = serverGroups.get(selectedServerGroupIndex);
            if (sg != null) {
                GlobalStatus.sGroupAppID = sg.getAppID();
                GlobalStatus.sGroupName = sg.getName();
            }
        }

        // The page reset comes after the index is computed and before refreshServerList, which
        // pages the new group from its start.
        curPageIndex = 1;
        refreshServerList();
        showServers();

        Button btnServerGroup = findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
        btnServerGroup.setText(GlobalStatus.sGroupName);
    }

    /**
     * Lists the selected group's servers for the current page, selects that page's first row, and
     * shows the group's notice in the marquee.
     */
    public void refreshServerList() {
        if (serverListAdapter != null) {
            serverListAdapter.clear();

            // When the group has no list the method returns after clearing the adapter but before
            // notifying it or updating arrows and notice.
            List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectedServerGroupIndex);
            if (servers == null) {
                return;
            }
            int max_size = servers.size();
            int startIndex = (curPageIndex - 1) * MAX_PAGE_ITEM_NUM;
            int num = getShowInPageNum(curPageIndex, max_size);
            int endIndex = startIndex + num;

            RelativeLayout rLayout = findViewById(UIUtil.getViewId(getContext(), "RLLastServers"));
            if (curPageIndex == 1) {
                rLayout.setVisibility(INVISIBLE);
            } else {
                rLayout.setVisibility(VISIBLE);
            }
            rLayout = findViewById(UIUtil.getViewId(getContext(), "RLNextServers"));
            if (endIndex == max_size) {
                rLayout.setVisibility(INVISIBLE);
            } else {
                rLayout.setVisibility(VISIBLE);
            }

            for (int i = startIndex; i < endIndex; i++) {
                Server s = servers.get(i);
                if (s != null) {
                    serverListAdapter.addTitle(s.getName());
                }
            }

            // Row 0 is highlighted and then selected through selectServer, so GlobalStatus always
            // points at a shown server after a refresh of a non-empty list.
            serverListAdapter.setSelectItem(0);
            serverListAdapter.notifyDataSetChanged();
            if (servers.size() > 0) {
                selectServer(0);
            }

            // selectedServerGroupIndex starts at 0 and is only ever set from non-negative
            // positions, so the fallback text is normally written by showNotice when the notice is
            // empty.
            if (selectedServerGroupIndex >= 0) {
                ServerGroup sg = OEMServerList.getInstance().getServerGroup(selectedServerGroupIndex);
                if (sg != null) {
                    showNotice(sg.getNotice());
                    GlobalStatus.sNotice = sg.getNotice();
                }
            } else {
                showNotice("当前版本无公告");
            }
        }
    }

    /**
     * Turns a row of the visible grid into a server, fills sServerID, sServerName and
     * sResourceType in GlobalStatus, highlights the row, and then has DataManager and
     * DownloadManager follow the new server.
     */
    public void selectServer(int serverIndex) {
        // Both fields are cleared first, so a position that maps to no server leaves sServerID at
        // 0.
        GlobalStatus.sServerID = 0;
        GlobalStatus.sServerName = "";
        if (isShowRecent) {
            ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
            if (loginList == null) {
                return;
            }
            // The rows skip entries whose server is gone, so the row index is counted over the
            // entries that still exist to find the stored one.
            int shownIndex = (curPageIndex - 1) * MAX_PAGE_ITEM_NUM + serverIndex;
            int realIndex = loginList.size();
            // With three stored entries whose second server is gone, row 1 on page 1 gives
            // shownIndex 1: entry 0 counts it down to 0, entry 1 is skipped before the decrement,
            // entry 2 matches, and the loop stops once realIndex is no longer the size.
            for (int i = 0; i < loginList.size() && realIndex == loginList.size(); i++) {
                if (OEMServerList.getInstance().getServerById(Integer.parseInt(loginList.get(i).get("ServerID"))) != null
                        && shownIndex-- == 0) {
                    realIndex = i;
                }
            }
            // realIndex still equal to the size means no existing entry matched, so nothing is
            // selected and GlobalStatus stays cleared.
            if (realIndex < loginList.size()) {
                GlobalStatus.sServerID = Integer.parseInt(loginList.get(realIndex).get("ServerID"));
                GlobalStatus.sServerName = loginList.get(realIndex).get("ServerName");

                Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
                if (server != null) {
                    GlobalStatus.sResourceType = server.getResType();
                    ServerGroup sg = OEMServerList.getInstance().getServerGroupById(server.getGroupId());
                    if (sg != null) {
                        GlobalStatus.sGroupAppID = sg.getAppID();
                    }
                }

                loginListAdapter.setSelectItem(serverIndex);
                loginListAdapter.notifyDataSetChanged();
            }
        } else {
            // Position 3 on page 2 is server 18 of the selected group; a position past the end
            // leaves the cleared values but still highlights the row.
            int realIndex = (curPageIndex - 1) * MAX_PAGE_ITEM_NUM + serverIndex;
            List<Server> ss = OEMServerList.getInstance().getServerListByGroupIndex(selectedServerGroupIndex);
            if (ss != null) {
                if (ss.size() > realIndex) {
                    Server server = ss.get(realIndex);
                    if (server == null) {
                        return;
                    }
                    GlobalStatus.sServerID = server.getAreaId();
                    GlobalStatus.sServerName = server.getName();
                    GlobalStatus.sResourceType = server.getResType();
                }
            }


            Tools.log("selectIndex = " + serverIndex + " realIndex = " + realIndex + " serverId = " + GlobalStatus.sServerID + " serverName = " + GlobalStatus.sServerName);
            serverListAdapter.setSelectItem(serverIndex);
            serverListAdapter.notifyDataSetChanged();
        }

        // These run for both modes and even when no server matched, so both managers always see
        // the latest sServerID, 0 included.
        DataManager.getInstance().initResourcePath();
        //changeServerID用于设置当前要下载的游戏版本
        DownloadManager.getInstance().changeServerID();
    }

    /**
     * Lists the stored recent logins whose server still exists, then selects the first row in
     * recent mode.
     */
    public void refreshRecentLoginServerList() {
        if (loginListAdapter != null) {
            loginListAdapter.clear();

            ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
            if (loginList != null) {
                int max_size = loginList.size();
                // The arrow state is worked out from the full stored count, while the rows below
                // are filtered by existence, so the two can differ when entries were dropped.
                int startIndex = (curPageIndex - 1) * MAX_PAGE_ITEM_NUM;
                int num = getShowInPageNum(curPageIndex, max_size);
                int endIndex = startIndex + num;

                RelativeLayout rLayout = findViewById(UIUtil.getViewId(getContext(), "RLLastLoginServers"));
                if (curPageIndex == 1) {
                    rLayout.setVisibility(INVISIBLE);
                } else {
                    rLayout.setVisibility(VISIBLE);
                }
                rLayout = findViewById(UIUtil.getViewId(getContext(), "RLNextLoginServers"));
                if (endIndex == max_size) {
                    rLayout.setVisibility(INVISIBLE);
                } else {
                    rLayout.setVisibility(VISIBLE);
                }

                // Entries are filtered by existence; selectServer maps a shown position back to its
                // stored entry.
                for (int i = 0; i < loginList.size(); i++) {
                    int server_id = Integer.parseInt(loginList.get(i).get("ServerID"));
                    Server server = OEMServerList.getInstance().getServerById(server_id);
                    //如果在列表中能够找到则显示，否则剔除
                    if (server != null) {
                        String groupName = loginList.get(i).get("GroupName");
                        if (groupName == null) {
                            groupName = "";
                        }
                        loginListAdapter.addTitle(groupName, loginList.get(i).get("ServerName"));
                    }
                }
                loginListAdapter.notifyDataSetChanged();

                // The count is of stored entries, not shown rows; selectServer(0) then finds the
                // first entry whose server still exists.
                if (loginList.size() > 0) {
                    isShowRecent = true;
                    selectServer(0);
                }
            }
        }
    }

    /**
     * 判定每一页显示的数据个数
     */
    private int getShowInPageNum(int pageIndex, int max_size) {
        // With 37 items, page 3 gives 45 > 37, so 37 - 30 = 7; page 2 gives exactly 30 <= 37 and
        // keeps 15. An empty list on page 1 gives 0.
        int num = MAX_PAGE_ITEM_NUM;
        if (pageIndex * MAX_PAGE_ITEM_NUM > max_size){
            num = max_size - (pageIndex -1) * MAX_PAGE_ITEM_NUM;
        }
        return num;
    }

    /**
     * Shows only the group grid and hides the close button; the two tab backgrounds mark the
     * edition tab as current.
     */
    private void showServerGroups() {
        RelativeLayout rLayout = findViewById(UIUtil.getViewId(getContext(), "RLServerGroup"));
        rLayout.setVisibility(VISIBLE);
        rLayout = findViewById(UIUtil.getViewId(getContext(), "RLServers"));
        rLayout.setVisibility(INVISIBLE);
        rLayout = findViewById(UIUtil.getViewId(getContext(), "RLLoginServers"));
        rLayout.setVisibility(INVISIBLE);
        rLayout = findViewById(UIUtil.getViewId(getContext(), "RLContents"));
        rLayout.setVisibility(INVISIBLE);

        Button btnCloseEdition = findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
        btnCloseEdition.setVisibility(INVISIBLE);

        Button btnEdition = findViewById(UIUtil.getViewId(getContext(), "BtnEdition"));
        btnEdition.setBackground(UIUtil.getBitMap(getContext(), UIUtil.getDrawableId(getContext(), "st_style4_06")));

        Button btnRecentLogin = findViewById(UIUtil.getViewId(getContext(), "BtnRecentLogin"));
        btnRecentLogin.setBackground(UIUtil.getBitMap(getContext(), UIUtil.getDrawableId(getContext(), "st_style4_05")));
    }

    /**
     * Shows only the current group's servers; the tab backgrounds are left as they were.
     */
    private void showServers() {
        RelativeLayout rLayout = findViewById(UIUtil.getViewId(getContext(), "RLServerGroup"));
        rLayout.setVisibility(INVISIBLE);
        rLayout = findViewById(UIUtil.getViewId(getContext(), "RLServers"));
        rLayout.setVisibility(VISIBLE);
        rLayout = findViewById(UIUtil.getViewId(getContext(), "RLLoginServers"));
        rLayout.setVisibility(INVISIBLE);
        rLayout = findViewById(UIUtil.getViewId(getContext(), "RLContents"));
        rLayout.setVisibility(INVISIBLE);

        Button btnCloseEdition = findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
        btnCloseEdition.setVisibility(INVISIBLE);
    }

    /**
     * Mirror of showServerGroups: the recent grid is shown and the two tab backgrounds swap
     * images.
     */
    private void showLoginedServers() {
        RelativeLayout rLayout = findViewById(UIUtil.getViewId(getContext(), "RLServerGroup"));
        rLayout.setVisibility(INVISIBLE);
        rLayout = findViewById(UIUtil.getViewId(getContext(), "RLServers"));
        rLayout.setVisibility(INVISIBLE);
        rLayout = findViewById(UIUtil.getViewId(getContext(), "RLLoginServers"));
        rLayout.setVisibility(VISIBLE);
        rLayout = findViewById(UIUtil.getViewId(getContext(), "RLContents"));
        rLayout.setVisibility(INVISIBLE);

        Button btnCloseEdition = findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
        btnCloseEdition.setVisibility(INVISIBLE);

        Button btnEdition = findViewById(UIUtil.getViewId(getContext(), "BtnEdition"));
        btnEdition.setBackground(UIUtil.getBitMap(getContext(), UIUtil.getDrawableId(getContext(), "st_style4_05")));

        Button btnRecentLogin = findViewById(UIUtil.getViewId(getContext(), "BtnRecentLogin"));
        btnRecentLogin.setBackground(UIUtil.getBitMap(getContext(), UIUtil.getDrawableId(getContext(), "st_style4_06")));
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' space, so the layout around them does not
     * move.
     */
    private void showOrHideBtns(boolean showFlag) {
        for (int i = 0; i < 4; i++) {
            Button btn = findViewById(UIUtil.getViewId(getContext(), "Btn" + String.valueOf(i)));
            if (showFlag) {
                btn.setVisibility(VISIBLE);
            } else {
                btn.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Only the server panel is hidden here; the group and recent panels keep their visibility, and
     * the content string is parsed as HTML.
     */
    public void showContents(String content) {
        RelativeLayout rLayout = findViewById(UIUtil.getViewId(getContext(), "RLServers"));
        rLayout.setVisibility(INVISIBLE);
        rLayout = findViewById(UIUtil.getViewId(getContext(), "RLContents"));
        rLayout.setVisibility(VISIBLE);

        Button btnCloseEdition = findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
        btnCloseEdition.setVisibility(VISIBLE);

        TextView textView = findViewById(UIUtil.getViewId(getContext(), "textContent"));
        textView.setText(Html.fromHtml(content));

        Button btnServerGroup = findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup2"));
        btnServerGroup.setText(GlobalStatus.sGroupName);
    }

    /**
     * Null or empty notices show a fixed text; other notices are parsed as HTML, and scrolling is
     * switched on in both cases.
     */
    private void showNotice(String noticeText) {
        MarqueeTextView tv = findViewById(UIUtil.getViewId(getContext(), "textNotice"));
        tv.setMarqueeEnable(true);
        if (noticeText == null || noticeText.isEmpty()) {
            tv.setText("当前版本无公告");
            return;
        }
        tv.setText(Html.fromHtml(noticeText));
    }

    /**
     * Checks in order the agreement box, a chosen server, and that the server still exists, then
     * starts the resource download and hides this screen.
     */
    public void clickStartGameBtn() {
        CheckBox checkBox = findViewById(UIUtil.getViewId(getContext(), "CheckBoxUserProtocol4"));
        if (!checkBox.isChecked()){
            mainActivity.showToast("请勾选同意下方的服务协议，才可进入游戏哦");
            return;
        }

        // sServerID of 0 is the cleared value written by selectServerGroup and selectServer when
        // nothing is chosen.
        if (0 == GlobalStatus.sServerID) {
            mainActivity.showToast("请先选择一个游戏版本");
            return;
        }

        // A stored id that no longer resolves goes through DataManager.deleteRecentServer and a
        // rebuilt recent list, and the user is asked to choose again.
        Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (server == null) {
            DataManager.getInstance().deleteRecentServer();
            refreshRecentLoginServerList();
            mainActivity.showAlertDialog(Constants.AlertDialogType.NULL, "该区已经被合并至其他区，请重新选区");
            return;
        }

        // The download step is set before the dialog opens, so the dialog starts at the
        // update-info stage with both bars at 0.
        GlobalStatus.sEnterGame = true;
        Tools.log("server id = " + GlobalStatus.sServerID + " name = " + GlobalStatus.sServerName);
        DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);
        mainActivity.showDownloadResourceDialog();
        mainActivity.updateDownloadResourceDialog("正在下载版本文件", "进度：", 0,
                "更新阶段：更新官方资料", "进度：", 0);
        mainActivity.hideLayout();
    }

    /**
     * Five presses within two seconds of each other on this layout's own area toggle test servers
     * in OEMServerList and reopen the group grid from page 1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                long curTime = System.currentTimeMillis();
                // 超过2秒重新计数，或重复计数
                if ((curTime - touchTime) >= 2000 && touchTime != 0) {
                    touchCount = 1;
                    touchTime = curTime;
                } else {
                    touchCount++;
                    touchTime = curTime;
                }

                // The count and time are reset before the toggle, so the next five presses start a
                // fresh sequence.
                if (touchCount >= 5) {
                    touchCount = 0;
                    touchTime = 0;

                    // The group list is rebuilt right after the flag flips, so the grid matches
                    // OEMServerList's new state.
                    boolean isShowTestServer = OEMServerList.getInstance().getShowTestServer();
                    OEMServerList.getInstance().setShowTestServer(!isShowTestServer);
                    isShowRecent = false;
                    showOrHideBtns(false);
                    curPageIndex = 1;
                    refreshServerGroupList();
                    showServerGroups();
                }
            }

            break;
            default:
                break;
        }
        // The event is passed on to the base class so the view's normal touch handling still runs.
        return super.onTouchEvent(event);
    }
}
