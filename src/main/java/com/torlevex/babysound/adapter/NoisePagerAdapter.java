/*
 * Builds the two pages of a ViewPager, a white-noise page at position 0 and a lullaby page at
 * position 1, and sends most of their buttons through one click handler that drives the fragment's
 * mWhiteNoiseService. Each page is inflated on demand and its widgets are stored in public fields,
 * which stay null until that page is instantiated. The lullaby lists need the service's lullaby
 * data, so setLullabyAdapter must run after page 1 exists and before the list-sizing and update
 * methods. Noise buttons toggle one sound each with a background animation, and playNoise starts a
 * stored or random noise by simulating that button's click. A ringer-mode choice, cycled with the
 * vibrate buttons and kept in preferences, is applied to the device when playback starts.
 */
package com.torlevex.babysound.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torlevex.babysound.R;
import com.torlevex.babysound.dialog.AlertDialog;
import com.torlevex.babysound.dialog.BackgroundDialog;
import com.torlevex.babysound.dialog.LullabyDownloadDialog;
import com.torlevex.babysound.dialog.LullabyTimerDialog;
import com.torlevex.babysound.dialog.SensitiveDialog;
import com.torlevex.babysound.info.WhiteNoiseInfo;
import com.torlevex.babysound.ui.activity.MainActivity;
import com.torlevex.babysound.ui.activity.RecordActivity;
import com.torlevex.babysound.ui.fragment.MainFragment;
import com.torlevex.babysound.util.AnalyticsUtil;
import com.torlevex.lib_modules.conf.PrefConfig;
import com.torlevex.lib_modules.db.LullabyTable;
import com.torlevex.lib_modules.db.inf.DBHandler;
import com.torlevex.lib_modules.exLib.drag_list.DragSortController;
import com.torlevex.lib_modules.exLib.drag_list.DragSortListView;
import com.torlevex.lib_modules.utils.PreferenceWrapper;
import com.torlevex.lib_modules.utils.lib_dir_utils;
import com.torlevex.lib_modules.vo.LullabyVo;
import com.torlevex.lib_modules.vo.MomsUserData;
import com.torlevex.support.library.util.MomsRuntimePermission;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click listener for the page buttons and as the LullabyChangeListener handed to
 * MusicListAdapter, so checkbox changes in the list reach the player through onLullabyChackChange.
 */
public class NoisePagerAdapter extends PagerAdapter implements View.OnClickListener, LullabyChangeListener {

	/**
	 * Fixed at two; instantiateItem treats position 0 as the noise page and every other position
	 * as the lullaby page.
	 */
	private static final int PAGER_COUNT = 2;
	
	public AlertDialog mAlertDialog;
	/**
	 * Adapter over the service's raw lullaby list shown in the drag-sortable list; null until
	 * setLullabyAdapter runs, and the list-sizing, update and drop code all depend on it.
	 */
	private MusicListAdapter mAdapter;
	private RecommandLullabyAdapter mRecommandLullabyAdapter;

	/**
	 * Background animations of the eight noise buttons. Each is assigned when its button is
	 * switched on and stopped when it is switched off or when the play button stops all noise.
	 */
	private AnimationDrawable mBackAniVinylBak;
	private AnimationDrawable mBackAniShower;
	private AnimationDrawable mBackAniVaccumCleaner;
	private AnimationDrawable mBackAniHairDryer;
	private AnimationDrawable mBackAniTV;
	private AnimationDrawable mBackAniHeartBeat;
	private AnimationDrawable mBackAniPee;
	private AnimationDrawable mBackAniRecodeSound;
	
	/**
	 * Dialogs are held in public fields, and a new instance replaces the old one each time a
	 * dialog is opened.
	 */
	public LullabyDownloadDialog mLullabyDownloadDialog;
	private ListView mLvRecommendLullabyList;
	/**
	 * The five built-in backgrounds loaded in the constructor, in order bg1 to bg5;
	 * mDefaultBackSize matches that count.
	 */
	public ArrayList<Drawable> mDefaultBackImages;
	public BackgroundDialog mBackgroundDialog;
	public LullabyTimerDialog mLullabyTimerDialog;
	
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater mInflater;
	
	/**
	 * Pictures directory and its file names, read once at construction and not refreshed anywhere
	 * in this class.
	 */
	public File mFolder;
	public String mFolderPath;
	public String[] mFolderFileList;
	
	public int mDefaultBackSize = 5;
	public int mPictureIndex = 0;
	
	/**
	 * Root views of the two pages, set when the pager instantiates them and still set after
	 * destroyItem removes them.
	 */
	public View mLullabyView;
	public View mNoiseView;
	
	/**
	 * Noise page widgets, null until position 0 is instantiated.
	 */
	public ImageView mIV_N_VinylBag;
	public ImageView mIV_N_Shower;
	public ImageView mIV_N_VaccumCleaner;
	public ImageView mIV_N_HairDryer;
	public ImageView mIV_N_TV;
	public ImageView mIV_N_HeartBeat;
	public ImageView mIV_N_Pee;
	public ImageView mIV_N_RecodedSound;
	public ImageView mIV_N_Recode;
	public TextView mTV_N_Timer;
	public ImageView mIV_N_Timer;
	public ImageView mIV_N_Play;
	/**
	 * Request code passed to the activity's startActivityForResult when the vibrate button opens
	 * the notification policy access settings.
	 */
	public static final int REQUEST_CODE_SILENT = 8193;
	public ImageView mIV_N_Sleep;
	public ImageView mIV_N_Vibrate;
	
	/**
	 * Lullaby page widgets, null until position 1 is instantiated.
	 */
	public ImageView mIV_L_Picture;
	public TextView mTV_L_SelSongCount;
	public TextView mTV_L_TotalSongCount;
	public LinearLayout mLL_L_MiddleArea;
	public LinearLayout mLL_L_SongCount;
	public ScrollView mSV_L_PlayList;
	public TextView mTV_L_Timer;
	public ImageView mIV_L_Timer;
	public ImageView mIV_L_PlayList;
	public ImageView mIV_L_Before;
	public ImageView mIV_L_Play;
	public ImageView mIV_L_Next;
	public ImageView mIV_L_Sleep;
	public ImageView mIV_L_Vibrate;
	public ImageView mIV_L_Shuffle;
	public TextView mTV_L_Time_Curr;
	public TextView mTV_L_Time_Total;
	public TextView mTV_L_MusicTitle;
	public SeekBar mSB_L_PlayBar;
	
	/**
	 * Playlist whose drops are persisted by onDrop; mDragController starts a drag only on long
	 * press.
	 */
	protected DragSortListView mLullabyList;
	protected DragSortController mDragController;

	public MainFragment mMainFragment;
	
	/**
	 * Tappable timer rows of each page; each one opens the timer dialog for its page type.
	 */
	public LinearLayout mLL_N_CountTimer;
	public LinearLayout mLL_L_CountTimer;
	
	public LinearLayout mLL_N_CountTimer_Sub;
	public LinearLayout mLL_L_CountTimer_Sub;

	
	/**
	 * The fragment must be attached, since its resources supply the default backgrounds. The
	 * activity is used for permission requests and settings screens, and the context for
	 * everything else.
	 */
	public NoisePagerAdapter(Activity activity, Context context, MainFragment mainFragment) {

		this.mContext = context;
		this.mActivity = activity;
		this.mMainFragment = mainFragment;
		
		mInflater = LayoutInflater.from(context);
		
		mFolderPath = lib_dir_utils.getPicturesDirPath(this.mContext);
		mFolder = new File(mFolderPath);
		// File.list returns null when the path is not a readable directory, so this array can be
		// null.
		mFolderFileList = mFolder.list();
		
		mDefaultBackImages = new ArrayList<>();
		// The order of adds fixes each background's index in the list.
		mDefaultBackImages.add(this.mMainFragment.getResources().getDrawable(R.drawable.bg1));
		mDefaultBackImages.add(this.mMainFragment.getResources().getDrawable(R.drawable.bg2));
		mDefaultBackImages.add(this.mMainFragment.getResources().getDrawable(R.drawable.bg3));
		mDefaultBackImages.add(this.mMainFragment.getResources().getDrawable(R.drawable.bg4));
		mDefaultBackImages.add(this.mMainFragment.getResources().getDrawable(R.drawable.bg5));
	}
	
