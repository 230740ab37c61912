/*
 * Backs a single-choice list of group titles whose first two rows are the fixed "最近登录" and "我的收藏"
 * entries, with more rows appended by addTitle. getView reuses a cached holder per row. It paints
 * the row at mSelectItemIndex with the highlight colour and background and all others with the
 * normal ones. clear restores the two fixed rows and drops the selection.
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

public class AgentGroupListAdapter extends BaseAdapter {
	private ArrayList<ListItem> mList;
	private Context mContext;
	/**
	 * Starts at 2, the first row added by addTitle, since positions 0 and 1 are the fixed rows.
	 */
	private int mSelectItemIndex = 2;
	
	public AgentGroupListAdapter(Context context)
	{
		super();
		this.mContext = context;
		
		mList = new ArrayList<ListItem>();
		ListItem item = new ListItem();
		item.setTitle("最近登录");
		mList.add(item);
		item = new ListItem();
		item.setTitle("我的收藏");
		mList.add(item);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		ListItemView view;
		// A newly inflated row stores its holder as its tag; recycled rows read it back and skip
		// repeated findViewById.
		if (itemView == null) 
		{
				itemView = LayoutInflater.from(mContext).inflate(R.layout.listview_left,null);
				
				view = new ListItemView();
				view.textView = itemView.findViewById(R.id.TextTitle);
				view.ImageBg = itemView.findViewById(R.id.ImageBg);
				
				itemView.setTag(view);
		} else 
		{
				view = (ListItemView) itemView.getTag();
		}
		String title = mList.get(position).getTitle();
		view.textView.setText(title);
		if (mSelectItemIndex == position) {
			view.textView.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
			view.ImageBg.setBackgroundResource(R.drawable.launcher_1851400102);
		}else{
			view.textView.setTextColor(mContext.getResources().getColor(R.color.colorFont6));
			view.ImageBg.setBackgroundResource(R.drawable.launcher_1851400101);
		}
		return itemView;
	}


	public void setSelectItem(int index) {
		mSelectItemIndex = index;
	}
	
	
	public void addTitle(String title) 
	{
		ListItem item = new ListItem();
		// Example: "一区" is stored and shown as "一区(开区)".
		item.setTitle(title+"(开区)");
		mList.add(item);
	}
	
	public void clear()
	{
		mList.clear();
		// -1 matches no position, so no row is highlighted until setSelectItem is called.
		mSelectItemIndex = -1;
		//清空后添加基本项
		ListItem item = new ListItem();
		item.setTitle("最近登录");
		mList.add(item);
		item = new ListItem();
		item.setTitle("我的收藏");
		mList.add(item);
	}
	
	private class ListItem
	{
		 private String title;
	
		public String getTitle() {
			return title;
		}
	
		public void setTitle(String title) {
			this.title = title;
		}
	}
	
	private class ListItemView
	{
		TextView textView;
		ImageView ImageBg;
	}
}
