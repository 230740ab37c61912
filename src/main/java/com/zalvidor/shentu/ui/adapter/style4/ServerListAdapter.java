/*
 * Backs a ListView of server titles for the style4 screens, binding each title to a row inflated
 * from st_listview_style4_servers. The row whose position equals the stored selection index gets
 * the st_style4_02 background, and every other row gets st_style4_01. Layout, view and drawable
 * ids are resolved through UIUtil from string names, and rows reuse a ListItemView holder kept in
 * the view tag. Callers add titles, set the selection and trigger the redraw themselves.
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

public class ServerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ListItem> list;
    /**
     * Selected position: 0 after construction, so the first server starts highlighted, and -1
     * after clear, so none is highlighted until setSelectItem is called.
     */
    private int selectItemIndex = -1;

    public ServerListAdapter(Context context) {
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
        // A recycled row reuses the holder from its tag, so the name-based view lookups run only
        // on inflation. Both background branches are needed because the reused row may still carry
        // the other state.
        final ListItemView listItemView ;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(UIUtil.getLayoutId(context,"st_listview_style4_servers"), null);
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

    public void setSelectItem(int selectItem) {
        selectItemIndex = selectItem;
    }

    public void addTitle(String title){
        final ListItem item  = new ListItem();
        item.setTitle(title);
        list.add(item);
    }

    /**
     * Resetting the index to -1 together with emptying the list keeps an old selection from
     * highlighting whichever new title later lands at that position.
     */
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