	@Override
	public int getCount() {
		return PAGER_COUNT;
	}

	/**
	 * instantiateItem returns the page view itself as the key, so an identity comparison is
	 * enough.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	/**
	 * Inflates the page for the position, stores its widgets in fields, wires the listeners, adds
	 * the view to the pager and returns it as the page key.
	 */
	@Override
	public Object instantiateItem(ViewGroup pager, int position) {
		
		View view;

		if (position == 0) {
			
			// Inflated without a parent, so root layout attributes are not resolved against one;
			// the view is attached by addView at the end of the method.
			view = mInflater.inflate(R.layout.pager_fragment_white_noise, null);
			mNoiseView = view;
			
			mTV_N_Timer = (TextView) view.findViewById(R.id.tv_noise_play_time);
			mLL_N_CountTimer = (LinearLayout)view.findViewById(R.id.ll_n_count_timer);
			mLL_N_CountTimer_Sub = (LinearLayout)view.findViewById(R.id.ll_n_count_timer_sub);
			// Tapping the timer row opens the noise timer dialog and logs the same event as the
			// timer icon handled in onClick.
			mLL_N_CountTimer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AnalyticsUtil.sendEventTracker(mMainFragment.getActivity(), MainActivity.class.getSimpleName(), "tracker_babysound_time_noise");
					
					mLullabyTimerDialog = new LullabyTimerDialog(mContext, mMainFragment, "play_type_noise");
					mLullabyTimerDialog.show();
				}
			});
			
			mIV_N_VinylBag = (ImageView) view.findViewById(R.id.iv_noise_vinyl_bag);
			mIV_N_Shower = (ImageView) view.findViewById(R.id.iv_noise_shower);
			mIV_N_VaccumCleaner = (ImageView) view.findViewById(R.id.iv_noise_vaccum_cleaner);
			mIV_N_HairDryer = (ImageView) view.findViewById(R.id.iv_noise_hair_dryer);
			mIV_N_TV = (ImageView) view.findViewById(R.id.iv_noise_tv);
			mIV_N_HeartBeat = (ImageView) view.findViewById(R.id.iv_noise_heart_beat);
			mIV_N_Pee = (ImageView) view.findViewById(R.id.iv_noise_pee);
			mIV_N_RecodedSound = (ImageView) view.findViewById(R.id.iv_noise_recoded_sound);
			mIV_N_Recode = (ImageView) view.findViewById(R.id.iv_monkey_record);
			mIV_N_Timer = (ImageView) view.findViewById(R.id.iv_n_timer);
			mIV_N_Play = (ImageView) view.findViewById(R.id.iv_n_play);
			mIV_N_Sleep = (ImageView) view.findViewById(R.id.iv_n_sleep);
			mIV_N_Vibrate = (ImageView) view.findViewById(R.id.iv_n_vibe);
			
			// All noise buttons share this adapter's onClick, which switches on the view id.
			mIV_N_VinylBag.setOnClickListener(this);
			mIV_N_Shower.setOnClickListener(this);
			mIV_N_VaccumCleaner.setOnClickListener(this);
			mIV_N_HairDryer.setOnClickListener(this);
			mIV_N_TV.setOnClickListener(this);
			mIV_N_HeartBeat.setOnClickListener(this);
			mIV_N_Pee.setOnClickListener(this);
			mIV_N_RecodedSound.setOnClickListener(this);
			mIV_N_Recode.setOnClickListener(this);
			mIV_N_Timer.setOnClickListener(this);
			mIV_N_Play.setOnClickListener(this);
			mIV_N_Sleep.setOnClickListener(this);
			mIV_N_Vibrate.setOnClickListener(this);
			
			AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			// If the audio service is unavailable the mode stays silent, and that value is still
			// stored and shown.
			int originMode = AudioManager.RINGER_MODE_SILENT;

			if (audioManager != null) {
				originMode = audioManager.getRingerMode();
			}

			// Records the device ringer mode at page creation. The lullaby page writes the same
			// key, so whichever page is instantiated last sets the stored value.
			PreferenceWrapper.putInt(mContext, PrefConfig.PREF_KEY_ORIGIN_RINGER_MODE, originMode);

			// The icon follows the device mode, not the choice cycled by the vibrate button; any
			// other value leaves the layout's own icon.
			if (originMode == AudioManager.RINGER_MODE_NORMAL) {
				mIV_N_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_bt_n_sound));
			} else if (originMode == AudioManager.RINGER_MODE_VIBRATE) {
				mIV_N_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_bt_n_vibe));
			} else if (originMode == AudioManager.RINGER_MODE_SILENT) {
				mIV_N_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_bt_n_mute));
			}

		} else {

			view = mInflater.inflate(R.layout.pager_fragment_lullaby, null);
			mLullabyView = view;
			
			mTV_L_Timer = (TextView) view.findViewById(R.id.tv_lullaby_play_time);
			mTV_L_Time_Curr = (TextView) view.findViewById(R.id.tv_l_time_curr);
			mTV_L_Time_Total = (TextView) view.findViewById(R.id.tv_l_time_total);
			mTV_L_MusicTitle = (TextView) view.findViewById(R.id.tv_l_music_title);
			mTV_L_SelSongCount = (TextView) view.findViewById(R.id.tvSelSong);
			mTV_L_TotalSongCount = (TextView) view.findViewById(R.id.tvTotalSong);
			mLL_L_SongCount = (LinearLayout) view.findViewById(R.id.ll_l_song_count);
			mLL_L_CountTimer = (LinearLayout)view.findViewById(R.id.ll_l_count_timer);
			mLL_L_CountTimer_Sub = (LinearLayout)view.findViewById(R.id.ll_l_count_timer_sub);
			// Same as the noise timer row, but opens the dialog for lullaby playback.
			mLL_L_CountTimer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AnalyticsUtil.sendEventTracker(mMainFragment.getActivity(), MainActivity.class.getSimpleName(), "tracker_babysound_time_lullaby");
					
					mLullabyTimerDialog = new LullabyTimerDialog(mContext, mMainFragment, "play_type_lullaby");
					mLullabyTimerDialog.show();
				}
			});
			// Middle area and list hold the recommended songs; setRecommdListVisible shows or
			// hides both together.
			mLL_L_MiddleArea = (LinearLayout) view.findViewById(R.id.ll_middle_area);
			mSV_L_PlayList = (ScrollView) view.findViewById(R.id.sv_playlist);
			
			mIV_L_Shuffle = (ImageView) view.findViewById(R.id.iv_l_shuffle);
			mIV_L_Vibrate = (ImageView) view.findViewById(R.id.iv_l_vibrate);
			mIV_L_Timer = (ImageView) view.findViewById(R.id.iv_l_timer);

			mIV_L_PlayList = (ImageView) view.findViewById(R.id.iv_l_list);

			mIV_L_Before = (ImageView) view.findViewById(R.id.iv_l_back);
			mIV_L_Play = (ImageView) view.findViewById(R.id.iv_l_play);
			mIV_L_Next = (ImageView) view.findViewById(R.id.iv_l_next);

			mIV_L_Sleep = (ImageView) view.findViewById(R.id.iv_l_sleep);
			mIV_L_Picture = (ImageView) view.findViewById(R.id.iv_l_picture);

			// All lullaby buttons share this adapter's onClick as well.
			mIV_L_Shuffle.setOnClickListener(this);
			mIV_L_Vibrate.setOnClickListener(this);
			mIV_L_Timer.setOnClickListener(this);
			mIV_L_PlayList.setOnClickListener(this);
			mIV_L_Before.setOnClickListener(this);
			mIV_L_Play.setOnClickListener(this);
			mIV_L_Next.setOnClickListener(this);
			mIV_L_Sleep.setOnClickListener(this);
			mIV_L_Picture.setOnClickListener(this);
			
			mSB_L_PlayBar = (SeekBar) view.findViewById(R.id.sb_l_play_bar);
			// Only onProgressChanged acts; the start and stop tracking callbacks are left empty.
			mSB_L_PlayBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {				
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags seek. Programmatic progress updates arrive with fromUser
					// false and do not seek the player back. Progress is shown as minutes and
					// seconds, e.g. 125 gives 02:05, and is passed unchanged to seekTo.
					if (fromUser) {
						mTV_L_Time_Curr.setText(String.format("%02d:%02d", progress/60, progress%60));
						mMainFragment.mWhiteNoiseService.getLullaby().seekTo(progress);
					}
					
				}
			});
			
			mLvRecommendLullabyList = (ListView) view.findViewById(R.id.lv_recommend_lullaby);
			mLvRecommendLullabyList.setDuplicateParentStateEnabled(true);
			// Every row opens the same dialog, and the tapped position is not passed on. A
			// logged-in user gets the download dialog; anyone else gets the alert dialog.
			mLvRecommendLullabyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					MomsUserData momsUserData = new MomsUserData(mContext);
					if(momsUserData.isLogin()){
						mLullabyDownloadDialog = new LullabyDownloadDialog(mContext,mMainFragment);
						mLullabyDownloadDialog.show();
					}else{
						mAlertDialog = new AlertDialog(mContext, mMainFragment);
						mAlertDialog.show();
					}
				}
			});

			
			// The drag list uses the framework list id. Drops go to onDrop, and because drags
			// start only on long press, plain taps still reach the rows.
			mLullabyList = (DragSortListView) view.findViewById(android.R.id.list);
			mLullabyList.setDropListener(onDrop);
			mDragController = new DragSortController(mLullabyList);
			mDragController.setDragInitMode(DragSortController.ON_LONG_PRESS);
			mLullabyList.setOnTouchListener(mDragController);
			mLullabyList.setDragEnabled(true);
			
			// Posts message 105 to the fragment's handler after three seconds; what it does is
			// decided by that handler.
			mMainFragment.mMessageHandler.sendEmptyMessageDelayed(105, 3000);
			
			AudioManager audioManager = (AudioManager) mContext .getSystemService(Context.AUDIO_SERVICE);
			// Same ringer bookkeeping as the noise page, but with the lullaby page's icons.
			int originMode = audioManager.getRingerMode();
			PreferenceWrapper.putInt(mContext, PrefConfig.PREF_KEY_ORIGIN_RINGER_MODE, originMode);
			
			if (originMode == AudioManager.RINGER_MODE_NORMAL) {
				mIV_L_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sound));
			} else if (originMode == AudioManager.RINGER_MODE_VIBRATE) {
				mIV_L_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_vibrate));
			} else if (originMode == AudioManager.RINGER_MODE_SILENT) {
				mIV_L_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_mute));
			}			
			
			
		}
		
		((ViewPager) pager).addView(view);
		
		// The view doubles as the key that isViewFromObject compares.
		return view;
	}
	
	/**
	 * Removes the page view from the pager; the widget fields keep pointing at it until the page
	 * is instantiated again.
	 */
	@Override
	public void destroyItem(ViewGroup pager, int position, Object view) {
		((ViewPager) pager).removeView((View) view);
	}
	
	/**
	 * Builds both list adapters from the service's lullaby data, then sets the recommended
	 * section's visibility and sizes both lists. It needs page 1 instantiated and the fragment's
	 * service set.
	 */
	public void setLullabyAdapter(){
		mAdapter = new MusicListAdapter(mContext, mMainFragment.mWhiteNoiseService.getLullaby().getLullabyRawList(), this, this);
		mRecommandLullabyAdapter = new RecommandLullabyAdapter(mContext, mMainFragment.mWhiteNoiseService.getLullaby().getLullabyRecommandList(), this);
		mLullabyList.setAdapter(mAdapter);
		mLvRecommendLullabyList.setAdapter(mRecommandLullabyAdapter);

		setRecommdListVisible();

		listRecalculation();
		recommandLustRecalculation();
	}
	
	/**
	 * Sets the list height so every row fits, letting the list sit inside the scroll view without
	 * scrolling on its own. Each row counts at one and a half times its measured height, plus a
	 * divider between rows: three 40 px rows with 2 px dividers give 62, 124, then 184.
	 */
	public void listRecalculation(){
		int listViewHeight = 0;

		for(int i=0; i < mAdapter.getCount(); i++){
			View listItem = mAdapter.getView(i, null, mLullabyList);
			// measure(0, 0) asks for the row's unconstrained size. Each row is built fresh only
			// for measuring and is not reused.
			listItem.measure(0, 0);

			// The last row adds no divider, and an empty adapter leaves the height at 0.
			if(i == mAdapter.getCount()-1)
				listViewHeight = (int)(listViewHeight + listItem.getMeasuredHeight() * 1.5);
			else
				listViewHeight = (int)(listViewHeight + (listItem.getMeasuredHeight()*1.5 + mLullabyList.getDividerHeight()));
		}

		// Writing the height back through setLayoutParams and requesting layout makes the new size
		// take effect.
		ViewGroup.LayoutParams lullabyListParams = mLullabyList.getLayoutParams();
		lullabyListParams.height = listViewHeight;
		mLullabyList.setLayoutParams(lullabyListParams);
		mLullabyList.requestLayout();
	}

	/**
	 * Same sizing rule as listRecalculation, applied to the recommended list and its adapter.
	 */
	public void recommandLustRecalculation(){
		int recommandList_listViewHeight = 0;

		for(int i=0; i < mRecommandLullabyAdapter.getCount(); i++){
			View listItem = mRecommandLullabyAdapter.getView(i, null, mLvRecommendLullabyList);
			listItem.measure(0, 0);

			if(i == mRecommandLullabyAdapter.getCount()-1)
				recommandList_listViewHeight = (int)(recommandList_listViewHeight + listItem.getMeasuredHeight() * 1.5);
			else
				recommandList_listViewHeight = (int)(recommandList_listViewHeight + (listItem.getMeasuredHeight()*1.5 + mLvRecommendLullabyList.getDividerHeight()));
		}
		ViewGroup.LayoutParams recommandListParams = mLvRecommendLullabyList.getLayoutParams();
		recommandListParams.height = recommandList_listViewHeight;
		mLvRecommendLullabyList.setLayoutParams(recommandListParams);
		mLvRecommendLullabyList.requestLayout();
	}

	/**
	 * Shows the recommended section as soon as one recommended song has no file in the music data
	 * path. An empty list, or all files present, hides both the middle area and the list.
	 */
	public void setRecommdListVisible(){
		ArrayList<LullabyVo> recommandList = mMainFragment.mWhiteNoiseService.getLullaby().getLullabyRecommandList();
		boolean isRecommandListVisible = false;
		for(int i = 0; i < recommandList.size(); i++){ //추천 list중 1개라도 없으면 다운로드 가능 처리
			File musicFile = new File(lib_dir_utils.getMusicDataPath(mContext, recommandList.get(i).getFileName()));
			if(!musicFile.exists()){
				isRecommandListVisible = true;
				break;
			}
		}
		if(isRecommandListVisible) {
			mLL_L_MiddleArea.setVisibility(View.VISIBLE);
			mLvRecommendLullabyList.setVisibility(View.VISIBLE);
		}else {
			mLL_L_MiddleArea.setVisibility(View.GONE);
			mLvRecommendLullabyList.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the service's file data before redrawing, then shows the adapter's selected-song
	 * count and the size of its list.
	 */
	public void setLullabyListUpdate() {
		mMainFragment.mWhiteNoiseService.getLullaby().initFileData();
		
		mAdapter.notifyDataSetChanged();
		mTV_L_SelSongCount.setText(mAdapter.getMaxMusicCount() + "");
		// mAdapter.mLullabyList is the adapter's own list, not this class's DragSortListView of
		// the same name.
		mTV_L_TotalSongCount.setText(mAdapter.mLullabyList.size()+"");
	}
	
	/**
	 * Moves the dragged item in the adapter's list and redraws. It then writes every row's
	 * position as its list order in the database, not only the rows that moved. For [A, B, C] and
	 * drop(0, 2): removing A gives [B, C], and inserting at 2 gives [B, C, A], stored as B=0, C=1,
	 * A=2.
	 */
	protected DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			
			ArrayList<LullabyVo> list = mAdapter.getMusicList();
			LullabyVo item = list.get(from);
			
			// Removal comes before insertion, so to is read as an index into the shortened list.
			list.remove(item);
			list.add(to, item);
			
			mAdapter.setMusicList(list);
			mAdapter.notifyDataSetChanged();
			
			// from의 위치가 to 의 위치로 이동했다.
			DBHandler dbHandler = new DBHandler(mContext);
			for (int i = 0; i < list.size(); i++) {
				String songName = list.get(i).getFileName();
				ContentValues contentValues = new ContentValues();
				contentValues.put(LullabyTable.COL_LIST_ORDER, i);
				// Rows are matched by file name, and doubling single quotes keeps a name
				// containing an apostrophe inside the SQL literal.
				dbHandler.update(LullabyTable.TABLE_NAME, contentValues, LullabyTable.COL_FILE_NAME + " = '" + String.valueOf(songName).replace("'", "''") + "'");
			}
			dbHandler.close();
			
		}
	};		
	

	/**
	 * Dispatches on view id. Noise buttons toggle one sound each, lullaby buttons drive the
	 * player, and the vibrate buttons of both pages share one ringer-mode cycle.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch(id){
			case R.id.iv_l_back:

				// The back button passes 401 and the next button 400 to the player. When nothing
				// plays, only the title changes, to the song the player now points at.
				mMainFragment.mWhiteNoiseService.getLullaby().setNextSongPos(401);

				if(mMainFragment.mWhiteNoiseService.isLullabyPlaying()){
					mMainFragment.mWhiteNoiseService.getLullaby().startMusic();
				} else {
					ArrayList<LullabyVo> playList = mMainFragment.mWhiteNoiseService.getLullaby().getLullabyPlayList();
					if(playList != null && playList.size() > 0){
						// The index from the player is used directly on the play list, so it must
						// be within that list's range.
						LullabyVo temp = playList.get(mMainFragment.mWhiteNoiseService.getLullaby().getPlayingSongIdx());
						String title = temp.getTitle();
						mTV_L_MusicTitle.setText(title);
					}
				}
				break;
			case R.id.iv_l_play:
				
				AnalyticsUtil.sendEventTracker(mMainFragment.getActivity(), MainActivity.class.getSimpleName(), "tracker_babysound_play_lullaby");
				
				// Stopping shows the playlist and count again and cancels the notification. Unless
				// a call stopped playback, it also resets the timer to the last chosen minutes,
				// e.g. 30 shows 30:00.
				if(mMainFragment.mWhiteNoiseService.isLullabyPlaying()){
					mIV_L_Play.setSelected(false);
					mLL_L_SongCount.setVisibility(View.VISIBLE);
					mSV_L_PlayList.setVisibility(View.VISIBLE);
					
					mMainFragment.mWhiteNoiseService.stopLullabe();
					mMainFragment.mWhiteNoiseService.cancleNotification("play_type_lullaby");

					if(!mMainFragment.mWhiteNoiseService.isCallStopedLullaby){
						mTV_L_Timer.setText(String.format("%02d:%02d", mMainFragment.mLullabyLastTimerTime, 0));
						mMainFragment.mWhiteNoiseService.setLullabyTime(mMainFragment.mLullabyLastTimerTime);
					}
					// After 700 ms the slide-up panel is shown on the fragment's activity. The
					// cast needs that activity to be MainActivity and the fragment to still be
					// attached.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							((MainActivity)mMainFragment.getActivity()).showSlideUpPanel();
						}
					}, 700);
				} else {
					// Starting with no songs selected only shows a toast.
					if (mAdapter.getMaxMusicCount() == 0) {
						String strMsg = mContext.getResources().getString(R.string.err_no_sel_lullaby);
						Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
					} else {

						// Only when the service allows lullaby playback does it apply the chosen
						// ringer mode, hide the playlist, show the notification and play.
						if(mMainFragment.mWhiteNoiseService.isPlayAble("play_type_lullaby")) {
							changeRingMode();

							mIV_L_Play.setSelected(true);
							mLL_L_SongCount.setVisibility(View.INVISIBLE);
							mSV_L_PlayList.setVisibility(View.INVISIBLE);

							mMainFragment.mWhiteNoiseService.showNotification("play_type_lullaby", "", "");
							mMainFragment.mWhiteNoiseService.playLullaby();

							// A session stopped by a call resumes with its remaining time and only
							// clears the flag; a fresh start sets the full timer.
							if(mMainFragment.mWhiteNoiseService.isCallStopedLullaby){
								mMainFragment.mWhiteNoiseService.isCallStopedLullaby = false;
							}else{
								mMainFragment.mWhiteNoiseService.setLullabyTime(mMainFragment.mLullabyTimerTime);
							}
						}
					}
				}

				break;
			case R.id.iv_l_next:
				
				mMainFragment.mWhiteNoiseService.getLullaby().setNextSongPos(400);

				if(mMainFragment.mWhiteNoiseService.isLullabyPlaying()){
					mMainFragment.mWhiteNoiseService.getLullaby().startMusic();
				} else {
					ArrayList<LullabyVo> playList = mMainFragment.mWhiteNoiseService.getLullaby().getLullabyPlayList();
					if(playList != null && playList.size() > 0){
						LullabyVo temp = playList.get(mMainFragment.mWhiteNoiseService.getLullaby().getPlayingSongIdx());
						String title = temp.getTitle();
						mTV_L_MusicTitle.setText(title);
					}
				}
				break;
			case R.id.iv_l_list:
				// The playlist and song count are shown and hidden together.
				if (mSV_L_PlayList.getVisibility() == View.VISIBLE) {
					mLL_L_SongCount.setVisibility(View.INVISIBLE);
					mSV_L_PlayList.setVisibility(View.INVISIBLE);
				} else {
					mLL_L_SongCount.setVisibility(View.VISIBLE);
					mSV_L_PlayList.setVisibility(View.VISIBLE);
				}

				break;
			// Toggles the player's random mode. The icon shows the mode being switched to: cycle
			// for ordered play, shuffle for random.
			case R.id.iv_l_shuffle:
				if (mMainFragment.mWhiteNoiseService.getLullaby().getRandomMode()) {
					mIV_L_Shuffle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_cycle));
					mMainFragment.mWhiteNoiseService.getLullaby().setRandomMode(false);
					Toast.makeText(mContext, mContext.getResources().getString(R.string.lullaby_toast_random), Toast.LENGTH_SHORT).show();
				} else {
					mIV_L_Shuffle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_shuffle));
					mMainFragment.mWhiteNoiseService.getLullaby().setRandomMode(true);
					Toast.makeText(mContext, mContext.getResources().getString(R.string.lullaby_toast_shuffle), Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.iv_l_sleep:
				
				AnalyticsUtil.sendEventTracker(mMainFragment.getActivity(), MainActivity.class.getSimpleName(), "tracker_babysound_sleep_lullaby");

				// Sleep mode needs the microphone. With permission granted, an active auto-play
				// preference is switched off together with the service's sleep flags. Otherwise
				// the sensitivity dialog opens, unless a lullaby is already playing.
				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

					if(PreferenceWrapper.getBoolean(mContext, "pf_key_lullaby_auto_play", false)){
						PreferenceWrapper.putBoolean(mContext, "pf_key_lullaby_auto_play", false);
						mMainFragment.mWhiteNoiseService.setIsSleepMode(false);
						mMainFragment.mWhiteNoiseService.setIsSleepOnLullaby(false);
						
						mIV_L_Sleep.setSelected(false);

					} else {
						if(mMainFragment.mWhiteNoiseService.isLullabyPlaying()){
							String strMsg = mContext.getResources().getString(R.string.err_playing_lullaby);
							Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
						} else {
							startSensitiveDialog("play_type_lullaby");
						}
					}
				} else {
					// Without permission, a dialog the user cannot cancel explains microphone use,
					// and its one button requests RECORD_AUDIO through the activity with request
					// code 1.
					androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog_Alert);
					alertDialog.setTitle("권한 요청");
					alertDialog.setMessage("맘스 베이비사운드 앱에서 마이크를 사용하려 합니다.\n\n단지 슬립모드 기능을 위한 것으로 고객님의 개인정보를 저장하지 않으니 안심하셔도 됩니다.\n\n사용 권한을 허용해 주시기 바랍니다.");
					alertDialog.setCancelable(false);
					
					alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
						}
					});
					alertDialog.show();
				}

				break;
			// The timer icon and timer row open the lullaby timer dialog; the row's own listener
			// from instantiateItem does the same.
			case R.id.iv_l_timer:
			case R.id.ll_l_count_timer:
				
				AnalyticsUtil.sendEventTracker(mMainFragment.getActivity(), MainActivity.class.getSimpleName(), "tracker_babysound_time_lullaby");
				
				mLullabyTimerDialog = new LullabyTimerDialog(mContext, mMainFragment, "play_type_lullaby");
				mLullabyTimerDialog.show();
				
				break;
			case R.id.iv_l_picture:
				
				AnalyticsUtil.sendEventTracker(mMainFragment.getActivity(), MainActivity.class.getSimpleName(), "tracker_babysound_background");
				
				// Opens the background picker for the lullaby page.
				mBackgroundDialog = new BackgroundDialog(mContext, mMainFragment);
				mBackgroundDialog.show();
				
				break;
			case R.id.iv_n_play:

				AnalyticsUtil.sendEventTracker(mMainFragment.getActivity(), MainActivity.class.getSimpleName(), "tracker_babysound_play_noise");
				
				// Stopping deselects every noise button and stops any running animation, clearing
				// its background. The service then stops all noise, and unless a call stopped it,
				// the timer resets to the last minutes.
				if(mMainFragment.mWhiteNoiseService.isNoisePlaying()){
					mIV_N_VinylBag.setSelected(false);
					mIV_N_Shower.setSelected(false);
					mIV_N_VaccumCleaner.setSelected(false);
					mIV_N_HairDryer.setSelected(false);
					mIV_N_TV.setSelected(false);
					mIV_N_HeartBeat.setSelected(false);
					mIV_N_Pee.setSelected(false);
					mIV_N_RecodedSound.setSelected(false);
					
					// An animation stays null until its button is first switched on.
					if (mBackAniVinylBak != null && mBackAniVinylBak.isRunning()) {
						mBackAniVinylBak.stop();
						mIV_N_VinylBag.setBackgroundDrawable(null);
					}

					if (mBackAniShower != null && mBackAniShower.isRunning()) {
						mBackAniShower.stop();
						mIV_N_Shower.setBackgroundDrawable(null);
					}

					if (mBackAniVaccumCleaner != null && mBackAniVaccumCleaner.isRunning()) {
						mBackAniVaccumCleaner.stop();
						mIV_N_VaccumCleaner.setBackgroundDrawable(null);
					}

					if (mBackAniHairDryer != null && mBackAniHairDryer.isRunning()) {
						mBackAniHairDryer.stop();
						mIV_N_HairDryer.setBackgroundDrawable(null);
					}

					if (mBackAniTV != null && mBackAniTV.isRunning()) {
						mBackAniTV.stop();
						mIV_N_TV.setBackgroundDrawable(null);
					}

					if (mBackAniHeartBeat != null && mBackAniHeartBeat.isRunning()) {
						mBackAniHeartBeat.stop();
						mIV_N_HeartBeat.setBackgroundDrawable(null);
					}

					if (mBackAniPee != null && mBackAniPee.isRunning()) {
						mBackAniPee.stop();
						mIV_N_Pee.setBackgroundDrawable(null);
					}

					if (mBackAniRecodeSound != null && mBackAniRecodeSound.isRunning()) {
						mBackAniRecodeSound.stop();
						mIV_N_RecodedSound.setBackgroundDrawable(null);
					}
					
					mIV_N_Play.setSelected(false);
					
					mMainFragment.mWhiteNoiseService.stopNoiseAll();
					
					if(!mMainFragment.mWhiteNoiseService.isCallStopedNoise){
						mTV_N_Timer.setText(String.format("%02d:%02d", mMainFragment.mNoiseLastTimerTime, 0));
						mMainFragment.mWhiteNoiseService.setNoiseTime(mMainFragment.mNoiseLastTimerTime);
					}
				} else {

					// Starting replays every noise flagged as last played, each through
					// playNoise's simulated click. The first click finds nothing playing and so
					// sets the timer, the play button and the ringer mode. Later clicks skip that
					// block once the service reports noise playing.
					if(mMainFragment.mWhiteNoiseService.isPlayAble("play_type_noise")){
						changeRingMode();

						ArrayList<WhiteNoiseInfo> info = mMainFragment.mWhiteNoiseService.mNoiseList;

						boolean lastNoise = false;
						for (int i = 0; i < info.size(); i++) {
							WhiteNoiseInfo noise = info.get(i);
							if (noise.isLastPlayed()) {
								playNoise(noise.getNoiseType());
								lastNoise = true;
							}
						}

						// With no noise flagged, a random noise is started and the timer is
						// handled here as well, by the call flag as it was before the button's
						// branch cleared it.
						if (!lastNoise) {
							int nRandom = mMainFragment.mWhiteNoiseService.getRandomNoise();

							boolean isCallStoped = mMainFragment.mWhiteNoiseService.isCallStopedNoise;
							playNoise(nRandom);
							if (isCallStoped){
								mMainFragment.mWhiteNoiseService.isCallStopedNoise = false;
							}else{
								mMainFragment.mWhiteNoiseService.setNoiseTime(mMainFragment.mNoiseTimerTime);
							}
						}
					}
				}			

				break;
			// Each noise button toggles its own sound id, 300 to 307 in button order. Switching
			// off stops the animation and that sound; if nothing else plays and no call stopped
			// playback, the play button and timer reset.
			case R.id.iv_noise_vinyl_bag:
				if (mIV_N_VinylBag.isSelected()) {
					mIV_N_VinylBag.setSelected(false);
					mIV_N_VinylBag.setBackgroundDrawable(null);
					// Stopping without a null check relies on the selected state being set only in
					// the branch below, right after this animation is created.
					mBackAniVinylBak.stop();
					mMainFragment.mWhiteNoiseService.stopNoise(300);
					
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying() && !mMainFragment.mWhiteNoiseService.isCallStopedNoise){
						mTV_N_Timer.setText(String.format("%02d:%02d", mMainFragment.mNoiseLastTimerTime, 0));
						mIV_N_Play.setSelected(false);
					}
				} else {
					// If the service refuses noise playback, the click does nothing.
					if(!mMainFragment.mWhiteNoiseService.isPlayAble("play_type_noise")){
						return;
					}
					// Only the first sound to start sets the timer (or resumes after a call),
					// lights the play button and applies the ringer mode; adding a sound while
					// others play skips this.
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying()){
						if(mMainFragment.mWhiteNoiseService.isCallStopedNoise){
							mMainFragment.mWhiteNoiseService.isCallStopedNoise = false;
						}else{
							mMainFragment.mWhiteNoiseService.setNoiseTime(mMainFragment.mNoiseTimerTime);
						}
						
						mIV_N_Play.setSelected(true);
						changeRingMode();
					} 
					mIV_N_VinylBag.setSelected(true);
					// A fresh animation background is set on each start, and the drawable returned
					// by getBackground is the one started and kept.
					mIV_N_VinylBag.setBackgroundResource(R.drawable.noise_back_animation);
					mBackAniVinylBak = (AnimationDrawable) mIV_N_VinylBag.getBackground();
					mBackAniVinylBak.start();

					mMainFragment.mWhiteNoiseService.playNoise(300);
				}

				break;
			// Same toggle as the vinyl bag button, using sound 301 and its own animation.
			case R.id.iv_noise_shower:
				if (mIV_N_Shower.isSelected()) {
					mIV_N_Shower.setSelected(false);
					mIV_N_Shower.setBackgroundDrawable(null);
					mBackAniShower.stop();

					mMainFragment.mWhiteNoiseService.stopNoise(301);
					
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying() && !mMainFragment.mWhiteNoiseService.isCallStopedNoise){
						mTV_N_Timer.setText(String.format("%02d:%02d", mMainFragment.mNoiseLastTimerTime, 0));
						mIV_N_Play.setSelected(false);
					}
				} else {

					if(!mMainFragment.mWhiteNoiseService.isPlayAble("play_type_noise")){
						return;
					}
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying()){
						if(mMainFragment.mWhiteNoiseService.isCallStopedNoise){
							mMainFragment.mWhiteNoiseService.isCallStopedNoise = false;
						}else{
							mMainFragment.mWhiteNoiseService.setNoiseTime(mMainFragment.mNoiseTimerTime);
						}
						
						mIV_N_Play.setSelected(true);
						changeRingMode();
					} 
					
					mIV_N_Shower.setSelected(true);
					mIV_N_Shower.setBackgroundResource(R.drawable.noise_back_animation);
					mBackAniShower = (AnimationDrawable) mIV_N_Shower.getBackground();
					mBackAniShower.start();
					

					mMainFragment.mWhiteNoiseService.playNoise(301);
				}

				break;
			// Same toggle as the vinyl bag button, using sound 302.
			case R.id.iv_noise_vaccum_cleaner:
				if (mIV_N_VaccumCleaner.isSelected()) {
					mIV_N_VaccumCleaner.setSelected(false);
					mIV_N_VaccumCleaner.setBackgroundDrawable(null);
					mBackAniVaccumCleaner.stop();

					mMainFragment.mWhiteNoiseService.stopNoise(302);
					
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying() && !mMainFragment.mWhiteNoiseService.isCallStopedNoise){
						mTV_N_Timer.setText(String.format("%02d:%02d", mMainFragment.mNoiseLastTimerTime, 0));
						mIV_N_Play.setSelected(false);
					}
				} else {

					if(!mMainFragment.mWhiteNoiseService.isPlayAble("play_type_noise")){
						return;
					}
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying()){
						if(mMainFragment.mWhiteNoiseService.isCallStopedNoise){
							mMainFragment.mWhiteNoiseService.isCallStopedNoise = false;
						}else{
							mMainFragment.mWhiteNoiseService.setNoiseTime(mMainFragment.mNoiseTimerTime);
						}
						
						mIV_N_Play.setSelected(true);
						changeRingMode();
					} 
					
					mIV_N_VaccumCleaner.setSelected(true);
					mIV_N_VaccumCleaner.setBackgroundResource(R.drawable.noise_back_animation);
					mBackAniVaccumCleaner = (AnimationDrawable) mIV_N_VaccumCleaner.getBackground();
					mBackAniVaccumCleaner.start();

					mMainFragment.mWhiteNoiseService.playNoise(302);
				}

				break;
			// Same toggle as the vinyl bag button, using sound 303.
			case R.id.iv_noise_hair_dryer:
				if (mIV_N_HairDryer.isSelected()) {
					mIV_N_HairDryer.setSelected(false);
					mIV_N_HairDryer.setBackgroundDrawable(null);
					mBackAniHairDryer.stop();

					mMainFragment.mWhiteNoiseService.stopNoise(303);
					
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying() && !mMainFragment.mWhiteNoiseService.isCallStopedNoise){
						mTV_N_Timer.setText(String.format("%02d:%02d", mMainFragment.mNoiseLastTimerTime, 0));
						mIV_N_Play.setSelected(false);
					}
				} else {

					if(!mMainFragment.mWhiteNoiseService.isPlayAble("play_type_noise")){
						return;
					}
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying()){
						if(mMainFragment.mWhiteNoiseService.isCallStopedNoise){
							mMainFragment.mWhiteNoiseService.isCallStopedNoise = false;
						}else{
							mMainFragment.mWhiteNoiseService.setNoiseTime(mMainFragment.mNoiseTimerTime);
						}
						
						mIV_N_Play.setSelected(true);
						changeRingMode();
					} 
					mIV_N_HairDryer.setSelected(true);
					mIV_N_HairDryer.setBackgroundResource(R.drawable.noise_back_animation);
					mBackAniHairDryer = (AnimationDrawable) mIV_N_HairDryer.getBackground();
					mBackAniHairDryer.start();

					mMainFragment.mWhiteNoiseService.playNoise(303);
				}

				break;
			// Same toggle as the vinyl bag button, using sound 304.
			case R.id.iv_noise_tv:
				if (mIV_N_TV.isSelected()) {
					mIV_N_TV.setSelected(false);
					mIV_N_TV.setBackgroundDrawable(null);
					mBackAniTV.stop();

					mMainFragment.mWhiteNoiseService.stopNoise(304);
					
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying() && !mMainFragment.mWhiteNoiseService.isCallStopedNoise){
						mTV_N_Timer.setText(String.format("%02d:%02d", mMainFragment.mNoiseLastTimerTime, 0));
						mIV_N_Play.setSelected(false);
					}
				} else {

					if(!mMainFragment.mWhiteNoiseService.isPlayAble("play_type_noise")){
						return;
					}
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying()){
						if(mMainFragment.mWhiteNoiseService.isCallStopedNoise){
							mMainFragment.mWhiteNoiseService.isCallStopedNoise = false;
						}else{
							mMainFragment.mWhiteNoiseService.setNoiseTime(mMainFragment.mNoiseTimerTime);
						}
						mIV_N_Play.setSelected(true);
						changeRingMode();
					} 
					
					mIV_N_TV.setSelected(true);
					mIV_N_TV.setBackgroundResource(R.drawable.noise_back_animation);
					mBackAniTV = (AnimationDrawable) mIV_N_TV.getBackground();
					mBackAniTV.start();

					mMainFragment.mWhiteNoiseService.playNoise(304);
				}

				break;
			// Same toggle as the vinyl bag button, using sound 305.
			case R.id.iv_noise_heart_beat:
				if (mIV_N_HeartBeat.isSelected()) {
					mIV_N_HeartBeat.setSelected(false);
					mIV_N_HeartBeat.setBackgroundDrawable(null);
					mBackAniHeartBeat.stop();

					mMainFragment.mWhiteNoiseService.stopNoise(305);
					
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying() && !mMainFragment.mWhiteNoiseService.isCallStopedNoise){
						mTV_N_Timer.setText(String.format("%02d:%02d", mMainFragment.mNoiseLastTimerTime, 0));
						mIV_N_Play.setSelected(false);
					}
				} else {

					if(!mMainFragment.mWhiteNoiseService.isPlayAble("play_type_noise")){
						return;
					}
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying()){
						if(mMainFragment.mWhiteNoiseService.isCallStopedNoise){
							mMainFragment.mWhiteNoiseService.isCallStopedNoise = false;
						}else{
							mMainFragment.mWhiteNoiseService.setNoiseTime(mMainFragment.mNoiseTimerTime);
						}
						
						mIV_N_Play.setSelected(true);
						changeRingMode();
					} 
					
					mIV_N_HeartBeat.setSelected(true);
					mIV_N_HeartBeat.setBackgroundResource(R.drawable.noise_back_animation);
					mBackAniHeartBeat = (AnimationDrawable) mIV_N_HeartBeat.getBackground();
					mBackAniHeartBeat.start();

					mMainFragment.mWhiteNoiseService.playNoise(305);
				}

				break;
			// Same toggle as the vinyl bag button, using sound 306.
			case R.id.iv_noise_pee:

				if (mIV_N_Pee.isSelected()) {
					mIV_N_Pee.setSelected(false);
					mIV_N_Pee.setBackgroundDrawable(null);
					mBackAniPee.stop();

					mMainFragment.mWhiteNoiseService.stopNoise(306);
					
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying() && !mMainFragment.mWhiteNoiseService.isCallStopedNoise){
						mTV_N_Timer.setText(String.format("%02d:%02d", mMainFragment.mNoiseLastTimerTime, 0));
						mIV_N_Play.setSelected(false);
					}
				} else {
					if(!mMainFragment.mWhiteNoiseService.isPlayAble("play_type_noise")){
						return;
					}
					if(!mMainFragment.mWhiteNoiseService.isNoisePlaying()){
						if(mMainFragment.mWhiteNoiseService.isCallStopedNoise){
							mMainFragment.mWhiteNoiseService.isCallStopedNoise = false;
						}else{
							mMainFragment.mWhiteNoiseService.setNoiseTime(mMainFragment.mNoiseTimerTime);
						}
						
						mIV_N_Play.setSelected(true);
						changeRingMode();
					} 
					
					mIV_N_Pee.setSelected(true);
					mIV_N_Pee.setBackgroundResource(R.drawable.noise_back_animation);
					mBackAniPee = (AnimationDrawable) mIV_N_Pee.getBackground();
					mBackAniPee.start();

					mMainFragment.mWhiteNoiseService.playNoise(306);
				}

				break;
			case R.id.iv_noise_recoded_sound:

				// Works like the other noise buttons with sound 307, but only when a recording
				// exists; otherwise it shows a toast and nothing changes.
				if(mMainFragment.mWhiteNoiseService.isRecodeNoiseExist()){
					if (mIV_N_RecodedSound.isSelected()) {
						mIV_N_RecodedSound.setSelected(false);
						mIV_N_RecodedSound.setBackgroundDrawable(null);
						mBackAniRecodeSound.stop();

						mMainFragment.mWhiteNoiseService.stopNoise(307);
						
						if(!mMainFragment.mWhiteNoiseService.isNoisePlaying() && !mMainFragment.mWhiteNoiseService.isCallStopedNoise){
							mTV_N_Timer.setText(String.format("%02d:%02d", mMainFragment.mNoiseLastTimerTime, 0));
							mIV_N_Play.setSelected(false);
						}
					} else {
						
						if(!mMainFragment.mWhiteNoiseService.isPlayAble("play_type_noise")){
							return;
						}
						if(!mMainFragment.mWhiteNoiseService.isNoisePlaying()){
							if(mMainFragment.mWhiteNoiseService.isCallStopedNoise){
								mMainFragment.mWhiteNoiseService.isCallStopedNoise = false;
							}else{
								mMainFragment.mWhiteNoiseService.setNoiseTime(mMainFragment.mNoiseTimerTime);
							}
							
							mIV_N_Play.setSelected(true);
							changeRingMode();
						} 
						
						mIV_N_RecodedSound.setSelected(true);
						mIV_N_RecodedSound.setBackgroundResource(R.drawable.noise_back_animation);
						mBackAniRecodeSound = (AnimationDrawable) mIV_N_RecodedSound.getBackground();
						mBackAniRecodeSound.start();

						mMainFragment.mWhiteNoiseService.playNoise(307);
					}					
				} else {
					String strMsg = mContext.getResources().getString(R.string.err_no_recoding_file);
					Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
				}
				

				break;
			case R.id.iv_monkey_record:

				// With record permission, the service's sound meter is stopped first, then
				// RecordActivity starts through the fragment, so the result for code 200 returns
				// to the fragment. Without permission, RECORD_AUDIO is requested with code 4609.
				if (MomsRuntimePermission.isGrantedOfRecordPerm(mContext)) {

					mMainFragment.mWhiteNoiseService.stopSoundMeter();
					mMainFragment.startActivityForResult(new Intent(mContext, RecordActivity.class), 200);
				} else {
					ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 4609);
				}

				break;
			// Timer icon and timer row open the noise timer dialog.
			case R.id.iv_n_timer:
			case R.id.ll_n_count_timer:
				
				AnalyticsUtil.sendEventTracker(mMainFragment.getActivity(), MainActivity.class.getSimpleName(), "tracker_babysound_time_noise");
				
				mLullabyTimerDialog = new LullabyTimerDialog(mContext, mMainFragment, "play_type_noise");
				mLullabyTimerDialog.show();
				
				break;
			// Same sleep toggle as the lullaby page, but with the noise auto-play key and sleep
			// flag. It refuses while noise plays and requests permission with code 17.
			case R.id.iv_n_sleep:
				
				AnalyticsUtil.sendEventTracker(mMainFragment.getActivity(), MainActivity.class.getSimpleName(), "tracker_babysound_sleep_noise");

				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
					if(PreferenceWrapper.getBoolean(mContext, "pf_key_noise_auto_play", false)){
						PreferenceWrapper.putBoolean(mContext, "pf_key_noise_auto_play", false);
						mMainFragment.mWhiteNoiseService.setIsSleepMode(false);
						mMainFragment.mWhiteNoiseService.setIsSleepOnNoise(false);
						
						mIV_N_Sleep.setSelected(false);

					} else {
						if(mMainFragment.mWhiteNoiseService.isNoisePlaying()){
							Toast.makeText(mContext, "이미 백색소음을 실행중입니다.", Toast.LENGTH_SHORT).show();
						} else {
							startSensitiveDialog("play_type_noise");
						}
					}
				} else {
					androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog_Alert);
					alertDialog.setTitle("권한 요청");
					alertDialog.setMessage("맘스 베이비사운드 앱에서 고객님의 마이크를 사용하려 합니다.\n\n단지 슬립모드 기능을 위한 것으로 고객님의 개인정보를 저장하지 않으니 안심하셔도 됩니다.\n\n사용 권한을 허용해 주시기 바랍니다.");
					alertDialog.setCancelable(false);
					
					alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 17);
						}
					});
					alertDialog.show();
				}				

				break;
			// Cycles the stored ringer choice from normal to vibrate to silent and back to normal,
			// updating the icons of both pages. The device mode changes at once only while noise
			// or a lullaby plays; otherwise changeRingMode applies it at the next start.
			case R.id.iv_n_vibe:
			case R.id.iv_l_vibrate:

				NotificationManager notificationManager = ((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE));
				// Allowed when nothing plays, below Android M, or with notification policy access
				// granted; otherwise a dialog offers the access settings and nothing changes.
				if (!(mMainFragment.mWhiteNoiseService.isNoisePlaying() || mMainFragment.mWhiteNoiseService.isLullabyPlaying()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
						|| notificationManager.isNotificationPolicyAccessGranted()) {

					AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

					// With no stored choice the cycle starts from normal, so the first tap goes to
					// vibrate.
					int changeRingerMode = PreferenceWrapper.getInt(mContext, PrefConfig.PREF_KEY_CHANGE_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
					if (changeRingerMode == AudioManager.RINGER_MODE_NORMAL) {
						mIV_N_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_bt_n_vibe));
						mIV_L_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_vibrate));
						PreferenceWrapper.putInt(mContext, PrefConfig.PREF_KEY_CHANGE_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE);
	                    if (mMainFragment.mWhiteNoiseService.isNoisePlaying() || mMainFragment.mWhiteNoiseService.isLullabyPlaying()){
	                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	                    }
						Toast.makeText(mContext, mContext.getResources().getString(R.string.lullaby_toast_ringer_mode_vibrate), Toast.LENGTH_SHORT).show();
					} else if (changeRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
						// Going from vibrate to silent on M and above needs policy access. Without
						// it, the settings screen opens with REQUEST_CODE_SILENT, and the break
						// leaves the switch with the choice still at vibrate.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
							if(!notificationManager.isNotificationPolicyAccessGranted()){
								Toast.makeText(mContext, "무음 모드를 활성화하기 위해 관련 설정으로 넘어갑니다", Toast.LENGTH_LONG).show();

								Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
								mActivity.startActivityForResult(intent, REQUEST_CODE_SILENT);
								break;
							}
							else {
								mIV_N_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_bt_n_mute));
								mIV_L_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_mute));
								PreferenceWrapper.putInt(mContext, PrefConfig.PREF_KEY_CHANGE_RINGER_MODE, AudioManager.RINGER_MODE_SILENT);
								if (mMainFragment.mWhiteNoiseService.isNoisePlaying() || mMainFragment.mWhiteNoiseService.isLullabyPlaying()) {
									audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
								}
								Toast.makeText(mContext, mContext.getResources().getString(R.string.lullaby_toast_ringer_mode_silent), Toast.LENGTH_SHORT).show();
							}
						} else {
							mIV_N_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_bt_n_mute));
							mIV_L_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_mute));
							PreferenceWrapper.putInt(mContext, PrefConfig.PREF_KEY_CHANGE_RINGER_MODE, AudioManager.RINGER_MODE_SILENT);
		                    if (mMainFragment.mWhiteNoiseService.isNoisePlaying() || mMainFragment.mWhiteNoiseService.isLullabyPlaying()){
		                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		                    }
		                    
		                    Toast.makeText(mContext, mContext.getResources().getString(R.string.lullaby_toast_ringer_mode_silent), Toast.LENGTH_SHORT).show();
						}

					} else if (changeRingerMode == AudioManager.RINGER_MODE_SILENT) {
						mIV_N_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_bt_n_sound));
						mIV_L_Vibrate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sound));
						PreferenceWrapper.putInt(mContext, PrefConfig.PREF_KEY_CHANGE_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
	                    if (mMainFragment.mWhiteNoiseService.isNoisePlaying() || mMainFragment.mWhiteNoiseService.isLullabyPlaying()){
	                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	                    }
						Toast.makeText(mContext, mContext.getResources().getString(R.string.lullaby_toast_ringer_mode_normal), Toast.LENGTH_SHORT).show();
					}
				} else {
					// Cancelable dialog whose button opens the notification policy access settings
					// without waiting for a result.
					androidx.appcompat.app.AlertDialog.Builder builder= new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
					builder.setTitle("권한 설정");
					builder.setMessage("재생 중 무음모드 설정을 위해 방해금지 권한이 필요합니다.");
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
							mActivity.startActivity(intent);
							dialog.dismiss();
						}
					});
					builder.setCancelable(true);
					builder.create().show();
				}

				break;
		}
	}
	
	/**
	 * The dialog is kept in the fragment's mSensitiveDialog field, replacing any earlier one.
	 * The mode names the page whose sleep mode the dialog arms.
	 */
	private void startSensitiveDialog(String mode) {
		mMainFragment.mSensitiveDialog = new SensitiveDialog(mContext, mMainFragment, mode);		
		mMainFragment.mSensitiveDialog.show();
		
	}


	/*
	 * 자장가 선택 변경에 대한 콜백
	 */
	@Override
	public void onLullabyChackChange(ArrayList<LullabyVo> playList) {
		// Hands the songs checked in MusicListAdapter to the player as its play list.
		mMainFragment.mWhiteNoiseService.getLullaby().setPlayList(playList);
	}

	/**
	 * Sets silent only when notification policy access is granted; otherwise the device mode is
	 * left as it is.
	 */
	private void setupModeSilent(Context context, AudioManager audioManager) {
		if (((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted())
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/**
	 * Applies the stored ringer choice. With none stored, the default is the current device mode,
	 * so the call changes nothing. Silent on M and above goes through setupModeSilent.
	 */
	private void changeRingMode() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = PreferenceWrapper.getInt(mContext, PrefConfig.PREF_KEY_CHANGE_RINGER_MODE, audioManager.getRingerMode());
		if (ringerMode == AudioManager.RINGER_MODE_SILENT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			setupModeSilent(mContext, audioManager);
		else
			audioManager.setRingerMode(ringerMode);
	}

	/**
	 * Starts or stops a noise by performing its button's click, so selection, animation, timer and
	 * ringer handling all run through onClick. The click sound is muted only for the simulated
	 * click. An id outside 300 to 307 does nothing, and an already selected button is switched off
	 * instead of started.
	 */
	public void playNoise(int noiseType) {

		Log.w("TAG", "playNoise : " + noiseType);

		if (noiseType == 300) {

			mIV_N_VinylBag.setSoundEffectsEnabled(false);
			mIV_N_VinylBag.performClick();
			mIV_N_VinylBag.setSoundEffectsEnabled(true);
		} else if (noiseType == 301) {
			mIV_N_Shower.setSoundEffectsEnabled(false);
			mIV_N_Shower.performClick();
			mIV_N_Shower.setSoundEffectsEnabled(true);
		} else if (noiseType == 302) {

			mIV_N_VaccumCleaner.setSoundEffectsEnabled(false);
			mIV_N_VaccumCleaner.performClick();
			mIV_N_VaccumCleaner.setSoundEffectsEnabled(true);
		} else if (noiseType == 303) {

			mIV_N_HairDryer.setSoundEffectsEnabled(false);
			mIV_N_HairDryer.performClick();
			mIV_N_HairDryer.setSoundEffectsEnabled(true);
		} else if (noiseType == 304) {

			mIV_N_TV.setSoundEffectsEnabled(false);
			mIV_N_TV.performClick();
			mIV_N_TV.setSoundEffectsEnabled(true);
		} else if (noiseType == 305) {

			mIV_N_HeartBeat.setSoundEffectsEnabled(false);
			mIV_N_HeartBeat.performClick();
			mIV_N_HeartBeat.setSoundEffectsEnabled(true);
		} else if (noiseType == 306) {

			mIV_N_Pee.setSoundEffectsEnabled(false);
			mIV_N_Pee.performClick();
			mIV_N_Pee.setSoundEffectsEnabled(true);
		} else if (noiseType == 307) {

			mIV_N_RecodedSound.setSoundEffectsEnabled(false);
			mIV_N_RecodedSound.performClick();
			mIV_N_RecodedSound.setSoundEffectsEnabled(true);
		}
	}	
}
