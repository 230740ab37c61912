/*
 * Backs a two-level expandable list. Group titles are kept in mGroupList, and each group's child
 * strings sit at the same index of mChildList. addChildItem pads mChildList with nulls so a
 * group's children can be set before earlier groups have any. getChildrenCount treats a missing or
 * null entry as zero children, and getGroupView then hides the expand indicator. One child is
 * highlighted by the group and child pair given to setSelectItem.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.yqwb.R;

import java.util.ArrayList;
import java.util.List;

public class RecentLoginListAdapter extends BaseExpandableListAdapter {
	private List<String> mGroupList;
	private List<List<String>> mChildList;
	private Context mContext;
	
	private int mSelectGroupIndex = -1;
	private int mSelectChildIndex = -1;
	
	public RecentLoginListAdapter(Context context)
	{
		super();
		this.mContext = context;
		mSelectGroupIndex = -1;
		mSelectChildIndex = -1;
		
		mGroupList = new ArrayList<String>();
		mChildList = new ArrayList<List<String>>();
	}
	
	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	/**
	 * Example: with mChildList [null, [a, b]], group 0 gives 0, group 1 gives 2, and group 5 gives
	 * 0 because only two entries exist.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		//经测试最近登录有null的情况
//		防止程序崩溃
		return mChildList.size()>groupPosition&&mChildList.get(groupPosition)!=null?mChildList.get(groupPosition).size():0;

	}

	@Override
	public Object getGroup(int groupPosition) {
		// Past the end this returns the Integer 0, so getGroupView shows the text "0".
		return mGroupList.size()>groupPosition?mGroupList.get(groupPosition):0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Out-of-range positions return null, which getChildView shows as the text "null" through
		// String.valueOf.
		return mChildList.size()>groupPosition&&mChildList.get(groupPosition).size()>childPosition?mChildList.get(groupPosition).get(childPosition):null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves, as getGroupId and getChildId return them.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.expandablelistview_parent, null);
			groupHolder = new GroupHolder();
			groupHolder.TextTitle = convertView
					.findViewById(R.id.TextParent);
			groupHolder.ImageIndicator = convertView.findViewById(R.id.ImageIndicator);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.TextTitle.setText(String.valueOf(getGroup(groupPosition)));
		
		// Groups with no children, including those padded with null, show no indicator; otherwise
		// the indicator image follows isExpanded.
		if (getChildrenCount(groupPosition) == 0)
		{
			groupHolder.ImageIndicator.setVisibility(View.INVISIBLE);
		}
		else
		{
			groupHolder.ImageIndicator.setVisibility(View.VISIBLE);
			if (isExpanded)
				groupHolder.ImageIndicator.setBackgroundResource(R.drawable.launcher_1851400099);
			else
				groupHolder.ImageIndicator.setBackgroundResource(R.drawable.launcher_1851400098);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expandablelistview_child, null);
			itemHolder = new ItemHolder();
			itemHolder.TextTitle = convertView
					.findViewById(R.id.TextChild);
//			设置最近登录child的背景
			itemHolder.ImageBg = convertView
					.findViewById(R.id.ImageBgChild);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}

		itemHolder.TextTitle.setText(String.valueOf(getChild(groupPosition, childPosition)));
		// Both indices must match, so setSelectItem(-1, -1) or the constructor defaults highlight
		// no child.
		if (mSelectGroupIndex == groupPosition && mSelectChildIndex == childPosition)
		{
			itemHolder.ImageBg.setBackgroundResource(R.drawable.launcher_1851400092);
		}else{
			itemHolder.ImageBg.setBackgroundResource(R.drawable.launcher_1851400093);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void setSelectItem(int selectGroupIndex, int selectChildIndex) {
		    mSelectGroupIndex = selectGroupIndex;
		    mSelectChildIndex = selectChildIndex;
	}
	
	public void addGroupItem(String title)
	{
		mGroupList.add(title);
	}
	
	public void addChildItem(int GroupPos, List<String> item_list)
	{
		int curSize = mChildList.size();
		// Example: with size 1 and GroupPos 3, nulls are added at indices 1 and 2 and the list is
		// appended at 3. With GroupPos 0 and size 1, index 0 is overwritten instead.
		if (curSize < GroupPos)
		{
			for (int add_pos=curSize; add_pos<GroupPos; ++add_pos)
				mChildList.add(null);
		}
		if (GroupPos < mChildList.size())
			mChildList.set(GroupPos, item_list);
		else
			mChildList.add(GroupPos, item_list);
	}
	
	public void clear()
	{	
		// Selection indices are kept, so a refill with the same positions shows the old highlight
		// again.
		mGroupList.clear();
		mChildList.clear();
	}
	
	private class ItemHolder {
		private TextView TextTitle;
		private ImageView ImageBg;
	}
 
	private class GroupHolder {
		private TextView TextTitle;
		private ImageView ImageIndicator;
	}
}
