package com.torlevex.babysound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torlevex.babysound.R;
import com.torlevex.lib_modules.vo.LullabyVo;

import java.util.ArrayList;

/**
 * Rows of the lullaby playlist: a drag handle, the title and a check. Checking a row hands the
 * checked songs, in list order, to the listener as the play list and updates the selected and
 * total counts on the lullaby page.
 */
public class MusicListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private LullabyChangeListener mListener;
	private NoisePagerAdapter mPagerAdapter;

	public ArrayList<LullabyVo> mLullabyList;

	public MusicListAdapter(Context context, ArrayList<LullabyVo> list, LullabyChangeListener listener, NoisePagerAdapter pagerAdapter) {
		mInflater = LayoutInflater.from(context);
		mLullabyList = list;
		mListener = listener;
		mPagerAdapter = pagerAdapter;

		onSelectionChanged();
	}

	@Override
	public int getCount() {
		return mLullabyList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLullabyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.list_item_lullaby_music, parent, false);
		}

		final LullabyVo lullabyVo = mLullabyList.get(position);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_lullaby_title);
		CheckBox cbCheck = (CheckBox) v.findViewById(R.id.cb_lullaby_check);
		tvTitle.setText(lullabyVo.getTitle());
		cbCheck.setChecked(lullabyVo.isCheck());
		cbCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lullabyVo.setCheck(((CheckBox) view).isChecked());
				onSelectionChanged();
			}
		});
		return v;
	}

	public ArrayList<LullabyVo> getMusicList() {
		return mLullabyList;
	}

	/**
	 * A reordered list also reorders the play list.
	 */
	public void setMusicList(ArrayList<LullabyVo> list) {
		mLullabyList = list;
		onSelectionChanged();
	}

	/**
	 * The number of checked songs.
	 */
	public int getMaxMusicCount() {
		return getCheckedList().size();
	}

	/**
	 * The checked songs, in list order.
	 */
	private ArrayList<LullabyVo> getCheckedList() {
		ArrayList<LullabyVo> playList = new ArrayList<>();
		for (LullabyVo lullabyVo : mLullabyList) {
			if (lullabyVo.isCheck()) {
				playList.add(lullabyVo);
			}
		}
		return playList;
	}

	private void onSelectionChanged() {
		ArrayList<LullabyVo> playList = getCheckedList();
		mListener.onLullabyChackChange(playList);
		mPagerAdapter.mTV_L_SelSongCount.setText(playList.size() + "");
		mPagerAdapter.mTV_L_TotalSongCount.setText(mLullabyList.size() + "");
	}
}
