/*
 * Backs a single-choice list of titles that pass through Tools.StringFilter when added. getView
 * binds a recycled holder. The row at mSelectItemIndex gets colorFont2 and the image44 background,
 * and other rows get colorFont7 and image42. Backgrounds come from getBitMap, which decodes the
 * raw resource again on every bind.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.yqwb.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ServerGroupList2Adapter extends BaseAdapter {
	private ArrayList<ListItem> mList;
	private Context mContext;
	private int mSelectItemIndex = -1;
	
	public ServerGroupList2Adapter(Context context)
	{
		super();
		this.mContext = context;
		// The constructor selects row 0, overriding the field's -1, so the first title added is
		// highlighted. clear sets -1, so no row is highlighted afterwards.
		mSelectItemIndex = 0;
		mList = new ArrayList<ListItem>();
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
		if (itemView == null) {
			itemView = LayoutInflater.from(mContext).inflate(R.layout.listview_center2, null);
			
			view = new ListItemView();
			view.TextTitle = itemView.findViewById(R.id.TextTitle);
			view.ImgBg = itemView.findViewById(R.id.ImageBg);
			itemView.setTag(view);
		} 
		else 
		{
				view = (ListItemView) itemView.getTag();
		}
		
		String title = mList.get(position).getTitle();
		view.TextTitle.setText(title);
		if (mSelectItemIndex == position)
		{
			view.TextTitle.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
			view.ImgBg.setBackground(getBitMap(R.drawable.image44));
		}
		else
		{
			view.TextTitle.setTextColor(mContext.getResources().getColor(R.color.colorFont7));
			view.ImgBg.setBackground(getBitMap(R.drawable.image42));
		}
		return itemView;
	}


	public void setSelectItem(int index) {
		mSelectItemIndex = index;
	}
	
	
	public void addTitle(String title) 
	{
		// The stored and shown text is the filtered string, not the raw title.
		String strShow = Tools.StringFilter(title);
		ListItem item = new ListItem();
		item.setTitle(strShow);
		mList.add(item);
	}
	
	public void clear()
	{
		mSelectItemIndex = -1;
		mList.clear();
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
		TextView TextTitle;
		ImageView ImgBg;
	}
	
	/**
	 * Decodes the resource stream as RGB_565, two bytes per pixel, and try-with-resources closes
	 * the stream. On an IOException the trace is printed and bm stays null, so the drawable wraps
	 * a null bitmap.
	 */
	public BitmapDrawable getBitMap(int imageID)
	{
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    Bitmap bm = null;
	    try (InputStream is = mContext.getResources().openRawResource(imageID)) {
	        bm = BitmapFactory.decodeStream(is, null, opt);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return new BitmapDrawable(mContext.getResources(), bm);
	}
}
