/*
 * Backs a ListView of server rows, each showing a title, a new-server marker, a recommended marker
 * and a status icon chosen by an integer status. addTitle stores the filtered title and flags, and
 * getView binds them onto a row reused through a ListItemView holder kept in the view tag. The row
 * at the stored selection index gets a different text colour and background. Images are decoded
 * through getBitMap from raw resources on each bind instead of being set by resource id, and
 * callers must trigger the redraw after adding rows or changing the selection.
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

public class ServerList2Adapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ListItem> mList;// 列表数据
	/**
	 * Selected row position: 0 after construction, so the first row starts highlighted, and -1
	 * after clear, so none matches until setSelectItem is called.
	 */
	private int mSelectItemIndex = -1;

	public ServerList2Adapter(Context pContext) {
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
		// Backgrounds set here are a new row's starting state. The binding below resets the status
		// image and both markers' visibility on every call, so a recycled row never keeps the
		// previous item's status or markers.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_center3, null);
			listItemView = new ListItemView();
			listItemView.TextTitle = convertView
					.findViewById(R.id.TextTitle);
			listItemView.ImgBg = convertView
					.findViewById(R.id.ImageBg);
			listItemView.ImgIsNew = convertView
					.findViewById(R.id.ImageIsNew);
			listItemView.ImgIsNew
					.setBackground(getBitMap(R.drawable.image02));
			listItemView.ImgStatus = convertView
					.findViewById(R.id.ImageStatus);
			listItemView.ImgStatus
					.setBackground(getBitMap(R.drawable.image03));

			listItemView.ImgIsRecommend = convertView
					.findViewById(R.id.ImageIsRecommand);
			listItemView.ImgIsRecommend
					.setBackground(getBitMap(R.drawable.image01));
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.TextTitle.setText(mList.get(position).getTitle());
		// 是否是新服
		if (mList.get(position).getIsNew()) {
			listItemView.ImgIsNew.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space in the layout, so titles stay in
			// the same place whether or not the marker shows.
			listItemView.ImgIsNew.setVisibility(View.INVISIBLE);
		}
		// 状态
		if (mList.get(position).status == 0) {
			listItemView.ImgStatus
					.setBackground(getBitMap(R.drawable.image03));
		} else if (mList.get(position).status == 1) {
			listItemView.ImgStatus
					.setBackground(getBitMap(R.drawable.image05));
		} else {
			listItemView.ImgStatus
					.setBackground(getBitMap(R.drawable.image04));
		}
		// 是否是推荐
		if (mList.get(position).getIsRecommend()) {
			listItemView.ImgIsRecommend.setVisibility(View.VISIBLE);
		} else {
			listItemView.ImgIsRecommend.setVisibility(View.INVISIBLE);
		}

		// 是否是选中的服
		if (mSelectItemIndex == position) {
			listItemView.TextTitle.setTextColor(mContext.getResources()
					.getColor(R.color.colorFont2));
			listItemView.ImgBg.setBackground(getBitMap(R.drawable.image32));
		} else {
			listItemView.TextTitle.setTextColor(mContext.getResources()
					.getColor(R.color.colorFont7));
			listItemView.ImgBg.setBackground(getBitMap(R.drawable.image31));
		}

		return convertView;
	}

	/**
	 * Decodes the raw resource with RGB_565, two bytes per pixel instead of four, and asks for
	 * purgeable, input-shareable memory. If opening or closing the stream throws an IOException,
	 * bm stays null and a drawable wrapping null is returned instead of the exception propagating.
	 * Each call decodes anew, so getView pays this cost for the status and background images on
	 * every bind.
	 */
	public BitmapDrawable getBitMap(int imageID) {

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

	public void setSelectItem(int selectItem) {
		mSelectItemIndex = selectItem;
	}

	public void addTitle(String title, boolean isNew, int status,
			boolean isRecommend) {
		// The title passes through Tools.StringFilter before it is stored, so getView shows the
		// filtered text and not the caller's string.
		title = Tools.StringFilter(title);
		final ListItem item = new ListItem();
		item.setTitle(title);
		item.setIsNew(isNew);
		item.setIsRecommend(isRecommend);
		item.setStatus(status);
		mList.add(item);
	}

	public void clear() {
		mSelectItemIndex = -1;
		mList.clear();
	}

	private class ListItemView {
		TextView TextTitle;
		ImageView ImgBg;
		ImageView ImgIsNew;
		ImageView ImgIsRecommend;
		ImageView ImgStatus;
	}

	private class ListItem {
		private String title;
		private boolean isNew;
		private boolean isRecommend;
		private int status;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public boolean getIsNew() {
			return isNew;
		}

		public void setIsNew(boolean isNew) {
			this.isNew = isNew;
		}

		public boolean getIsRecommend() {
			return isRecommend;
		}

		public void setIsRecommend(boolean isRecommend) {
			this.isRecommend = isRecommend;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

}
