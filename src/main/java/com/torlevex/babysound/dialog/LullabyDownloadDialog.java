/*
 * Shows a non-cancelable dialog that downloads every recommended lullaby file in turn, with a
 * shared progress bar and an "(n/total)" counter. The first positive press starts the chain, and
 * each result from a download task either starts the next file or, after the last one, marks the
 * set complete and re-enables the button. A second positive press, or closing after completion,
 * refreshes the fragment's pager list. Closing before completion, a failed download, a task error
 * or a result that arrives after closing deletes the five music info files. The start, cancel and
 * complete flags and the 1-based position are the state these paths share.
 */
package com.torlevex.babysound.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.babysound.R;
import com.torlevex.babysound.ui.fragment.MainFragment;
import com.torlevex.lib_modules.etc.MomsAndroidUtil;
import com.torlevex.lib_modules.exLib.number_progressbar.NumberProgressBar;
import com.torlevex.lib_modules.http.INetPost;
import com.torlevex.lib_modules.http.NetHttpTask;
import com.torlevex.lib_modules.utils.lib_dir_utils;
import com.torlevex.lib_modules.vo.LullabyVo;

import java.io.File;
import java.util.ArrayList;

public class LullabyDownloadDialog extends Dialog implements View.OnClickListener, INetPost {
	private ImageView mIvNegative = null;
	private Button mBtnPositive = null;

	private Context mContext = null;
	private MainFragment mMainFragment = null;

	private LayoutInflater mInflater;
	private ArrayList<LullabyVo> mRecommendList;
	private NumberProgressBar mNumberProgressBar;
	private TextView mTvCount,mTvMsg;
	private String mLeftParenthesis,mSlash,mRightParenthesis;
	/**
	 * 1-based position of the song in progress; list index is mCurrentDownPos-1, so with 5 songs
	 * the counter runs from "(1/5)" to "(5/5)".
	 */
	private int mCurrentDownPos = 1;
	private boolean isDownloadStart = false;
	private boolean isDownloadCancel = false;
	private boolean isDownloadComplete = false;

	/**
	 * This constructor leaves mRecommendList null, and onCreate reads its size, so the dialog must
	 * be built through the MainFragment constructor before show().
	 */
	public LullabyDownloadDialog(Context context, int theme) {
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

		// The back key cannot close it, so every exit goes through onClick or the failure path,
		// where the file cleanup lives.
		setCancelable(false);

		// initialize
		setContentView(R.layout.dialog_lullaby_download);

		mNumberProgressBar = (NumberProgressBar) findViewById(R.id.progress_number);
		mNumberProgressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);

		mLeftParenthesis =	mContext.getResources().getString(R.string.common_left_parenthesis);
		mSlash = 		mContext.getResources().getString(R.string.common_slash);
		mRightParenthesis =	mContext.getResources().getString(R.string.common_right_parenthesis);

		String 	mMsg = mContext.getResources().getString(R.string.str_pop_download_text_3);
		mTvMsg = (TextView) findViewById(R.id.tv_msg);
		mTvMsg.setText(Html.fromHtml(mMsg));

		mTvCount = (TextView) findViewById(R.id.tv_song_count);
		mTvCount.setText(mLeftParenthesis+mCurrentDownPos+mSlash+mRecommendList.size()+mRightParenthesis);


