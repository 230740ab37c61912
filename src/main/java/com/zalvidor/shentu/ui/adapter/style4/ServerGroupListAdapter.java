/*
 * Backs a ListView of server-group titles for the style4 screens. Each title is bound to a row
 * inflated from st_listview_style4_group, and the row at the stored selection index gets the
 * st_style4_02 background while all others get st_style4_01. Resource ids come from UIUtil lookups
 * by name: for the layout and views only when a row is first inflated, but for the drawable on
 * every bind. Rows reuse a ListItemView holder kept in the view tag.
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

public class ServerGroupListAdapter  extends BaseAdapter {

    private Context context;
    private ArrayList<ListItem> list;
    /**
     * Selected position: 0 after construction and -1 after clear, so an emptied and refilled list
     * shows no highlight until setSelectItem is called.
     */
    private int selectItemIndex = -1;

    public ServerGroupListAdapter(Context context) {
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
        // Ids are just positions, so after clear and addTitle rebuild the list the same id can
        // refer to a different group.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItemView listItemView ;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(UIUtil.getLayoutId(context,"st_listview_style4_group"), null);
            listItemView = new ListItemView();
            listItemView.TextTitle = convertView.findViewById(UIUtil.getViewId(context,"TextTitle"));
            listItemView.ImgBg = convertView.findViewById(UIUtil.getViewId(context,"ImageBg"));
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final String title = list.get(position).getTitle();
        listItemView.TextTitle.setText(title);
        if(selectItemIndex == position){
            listItemView.ImgBg.setBackgroundResource(UIUtil.getDrawableId(context,"st_style4_02"));
        }else{
            listItemView.ImgBg.setBackgroundResource(UIUtil.getDrawableId(context,"st_style4_01"));
        }
        return convertView;
    }

    /**
     * Only the index is stored; the highlight moves when the list next redraws, for example after
     * notifyDataSetChanged. An index outside 0 to getCount()-1 leaves no row highlighted.
     */
    public void setSelectItem(int selectItem) {
        selectItemIndex = selectItem;
    }

    public void addTitle(String title){
        final ListItem item  = new ListItem();
        item.setTitle(title);
        list.add(item);
    }

    public void clear(){
        selectItemIndex = -1;
        list.clear();
    }

    private class ListItemView {
        TextView TextTitle;
        ImageView ImgBg;
    }

    private class ListItem{
        private  String title;
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
    }
}
