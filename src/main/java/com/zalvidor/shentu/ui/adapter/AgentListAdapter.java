/*
 * Backs a list of entries that each carry title, time text, description and favourite, new and hot
 * flags, filled by addItem. getView binds a recycled holder, shows the star state and an animated
 * hot or new badge, and highlights the row at mSelectItemIndex. A star click is passed with its
 * row position to the registered onItemBtnListener. changeFavoriteStatus flips the stored flag for
 * a position, which the row shows on its next bind. clear empties the rows and the selection.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.yqwb.R;

import java.util.ArrayList;

public class AgentListAdapter extends BaseAdapter {
	private ArrayList<ListItem> mList;
	/**
	 * Buttons are added only when a row view is inflated, so this holds one entry per inflated
	 * view, not one per data item.
	 */
	private ArrayList<Button> mBtnList;
	private Context mContext;
	private int mSelectItemIndex = -1;
	private onItemBtnListener mOnItemBtnListener;
	
	public AgentListAdapter(Context context)
	{
		super();
		this.mContext = context;
		this.mSelectItemIndex = -1;
		
		mList = new ArrayList<ListItem>();
		mBtnList = new ArrayList<Button>();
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
	public View getView(int pos, View itemView, ViewGroup parent) {
		final int position = pos;
		ListItemView view;
		if (itemView == null) 
		{
				itemView = LayoutInflater.from(mContext).inflate(R.layout.listview_agent,null);
				
				view = new ListItemView();
				view.TextTitle = itemView.findViewById(R.id.TextTitle);
				view.TextTime = itemView.findViewById(R.id.TextTime);
				view.TextDesc = itemView.findViewById(R.id.TextDesc);
				view.RelativeParent = itemView.findViewById(R.id.RelativeParent);
				view.BtnFavorite = itemView.findViewById(R.id.ImageStar);
				view.ImageHot = itemView.findViewById(R.id.ImageHot);
				view.ImageHot.setVisibility(View.INVISIBLE);
				
				itemView.setTag(view);
				mBtnList.add(view.BtnFavorite);
		} else 
		{
				view = (ListItemView) itemView.getTag();
		}
		// The listener is reset on every bind because a recycled view can show a different
		// position; keeping the old one would report the earlier row.
		view.BtnFavorite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mOnItemBtnListener.onBtnClick(position);
			}
		});
		if (mList.get(position).getFavorite() == true)
			view.BtnFavorite.setBackgroundResource(R.drawable.launcher_1850700001);
		else
			view.BtnFavorite.setBackgroundResource(R.drawable.launcher_1850700000);
		// Hot wins over new, so an item with both flags shows only the hot animation.
		if (mList.get(position).isHot == true)
		{
			view.ImageHot.setVisibility(View.VISIBLE);
			view.ImageHot.setBackgroundResource(R.drawable.st_animation_hot);
		}
		else if (mList.get(position).isNew == true)
		{
			view.ImageHot.setVisibility(View.VISIBLE);
			view.ImageHot.setBackgroundResource(R.drawable.st_animation_new);
		}
		else
		{
			view.ImageHot.setVisibility(View.INVISIBLE);
		}
		// The badge background set above is cast to AnimationDrawable, which relies on both badge
		// drawables being animation lists. Starting is posted to a handler so it runs after the
		// current bind returns.
		if (mList.get(position).getHot() == true || mList.get(position).getNew() == true)
		{
			final AnimationDrawable anim = (AnimationDrawable)view.ImageHot.getBackground();
			anim.setOneShot(false);
			Handler handler = new Handler();
			handler.post(new Runnable() 
			{  
				@Override  
			    public void run() 
				{  
			       anim.start();  
			    }  
			});
		}
		String title = mList.get(position).getTitle();
		String latestTime = mList.get(position).getTime();
		String descDetail = mList.get(position).getDesc();
		view.TextTitle.setText(title);
		view.TextTime.setText(latestTime);
		view.TextDesc.setText(descDetail);
		// -1, set after construction or clear, matches no position, so no row gets the selected
		// background.
		if (mSelectItemIndex == position)
			view.RelativeParent.setBackgroundResource(R.drawable.launcher_1851400109);
		else
			view.RelativeParent.setBackgroundResource(R.drawable.launcher_1851400108);
	
		return itemView;
	}
	
	public void setSelectItem(int index) {
		mSelectItemIndex = index;
	}
	
	public void addItem(String title, String latestTime, String desc, boolean favorite, boolean isNew, boolean isHot)
	{
		ListItem item = new ListItem();
		item.setTitle(title);
		item.setTime(latestTime);
		item.setDesc(desc);
		item.setFavorite(favorite);
		item.setNew(isNew);
		item.setHot(isHot);
		
		mList.add(item);
	}
	
	public void changeFavoriteStatus(int position)
	{
		// Only positions below the list size are flipped; larger ones are ignored without notice.
		if (position < mList.size())
		{
			ListItem item = mList.get(position);
			item.setFavorite(!item.getFavorite());
		}
	}
	
	/*
	 * 收藏按钮点击回调
	 */
	public interface onItemBtnListener
	{
	    void onBtnClick(int position);
	}
	/**
	 * Only one listener is held, and a later call replaces the earlier one. The click handlers
	 * read the field at click time, so they use whichever listener is set then.
	 */
	public void setOnItemBtnClickListener(onItemBtnListener listener)  
	{
		mOnItemBtnListener=listener;
	}
	
	public void clear()
	{
		mSelectItemIndex = -1;
		
		mList.clear();
	}
	
	private class ListItem
	{
		private String title;
		private String desc;
		private String latestTime;
		private boolean isFavorite;
		private boolean isNew;
		private boolean isHot;
	
		public String getTitle() {
			return title;
		}
	
		public void setTitle(String title) {
			this.title = title;
		}
			
		public String getTime() {
			return latestTime;
		}
	
		public void setTime(String latestTime) {
			this.latestTime = latestTime;
		}
		
		public String getDesc() {
			return desc;
		}
	
		public void setDesc(String desc) {
			this.desc = desc;
		}
		
		public boolean getFavorite() {
			return isFavorite;
		}
	
		public void setFavorite(boolean favorite) {
			this.isFavorite = favorite;
		}

		public boolean getNew() 
		{
			return isNew;
		}

		public void setNew(boolean isNew) 
		{
			this.isNew = isNew;
		}

		public boolean getHot() 
		{
			return isHot;
		}

		public void setHot(boolean isHot) 
		{
			this.isHot = isHot;
		}
	}
	
	private class ListItemView
	{
		TextView TextTitle;
		TextView TextTime;
		TextView TextDesc;
		RelativeLayout RelativeParent;
		Button BtnFavorite;
		ImageView ImageHot;
	}
}
