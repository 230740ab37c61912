/*
 * Backs a ListView of title-only rows inflated from listview_center, giving the row at the stored
 * selection index its own text colour and background drawable. Rows reuse a ListItemView holder
 * kept in the view tag. getView returns null instead of binding when asked for a position past the
 * end of the list. Callers add titles, set the selection and trigger the redraw themselves.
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

public class ServerListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ListItem> mList;// 列表数据
	/**
	 * Highlighted position: 0 from the constructor, so the first row starts selected, and -1 after
	 * clear, so no row matches.
	 */
	private int mSelectItemIndex = -1;

	public ServerListAdapter(Context pContext) {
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
		final ListItemView listItemView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_center, null);
			listItemView = new ListItemView();
			listItemView.TextTitle = convertView
					.findViewById(R.id.TextTitle);
			listItemView.ImgBg = convertView
					.findViewById(R.id.ImageBg);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// The row is inflated or reused before this check, so a position at or past mList.size(),
		// for example 3 in a 3-item list, produces a row that is then dropped. The method returns
		// null rather than letting mList.get throw.
		if (mList.size() <= position) {
			convertView = null;
		} else {

			final String title = mList.get(position).getTitle();
			listItemView.TextTitle.setText(title);
			if (mSelectItemIndex == position) {
				listItemView.TextTitle.setTextColor(mContext.getResources()
						.getColor(R.color.colorFont2));
				listItemView.ImgBg
						.setBackgroundResource(R.drawable.launcher_1851400107);
			} else {
				listItemView.TextTitle.setTextColor(mContext.getResources()
						.getColor(R.color.colorFont6));
				listItemView.ImgBg
						.setBackgroundResource(R.drawable.launcher_1851400106);
			}
		}

		return convertView;
	}

	public void setSelectItem(int selectItem) {
		mSelectItemIndex = selectItem;
	}

	public void addTitle(String title) {
		final ListItem item = new ListItem();
		item.setTitle(title);
		mList.add(item);
	}

	public void clear() {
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
