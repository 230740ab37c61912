/*
 * Backs a ListView of servers, one row per addTitle call showing only the server name, with the
 * row at the stored selection index given a different background. Layout, view and drawable ids
 * are resolved through UIUtil from the string names given, so st_listview_style4_logined_servers
 * and its TextServerName and ImageBg views must exist under those names. Rows reuse a ListItemView
 * holder kept in the view tag, and callers trigger the redraw after changes.
 */
package com.zalvidor.shentu.ui.adapter.style4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.util.UIUtil;

import java.util.ArrayList;

public class LoginListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ListItem> list;
    /**
     * Selected position: 0 after construction, so the first server starts highlighted, and -1
     * after clear, so none is highlighted until setSelectItem is called.
     */
    private int selectItemIndex = -1;

    public LoginListAdapter(Context context) {
        this.context = context;
        selectItemIndex = 0;
        list = new ArrayList<ListItem>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItemView listItemView;
        if (convertView == null) {
            // The layout and view-id lookups run only when a new row is inflated. A recycled row
            // reuses the holder from its tag, which keeps the name-based lookups off the common
            // path.
            convertView = LayoutInflater.from(context).inflate(UIUtil.getLayoutId(context,"st_listview_style4_logined_servers"),
                    null);
            listItemView = new ListItemView();
            listItemView.TextServerName = convertView.findViewById(UIUtil.getViewId(context,"TextServerName"));
            listItemView.ImgBg = convertView.findViewById(UIUtil.getViewId(context,"ImageBg"));
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        
        final String serverName = list.get(position).getServerName();
        listItemView.TextServerName.setText(serverName);

        // Both branches set a background because a recycled row may still show the selected
        // drawable from the item it displayed before.
        if (selectItemIndex == position) {
            listItemView.ImgBg.setBackgroundResource(UIUtil.getDrawableId(context,"st_style4_02"));
        } else {
            listItemView.ImgBg.setBackgroundResource(UIUtil.getDrawableId(context,"st_style4_01"));
        }
        return convertView;
    }

    public void setSelectItem(int selectItem) {
        selectItemIndex = selectItem;
    }

    /**
     * groupName is accepted but not stored; only serverName reaches the row, so the same server
     * added under two different groups appears as two identical rows.
     */
    public void addTitle(String groupName, String serverName) {
        final ListItem item = new ListItem();
        item.setServerName(serverName);
        list.add(item);
    }

    public void clear() {
        selectItemIndex = -1;
        list.clear();
    }

    private class ListItemView {
        TextView TextServerName;
        ImageView ImgBg;
    }

    private class ListItem {
        private String serverName;

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }
    }
}