		mIvNegative = (ImageView) findViewById(R.id.ivNegative);
		mBtnPositive = (Button) findViewById(R.id.btnPositive);
		mIvNegative.setOnClickListener(this);
		mBtnPositive.setOnClickListener(this);			   
	}

	public LullabyDownloadDialog(Context context, MainFragment frag) {
		this(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mMainFragment = frag;
		this.mRecommendList = mMainFragment.mWhiteNoiseService.getLullaby().getLullabyRecommandList();
	}

	/**
	 * Switches the UI to its in-progress state and keeps the positive button disabled until
	 * onPostResult reaches the last song. It then fetches the song at index mCurrentDownPos-1 (0
	 * on the first call), with results coming back to this dialog through INetPost.
	 */
	public void downloadStart(){
		mTvMsg.setText(mContext.getResources().getString(R.string.str_pop_download_text_2));
		mBtnPositive.setText(mContext.getResources().getString(R.string.common_complete));
		mBtnPositive.setEnabled(false);
		mNumberProgressBar.setVisibility(View.VISIBLE);
		mTvCount.setVisibility(View.VISIBLE);
		NetHttpTask mHttp = new NetHttpTask(mContext, this,NetHttpTask.PROGRESS_TYPE_DOWNLOAD);       

		// The task is handed this dialog's progress bar, so every download in the chain shares one
		// bar.
		mHttp.mNumberProgressBar = this.mNumberProgressBar;     
		mHttp.setParam(mRecommendList.get(mCurrentDownPos-1).getFileName());
		mHttp.execute(3072);    	
	}

	/**
	 * Deletes the files named by the five music_re_info_file_name strings under the music data
	 * path, skipping any that are absent and ignoring the result of delete().
	 */
	public void delMusicFile(){
		File mFile_1 = new File( lib_dir_utils.getMusicDataPath(mContext,mContext.getResources().getString(R.string.music_re_info_file_name_1)));
		File mFile_2 = new File( lib_dir_utils.getMusicDataPath(mContext,mContext.getResources().getString(R.string.music_re_info_file_name_2)));
		File mFile_3 = new File( lib_dir_utils.getMusicDataPath(mContext,mContext.getResources().getString(R.string.music_re_info_file_name_3)));
		File mFile_4 = new File( lib_dir_utils.getMusicDataPath(mContext,mContext.getResources().getString(R.string.music_re_info_file_name_4)));
		File mFile_5 = new File( lib_dir_utils.getMusicDataPath(mContext,mContext.getResources().getString(R.string.music_re_info_file_name_5)));
		if (mFile_1.exists()) {
			mFile_1.delete();
		}
		if (mFile_2.exists()) {
			mFile_2.delete();
		}
		if (mFile_3.exists()) {
			mFile_3.delete();
		}
		if (mFile_4.exists()) {
			mFile_4.delete();
		}
		if (mFile_5.exists()) {
			mFile_5.delete();
		}		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivNegative:
			// Set before anything else, so a download still in flight is discarded by onPostResult
			// instead of starting the next song.
			isDownloadCancel = true;
			if(!isDownloadComplete){
				delMusicFile();
			}else{
				mMainFragment.mPagerAdapter.setLullabyListUpdate();
				// The Handler is created on the click thread, so the visibility and recalculation
				// calls run 200 ms later on that thread, after setLullabyListUpdate and dismiss()
				// have returned.
				new Handler().postDelayed(new Runnable() {					
					@Override
					public void run() {
						mMainFragment.mPagerAdapter.setRecommdListVisible();
						mMainFragment.mPagerAdapter.listRecalculation();						
					}
				}, 200);			
			}
			dismiss();
			break;
		case R.id.btnPositive:
			// The network check guards both branches, so with no connection even the finishing
			// press after completion only shows the toast.
			if(!MomsAndroidUtil.checkNetworkStatus(mContext)){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
			}else{
				// The second press can only come after completion, because downloadStart relabels
				// the button to common_complete and disables it until the last file arrives.
				if(!isDownloadStart){
					isDownloadStart = true;
					downloadStart();
				}else{
					mMainFragment.mPagerAdapter.setLullabyListUpdate();
					new Handler().postDelayed(new Runnable() {					
						@Override
						public void run() {
							mMainFragment.mPagerAdapter.setRecommdListVisible();
							mMainFragment.mPagerAdapter.listRecalculation();						
						}
					}, 200);
					dismiss();
				}
			}
			break;
		}
	}

	/**
	 * No-op; this dialog does nothing with this INetPost callback.
	 */
	public void onSuperClick(boolean checked, Object msg) throws Exception {			
	}

	@Override
	public void onPostResult(Object result) throws Exception {
		Log.w("TAG","onPostResult");
		// Results arriving after cancel or failure start no further file, so the chain stops here;
		// the file that landed after the close is deleted with the rest.
		if(isDownloadCancel){ delMusicFile(); return; }
		// The task reports through a Message whose what field tells failure apart from success.
		Message msg = (Message) result;
		// download failed
		if(msg.what == NetHttpTask.MSG_DOWNLOAD_FAIL)   
		{
			// Setting the cancel flag makes onPostResult ignore any later result.
			isDownloadCancel = true;	
			Toast.makeText(mContext, mContext.getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
			delMusicFile();
			dismiss();
			return;
		}

		// With 3 songs, the first result moves the position from 1 to 2, shows "(2/3)" and fetches
		// index 1. The third result finds 3 not below 3 and completes instead.
		if(mCurrentDownPos<mRecommendList.size()){
			mCurrentDownPos++;
			mTvCount.setText(mLeftParenthesis+mCurrentDownPos+mSlash+mRecommendList.size()+mRightParenthesis);

			NetHttpTask mHttp = new NetHttpTask(mContext, this,NetHttpTask.PROGRESS_TYPE_DOWNLOAD);       
			mHttp.mNumberProgressBar = this.mNumberProgressBar;     
			mHttp.setParam(mRecommendList.get(mCurrentDownPos-1).getFileName());
			mHttp.execute(3072);  
		}else{
			// From here on, the close button refreshes the list instead of deleting the files.
			isDownloadComplete = true;
			mBtnPositive.setEnabled(true);
		}		
	}

	@Override
	public void onPostError(Object error) throws Exception {
		Log.w("TAG","onPostResult");
		delMusicFile();
	}
}
