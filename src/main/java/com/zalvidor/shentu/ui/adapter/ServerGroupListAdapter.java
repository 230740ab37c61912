/*
 * Backs a ListView of plain text rows, one per title appended with addTitle, and gives the row
 * whose position equals the stored selection index a different background drawable from the rest.
 * Rows are inflated from listview_center once and then reused through a ListItemView holder kept
 * in the view tag. Callers fill the list, set the selection and trigger the redraw themselves,
 * since neither addTitle nor setSelectItem notifies the list.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.yqwb.R;

import java.util.ArrayList;

public class ServerGroupListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ListItem> mList;// 列表数据
	/**
	 * Position of the highlighted row: the constructor sets it to 0, so a freshly filled list
	 * highlights its first row, while clear sets it to -1, so no position matches until
	 * setSelectItem is called again.
	 */
	private int mSelectItemIndex = -1;

	public ServerGroupListAdapter(Context pContext) {
		mContext = pContext;
		mSelectItemIndex = 0;
		mList = new ArrayList<ListItem>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListItemView listItemView ;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_center, null);
			listItemView = new ListItemView();
			listItemView.TextTitle = convertView.findViewById(R.id.TextTitle);
			listItemView.ImgBg = convertView.findViewById(R.id.ImageBg);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		final String title = mList.get(position).getTitle();
		listItemView.TextTitle.setText(title);
		if(mSelectItemIndex==position){
			listItemView.ImgBg.setBackgroundResource(R.drawable.launcher_1851400109);
		}else{
			listItemView.ImgBg.setBackgroundResource(R.drawable.launcher_1851400108);
		}
		return convertView;
	}
	
	public void setSelectItem(int selectItem) {
		mSelectItemIndex = selectItem;
	}
	
	public void addTitle(String title){
		final ListItem item  = new ListItem();
		item.setTitle(title);
		mList.add(item);
	}
	
	public void clear(){
		mSelectItemIndex = -1;
		mList.clear();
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
