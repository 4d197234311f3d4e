/*
 * Offers a single-choice list of timer lengths for either the noise or the lullaby timer, chosen
 * by the mode string given to the constructor. onCreate restores the position saved for that mode,
 * with default 6. On confirm it writes the minutes to the fragment's timer label, the service, the
 * fragment's timer fields and the countdown view's visibility, and saves both position and minutes
 * in preferences. Saved positions index mTimeList directly, so the array order and the stored
 * values must stay in step.
 */
package com.torlevex.babysound.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.babysound.R;
import com.torlevex.babysound.ui.fragment.MainFragment;
import com.torlevex.lib_modules.utils.PreferenceWrapper;

public class LullabyTimerDialog extends Dialog implements View.OnClickListener{
	private Button mBtnNegative = null;
	private Button mBtnPositive = null;	
	private ListView  mlvTimeList = null;
	public ListAdapter mListAdapter = null;
	private Context mContext = null;
	private MainFragment mMainFragment = null;	
	private LayoutInflater mInflater;	
	/**
	 * Minute values shown with the common_min suffix, except index 0, which is labelled
	 * common_not_setting; its stored value is still what gets applied and saved. Default position
	 * 6 is "30".
	 */
	private String[] mTimeList = {"9999","5","10","15","20", "25", "30", "35", "40", "45","50","55","60","120","180"};
	private String mMode;
	
	public LullabyTimerDialog(Context context, int theme) {
        super(context, theme);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_lullaby_timer);

		mListAdapter = new ListAdapter();
		mlvTimeList  = (ListView)findViewById(R.id.listView1);
		// Single choice mode makes getCheckedItemPosition in onClick return the row checked here
		// or by the click listener.
		mlvTimeList.setItemsCanFocus(false);
		mlvTimeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mlvTimeList.setAdapter(mListAdapter);
		mlvTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
				mlvTimeList.setItemChecked(position, true);								
			}
		});
		
		int mPosition;
		if(mMode == "play_type_noise"){
			mPosition = PreferenceWrapper.getInt(getContext(), "__LullabyTimerDialog_NOISE_Position__", 6);
		}else{
			mPosition = PreferenceWrapper.getInt(getContext(), "__LullabyTimerDialog_LULLABY_Position__", 6);
		}
		mlvTimeList.setItemChecked(mPosition, true);
		mBtnNegative = (Button) findViewById(R.id.btnNegative);
		mBtnPositive = (Button) findViewById(R.id.btnPositive);
		mBtnNegative.setOnClickListener(this);
		mBtnPositive.setOnClickListener(this);
		// Puts the row three above the checked one at the top; a saved position of 6 shows rows
		// from 3, with the checked row fourth.
		mlvTimeList.setSelection(mPosition-3);
	}

	/**
	 * Selects which timer is edited: the noise branch when mode is the "play_type_noise" literal,
	 * otherwise the lullaby branch.
	 */
	public LullabyTimerDialog(Context context, MainFragment frag,String mode) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mMainFragment = frag;
		this.mMode = mode;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNegative:
			dismiss();
			break;
		case R.id.btnPositive:
			int mPosition = mlvTimeList.getCheckedItemPosition();
			// -1 means no row is checked; the dialog stays open and shows err_no_time.
			if (mPosition != -1) {
				// Position 2 gives 10, so the label reads "10:00" and the service gets 10; "180"
				// becomes "180:00", since only the minutes field is filled.
				int mTime = Integer.valueOf(mTimeList[mPosition]);
				
				if(mMode == "play_type_noise"){
					mMainFragment.mPagerAdapter.mTV_N_Timer.setText(String.format("%02d:%02d", mTime,0));
					mMainFragment.mWhiteNoiseService.setNoiseTime(mTime);
					mMainFragment.mNoiseTimerTime = mTime;
					mMainFragment.mNoiseLastTimerTime = mTime;
					
					// Position 0 hides the countdown sub-view, and any other choice shows it.
					if(mPosition == 0){
						mMainFragment.mPagerAdapter.mLL_N_CountTimer_Sub.setVisibility(View.INVISIBLE);
					}else{
						mMainFragment.mPagerAdapter.mLL_N_CountTimer_Sub.setVisibility(View.VISIBLE);
					}
					
					// The position restores the check next time the dialog opens; the minutes are
					// stored alongside it under a separate key.
					PreferenceWrapper.putInt(getContext(), "__LullabyTimerDialog_NOISE_Position__", mPosition);
					PreferenceWrapper.putInt(getContext(), "__LullabyTimerDialog_NOISE_Time__", mTime);
					
				}else{
					mMainFragment.mPagerAdapter.mTV_L_Timer.setText(String.format("%02d:%02d", mTime,0));
					mMainFragment.mWhiteNoiseService.setLullabyTime(mTime);
					mMainFragment.mLullabyTimerTime = mTime;					
					mMainFragment.mLullabyLastTimerTime = mTime;
					
					if(mPosition == 0){
						mMainFragment.mPagerAdapter.mLL_L_CountTimer_Sub.setVisibility(View.INVISIBLE);
					}else{
						mMainFragment.mPagerAdapter.mLL_L_CountTimer_Sub.setVisibility(View.VISIBLE);
					}
					
					PreferenceWrapper.putInt(getContext(), "__LullabyTimerDialog_LULLABY_Position__", mPosition);
					PreferenceWrapper.putInt(getContext(), "__LullabyTimerDialog_LULLABY_Time__", mTime);
				}
				dismiss();
			}else{
				String msg = mContext.getResources().getString(R.string.err_no_time);
				Toast.makeText(mContext,msg, Toast.LENGTH_SHORT).show();
			}
			break;
			
		default:
			break;
		}
	}


	/**
	 * Rows come straight from mTimeList by position; getItem returns null, so callers work with
	 * positions only.
	 */
	public class ListAdapter extends BaseAdapter{
		public class ViewHolder{
			ImageView iv_time;
			TextView tv_time ;

		}
		@Override
		public int getCount() {
			return mTimeList.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag and only rewrites the text; the checked
		 * state is left to the ListView's choice mode.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {		
			View v = convertView;
			ViewHolder viewHolder = null;
			if (v == null) {
				v = mInflater.inflate(R.layout.list_item_lullaby_time, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);
				viewHolder.iv_time = (ImageView) v.findViewById(R.id.ivCheck);
				v.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) v.getTag();
			}
			if(position == 0){
				viewHolder.tv_time.setText(mContext.getResources().getString(R.string.common_not_setting));
			}else{
				viewHolder.tv_time.setText(mTimeList[position]+mContext.getResources().getString(R.string.common_min));
			}
			return v;
		}
	}
	
}
