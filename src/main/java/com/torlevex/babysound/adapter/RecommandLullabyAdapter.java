/*
 * Backs a list view of the recommended lullabies. The constructor keeps the given list itself, not
 * a copy. Count, item and row text are all read from that list, so any change to it shows up after
 * the view is next redrawn.
 */
package com.torlevex.babysound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlevex.babysound.R;
import com.torlevex.lib_modules.vo.LullabyVo;

import java.util.ArrayList;

/**
 * One row per recommended lullaby, showing its title.
 */
public class RecommandLullabyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<LullabyVo> mRecommendList;

	public RecommandLullabyAdapter(Context context, ArrayList<LullabyVo> recommendList, NoisePagerAdapter pagerAdapter) {
		mInflater = LayoutInflater.from(context);
		mRecommendList = recommendList;
	}

	@Override
	public int getCount() {
		return mRecommendList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it does not follow a song if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its title is set again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_recommend_lullaby, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_recommend_title);
		title.setText(mRecommendList.get(position).getTitle());
		return convertView;
	}
}
