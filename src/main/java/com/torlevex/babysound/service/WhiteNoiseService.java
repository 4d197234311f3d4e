/*
 * Runs a bound Android service that plays built-in or recorded noise tracks or a lullaby, keeps a
 * foreground notification while something plays, and reports to one NoiseTimerListener through
 * numeric event codes. A client gets the service through the static ServiceBinder made in
 * onCreate, sets the listener, then calls playNoise/stopNoise or playLullaby/stopLullabe, checking
 * isPlayAble so the two kinds don't play together. Countdown timers tick about once a second and
 * report the remaining minutes and seconds. A shared SoundMeterInput, active in sleep mode, turns
 * audio frames into a smoothed level and fires one event when that level crosses a stored
 * threshold. Calls, audio focus changes and notification close buttons mostly become listener
 * events rather than direct actions.
 */
package com.torlevex.babysound.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.torlevex.babysound.R;
import com.torlevex.babysound.info.LullabyInfo;
import com.torlevex.babysound.info.WhiteNoiseInfo;
import com.torlevex.babysound.lib.soundmeter.BarLevelDrawable;
import com.torlevex.babysound.lib.soundmeter.SoundMeterInput;
import com.torlevex.babysound.lib.soundmeter.SoundMeterListener;
import com.torlevex.lib_modules.utils.PreferenceWrapper;
import com.torlevex.lib_modules.vo.LullabyVo;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WhiteNoiseService extends Service implements AudioManager.OnAudioFocusChangeListener 
{
	/**
	 * Static, so one meter outlives the service instance; startSoundMeter builds it lazily and
	 * stopSoundMeter discards it.
	 */
	public static SoundMeterInput mSoundMeter = null;
	/**
	 * Remaining seconds of the noise countdown, set by setNoiseTime and decremented by the timer
	 * task; zero means startNoiseTimer starts no countdown.
	 */
	private int mNoiseTime = 0;
	private int mLullabyTime = 0;

	/**
	 * Assigned in onCreate; static so getBinder can return the current service's binder outside a
	 * connection.
	 */
	public static IBinder mBinder = null;
	public static IBinder getBinder()
	{
		return mBinder;
	}	

	private Timer mTimerNoise;
	private Timer mTimerLullaby;
	public NoiseTimerListener mNoiseTimerListener = null;

	private NotificationCompat.Builder mBuilder;
	private NotificationReciver mNotificationReciver;	
	public NotificationManager mNotificationManager;
	public Notification mNotification;

	public PhoneStateCheckListener mPhoneStateCheckListener;

	public ArrayList<WhiteNoiseInfo> mNoiseList;
	private LullabyInfo mLullabyInfo;

	/**
	 * When true the timer tasks keep counting down but send no tick events.
	 */
	public boolean isFragmentDetach = false;
	public String mNoiseSongName = null;

	public boolean isShowNotiNoise = false;
	public boolean isShowNotiLullaby = false;
	
	public boolean isSleepModeOn = false;
	
	/**
	 * Set when a call interrupts playback; startMusic reads them once the call ends to send resume
	 * events.
	 */
	public boolean isCallStopedNoise = false;
	public boolean isCallStopedLullaby = false;
	
	/**
	 * Decides how notification close buttons act: true sends an event to the listener, false makes
	 * the service stop playback itself.
	 */
	public boolean isActivityAlive = true;
	
	/**
	 * Threshold in tenths of the 0-to-1 meter level, reloaded from preferences whenever a sleep
	 * flag is armed.
	 */
	private int mSleepLevel = 4;
	/**
	 * One-shot flags: each is cleared the first time the level crosses the threshold, so one
	 * arming fires one event.
	 */
	private boolean isSleepOnNoise = false;
	private boolean isSleepOnLullaby = false;
	private BarLevelDrawable mBarLevel = null;
	private double mRmsSmoothed;  // Temporally filtered version of RMS.
	private double decibel = 115;  // decibel change scale.
	
    @Override
    public IBinder onBind(Intent intent) 
    {
    	/* 요기서 바인더를 리턴하여 각 액티비티에서 사용할 함수를 리턴하자 */
    	return mBinder;
    }
    
    public class ServiceBinder extends Binder 
	{
		public WhiteNoiseService getService() 
		{
			return WhiteNoiseService.this;
		}
	}
		
    @Override
    public void onCreate() 
    {
    	super.onCreate();
    	// onBind returns this field, so it must exist before any client binds.
    	mBinder = new ServiceBinder();

    	// initNoiseMusic must run before addNoiseRecodeFile, which checks the size of mNoiseList
    	// and appends to it.
    	initLullabyInfo();
    	initNoiseMusic();
    	addNoiseRecodeFile();
    	
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mPhoneStateCheckListener = new PhoneStateCheckListener();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    public void startSoundMeter()
	{
		// The meter is built only once; later calls reuse it and call start() only when
		// isRecoding() returns 1.
		if (mSoundMeter == null)
		{
			mSoundMeter = new SoundMeterInput(new SoundMeterListener()
			{
				@Override
				public void processAudioFrame(short[] audioFrame) 
				{	
					// Frames outside sleep mode are dropped before smoothing; setIsSleepMode(true)
					// sets mRmsSmoothed back to silence, so each arming measures from zero.
					if(!isSleepModeOn)
						return;
					
					// Gain derived from the decibel scale.
					final double overall_gain = 2500.0 / Math.pow(10.0, decibel / 20.0);
					
					// Each frame keeps 90% of the previous smoothed value and adds 10% of the new
					// RMS, so one loud frame moves the level only a little.
					double rmsSmoothingKoeff = 0.90;      // For smoothing RMS signal.
					
					double rms = 0;

					for (int i = 0; i < audioFrame.length; i++)
				    {
				        double sample = audioFrame[i];
				        rms += sample * sample;
				    }

					rms = Math.sqrt(rms / audioFrame.length);

					// Smooth the RMS signal.
				    mRmsSmoothed = (mRmsSmoothed * rmsSmoothingKoeff) + (rms * (1.0 - rmsSmoothingKoeff));
				    
					// Example: smoothed RMS 1000 times 0.00445 is 4.45, log10 about 0.648, so
					// rmsdB is about 13. A smoothed value of 0 gives negative infinity, below any
					// threshold.
					double rmsdB = 20.0 * Math.log10( mRmsSmoothed * overall_gain );
					
					// Maps -10 dB to 0 and 50 dB to 1; the 13 dB example gives 23/60, about 0.38.
					double rmsLevel = (rmsdB + 10) / 60.0;
					
					// Compared in tenths: with mSleepLevel 4 the level must exceed 0.45, so 0.38
					// does not fire and 0.46 does. Event 101 carries a random noise type.
					if (isSleepOnNoise && rmsLevel * 10 > mSleepLevel + 0.5)
					{
						isSleepOnNoise = false;
						mNoiseTimerListener.onNoisePlaying(101, getRandomNoise(), 0);
					}
					
					// Same threshold as for noise; event 102 carries no values.
					if (isSleepOnLullaby && rmsLevel * 10 > mSleepLevel + 0.5)
					{
						isSleepOnLullaby = false;
						mNoiseTimerListener.onNoisePlaying(102, 0, 0);
					}
					
					// Read once: setBarLevel(null) may run on the main thread meanwhile.
					final BarLevelDrawable barLevel = mBarLevel;
					if (barLevel != null)
					{
						barLevel.post(new Runnable()
				    	{
							@Override
							public void run() 
							{
								// Checked again because the field may be cleared between posting
								// and running; the level shown matches rmsLevel.
								if (mBarLevel != null)
								{
									mBarLevel.setLevel((rmsdB + 10) / 60.0);
								}
							}
				    	});
					}
				}
			});
		}
		
		if (mSoundMeter.isRecoding() == 1)
		{
			mSoundMeter.start();
		}
	}
	
	/**
	 * Dropping the meter means the next startSoundMeter builds a new one with a new frame
	 * listener.
	 */
	public void stopSoundMeter()
	{
		if (mSoundMeter != null)
		{
			mSoundMeter.stop();
			mSoundMeter = null;
		}
	}
	
	public void setIsSleepOnNoise(boolean isSleepOnNoise)
	{
		this.isSleepOnNoise = isSleepOnNoise;
		// The threshold is read only when arming, so a preference changed later takes effect on
		// the next arming.
		if (isSleepOnNoise)
			mSleepLevel = PreferenceWrapper.getInt(this, "pf_key_is_sleep_mode_level", 4);
	}
	
	public void setIsSleepOnLullaby(boolean isSleepOnLullaby)
	{
		this.isSleepOnLullaby = isSleepOnLullaby;
		if (isSleepOnLullaby)
			mSleepLevel = PreferenceWrapper.getInt(this, "pf_key_is_sleep_mode_level", 4);
	}
	
	/**
	 * Passing null stops level updates from being posted to a view.
	 */
	public void setBarLevel(BarLevelDrawable barLevel)
	{
		mBarLevel = barLevel;
	}
	
	public void setIsSleepMode(Boolean isSleepMode)
	{
		if (isSleepMode)
			mRmsSmoothed = 0;
		isSleepModeOn = isSleepMode;		
	}
    
    @Override
    public void onDestroy()
    {
    	// The receiver is registered only while a notification is shown, so unregistering follows
    	// the same flags.
    	if (mNotificationReciver != null && (isShowNotiNoise || isShowNotiLullaby))
    		unregisterReceiver(mNotificationReciver);
    	
    	TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	// LISTEN_NONE stops call-state callbacks so the listener no longer fires after the service
    	// is gone.
    	telManager.listen(mPhoneStateCheckListener, PhoneStateListener.LISTEN_NONE);
    	stopNoiseTimer();
    	stopLullabyTimer();
    	// Releases every noise player, the recorded one included when present.
    	for (WhiteNoiseInfo noiseInfo : mNoiseList)
    		noiseInfo.release();
    	
    	super.onDestroy();
    }
    
    /**
     * Builds seven built-in noises with types 300 to 306 at indexes 0 to 6; index 7 is left for
     * the recording added by addNoiseRecodeFile.
     */
    public void initNoiseMusic()
    {
    	mNoiseList = new ArrayList<>();
    	WhiteNoiseInfo noiseInfo;
    	noiseInfo = new WhiteNoiseInfo(this, this, getResources().getString(R.string.white_noise_menu_btn_one));
    	noiseInfo.setNoise(300, R.raw.vinylbag_noise);
		mNoiseList.add(noiseInfo);
		
		noiseInfo = new WhiteNoiseInfo(this, this, getResources().getString(R.string.white_noise_menu_btn_two));
		noiseInfo.setNoise(301, R.raw.shower_noise);
		mNoiseList.add(noiseInfo);
		
		noiseInfo = new WhiteNoiseInfo(this, this, getResources().getString(R.string.white_noise_menu_btn_three));
		noiseInfo.setNoise(302, R.raw.vacuumcleaner_noise);
		mNoiseList.add(noiseInfo);
		
		noiseInfo = new WhiteNoiseInfo(this, this, getResources().getString(R.string.white_noise_menu_btn_four));
		noiseInfo.setNoise(303, R.raw.hairdryer_noise);
		mNoiseList.add(noiseInfo);
		
		noiseInfo = new WhiteNoiseInfo(this, this, getResources().getString(R.string.white_noise_menu_btn_five));
		noiseInfo.setNoise(304, R.raw.tv_noise);
		mNoiseList.add(noiseInfo);
		
		noiseInfo = new WhiteNoiseInfo(this, this, getResources().getString(R.string.white_noise_menu_btn_six));
		noiseInfo.setNoise(305, R.raw.heartbeat_noise);
		mNoiseList.add(noiseInfo);
		
		noiseInfo = new WhiteNoiseInfo(this, this, getResources().getString(R.string.white_noise_menu_btn_seven));
		noiseInfo.setNoise(306, R.raw.pee_noise);
		mNoiseList.add(noiseInfo);
	}

    public void initLullabyInfo()
    {
    	mLullabyInfo = new LullabyInfo(this, this);
	}

    /**
     * Returns false and shows a toast when the other kind is already playing; any other play-type
     * string is allowed.
     */
    public boolean isPlayAble(String whatPlay)
    {
    	boolean isAble = true;
    	String noPlaytogether = getResources().getString(R.string.err_no_play_together);
    	if(whatPlay.equals("play_type_noise") && isLullabyPlaying())
		{
    		Toast.makeText(this, noPlaytogether, Toast.LENGTH_SHORT).show();
    		isAble = false;
		}
    	else if(whatPlay.equals("play_type_lullaby") && isNoisePlaying())
    	{
    		Toast.makeText(this, noPlaytogether, Toast.LENGTH_SHORT).show();
    		isAble = false;
    	}
    	
    	return isAble;
    }

	public void addNoiseRecodeFile()
	{
		if (new File(getRecoredFilePath(this)).exists())
		{
			// An earlier recording at index 7 is released and removed first, so the list holds at
			// most one recording entry.
			if (mNoiseList.size() > 7)
			{
				mNoiseList.remove(7).release();
			}
			
			// A recording the player can't open is left out, so the button says there is none.
			WhiteNoiseInfo noiseInfo = new WhiteNoiseInfo(this, this, getResources().getString(R.string.white_noise_menu_btn_eight));
			if (noiseInfo.setNoise(307, getRecoredFilePath(this)))
				mNoiseList.add(noiseInfo);
		}
	}
    
    /**
     * nextInt(6) yields indexes 0 to 5, so only types 300 to 305 can be chosen; 306 and the
     * recording never are.
     */
    public int getRandomNoise()
	{
		Random random = new Random();
		int index = random.nextInt(6);
		
		return mNoiseList.get(index).getNoiseType();
	}
    
    public void playLullaby()
	{
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		// Focus is requested before playback starts; onAudioFocusChange then reports focus changes
		// to the listener.
		am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		startLullabyTimer();
		mLullabyInfo.startMusic();
		LullabyVo lullabyVo = mLullabyInfo.getPlayingLullaby();
		// Fills the notification with the current lullaby's title and album; showNotification
		// changes nothing if a notification already exists.
		showNotification("play_type_lullaby", lullabyVo.getTitle(), lullabyVo.getAlbumTitle());
	}
	
	public void stopLullabe()
	{
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		am.abandonAudioFocus(this);
		stopLullabyTimer();
		mLullabyInfo.pauseMusic();
	}

	public LullabyInfo getLullaby()
	{
		return mLullabyInfo;
	}

	public int playingNoiseCount()
	{
		int nCount = 0;

		WhiteNoiseInfo whiteNoiseInfo;
		for(int i = 0; i< mNoiseList.size();i++)
		{
			whiteNoiseInfo = mNoiseList.get(i);
			if(whiteNoiseInfo.isPlaying())
			{
				nCount++;
			}
		}

		return nCount;
	}
	
	/**
	 * Only the first noise to start sets up the timer, audio focus and notification; later noises
	 * just join, so several can play at once.
	 */
	public void playNoise(int noiseType)
	{
		if (!isNoisePlaying())
		{
			startNoiseTimer();
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			
			audioManager.requestAudioFocus(this,  AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			showNotification("play_type_noise", "", "");
		}
		
		for (int i = 0; i< mNoiseList.size(); i++)
		{
			WhiteNoiseInfo whiteNoiseInfo = mNoiseList.get(i);

			// Every entry with a matching type plays; the types as built are distinct, so normally
			// one entry matches.
			if (whiteNoiseInfo.getNoiseType() == noiseType)
			{
				whiteNoiseInfo.setLastPlayed(true);
				whiteNoiseInfo.play();
			}
		}
	}
	
	public void stopNoise(int noiseType)
	{
		for (int i = 0; i < mNoiseList.size(); i++)
		{
			WhiteNoiseInfo whiteNoiseInfo = mNoiseList.get(i);

			if (whiteNoiseInfo.getNoiseType() == noiseType)
			{
				whiteNoiseInfo.setLastPlayed(false);
				whiteNoiseInfo.stop();
			}
		}
		
		// Teardown runs only when the stopped noise was the last one playing, and only then are
		// event 116 and the name reset sent out.
		if (!isNoisePlaying())
		{
			stopNoiseTimer();
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			
			if (audioManager != null)
				audioManager.abandonAudioFocus(this);
			cancleNotification("play_type_noise");
			mNoiseTimerListener.onNoisePlaying(116, 0, 0);
			mNoiseSongName = null;
		}
	}
	
	public void stopNoiseAll()
	{
    	// This first pass records which noises were playing before anything stops, so lastPlayed
    	// reflects the state just before the stop.
    	for (int i = 0; i < mNoiseList.size(); i++)
    	{
    		if (mNoiseList.get(i).isPlaying())
    		{
    			mNoiseList.get(i).setLastPlayed(true);
			}
    		else
    		{
    			mNoiseList.get(i).setLastPlayed(false);
			}
    	}
    	
		ListIterator<WhiteNoiseInfo> iter = mNoiseList.listIterator();
		WhiteNoiseInfo whiteNoiseInfo;
		
		while (iter.hasNext())
		{
			whiteNoiseInfo = iter.next();

			if (whiteNoiseInfo.isPlaying())
			{
				whiteNoiseInfo.stop();
			}
		}
		
		// Unlike stopNoise, teardown runs even when nothing was playing, and events 116 then 119
		// both go out.
		cancleNotification("play_type_noise");
		stopNoiseTimer();
		
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		audioManager.abandonAudioFocus(this);
		mNoiseTimerListener.onNoisePlaying(116, 0, 0);
		mNoiseSongName = null;
		mNoiseTimerListener.onNoisePlaying(119, 0, 0);
	}
	
	public boolean isLullabyPlaying()
	{
		return mLullabyInfo.isPlaying();
	}
	
	public boolean isNoisePlaying()
	{
		for (int i = 0; i < mNoiseList.size(); i++)
		{
			if (mNoiseList.get(i).isPlaying())
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isNoisePlaying(int noiseType)
	{
		for (int i = 0; i < mNoiseList.size(); i++)
		{
			WhiteNoiseInfo whiteNoiseInfo = mNoiseList.get(i);
			if (whiteNoiseInfo.getNoiseType() == noiseType && whiteNoiseInfo.isPlaying())
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isRecodeNoiseExist()
	{
		// Exactly seven entries means no recording was added; any larger size means index 7 holds
		// it.
		if(mNoiseList.size() == 7)
			return false;
		
		return true;
	}

	public ListIterator<WhiteNoiseInfo> getNoiseElementIterator()
	{
		return mNoiseList.listIterator();
	}
    
    public void showNotification(String playingType, String title, String msg)
    {
		// Only the first call builds and shows a notification; cancleNotification resets mBuilder
		// so the next call rebuilds.
		if (mBuilder == null)
		{
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The content tap reopens the app's launch activity, clearing activities above it and
			// reusing the top one.
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				String id = "WhiteNoiseService";
				CharSequence name = "상단고정";

				// Low importance keeps the channel quiet; creating it again with the same id does
				// not add a second channel.
				int importance = NotificationManager.IMPORTANCE_LOW;

				NotificationChannel channel = new NotificationChannel(id, name, importance);
				channel.setShowBadge(false);

				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(channel);

				mBuilder = new NotificationCompat.Builder(this, channel.getId());
			}
			else
			{
				mBuilder = new NotificationCompat.Builder(this);
			}
			
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(title);
			mBuilder.setContentText(msg);
			mBuilder.setAutoCancel(false);
			mBuilder.setContentIntent(pIntent);

			mNotification = mBuilder.build();
			
			if (playingType.equals("play_type_noise"))
			{
				isShowNotiNoise = true;
			
				mNotificationReciver = new NotificationReciver();
				RemoteViews rv = new RemoteViews(getPackageName(), R.layout.custom_noti_bar_noise);
			    rv.setTextViewText(R.id.tvTitle, title);
			    rv.setTextViewText(R.id.tvMsg, msg);
			    // The close button sends a broadcast handled by NotificationReciver; request codes
			    // 1 and 3 keep the noise and lullaby intents apart.
			    rv.setOnClickPendingIntent(R.id.ivClose, PendingIntent.getBroadcast(this, 1, new Intent("act.noti.close.noise"), PendingIntent.FLAG_UPDATE_CURRENT));
	
				mNotification.contentView = rv;
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("act.noti.close.noise");
				registerReceiver(mNotificationReciver, intentFilter);
			}
			else	// 자장가 전용 noti bar
			{
				isShowNotiLullaby = true;
				
				mNotificationReciver = new NotificationReciver();
				RemoteViews rv = new RemoteViews(getPackageName(), R.layout.custom_noti_bar_lullaby);
				rv.setTextViewText(R.id.tvTitle, title);
				rv.setTextViewText(R.id.tvMsg, msg);
				rv.setOnClickPendingIntent(R.id.ivClose, PendingIntent.getBroadcast(this, 3, new Intent("act.noti.close.lullaby"), PendingIntent.FLAG_UPDATE_CURRENT));

				mNotification.contentView = rv;
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("act.noti.close.lullaby");
				registerReceiver(mNotificationReciver, intentFilter);			
			}
		
			// Separate foreground ids: 1001 for noise, 1002 for lullaby.
			if (playingType.equals("play_type_noise"))
				startForeground(1001, mNotification);
			else
				startForeground(1002, mNotification);
		}
    }

	public void setOnNoisePlaying(NoiseTimerListener onTimerListener)
	{
		mNoiseTimerListener = onTimerListener;
	}
	
	public void cancleNotification(String playingType)
	{
		// Clears whichever notification is shown, whatever playingType says, cancels every
		// notification of the app and leaves the foreground state.
		if (isShowNotiNoise || isShowNotiLullaby)
		{
			isShowNotiNoise = false;
			isShowNotiLullaby = false;
			unregisterReceiver(mNotificationReciver);
			((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();
			stopForeground(true);
			
			mBuilder = null;
			
		}
	}

	public class NotificationReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (action.equals("act.noti.close.noise"))
			{	
				// With the activity alive, event 108 lets the interface stop playback; otherwise
				// the service stops the noise itself.
				if (isActivityAlive)
					mNoiseTimerListener.onNoisePlaying(108, 0, 0);
				else
				{
					cancleNotification("play_type_noise");
					stopNoiseAll();
					stopNoiseTimer();
				}
			}
			else if(action.equals("act.noti.close.lullaby"))
			{	
				Toast.makeText(WhiteNoiseService.this, "닫기 클릭", Toast.LENGTH_SHORT).show();
				if (isActivityAlive)
					mNoiseTimerListener.onNoisePlaying(109, 0, 0);
				else 
				{
					cancleNotification("play_type_lullaby");
					stopLullabe();
					stopLullabyTimer();
				}
			}
		}
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	// The system won't recreate the service after killing it unless start intents are pending.
    	return START_NOT_STICKY;
    }

	public void setNoiseTime(int min)
	{
		// Stored in seconds: 30 minutes gives 1800.
		mNoiseTime = min * 60;
	}

	public void setLullabyTime(int min)
	{
		mLullabyTime = min * 60;
	}
	
	private void startNoiseTimer()
	{
		// A running timer is never replaced, and zero time starts no countdown.
		if (mNoiseTime != 0 && mTimerNoise == null)
		{
			mTimerNoise = new Timer();
	    	// Period 990 ms with no initial delay, so the first tick fires at once: from 1800 the
	    	// first report is 29 min 59 s. Ticks run on the timer's own thread.
	    	mTimerNoise.scheduleAtFixedRate(new TimerTask()
	    	{
				@Override
				public void run() 
				{
					mNoiseTime--;
					
					if(!isFragmentDetach)
					{
						mNoiseTimerListener.onNoisePlaying(103, mNoiseTime / 60, mNoiseTime % 60);
					}
				}
	    	}, 0, 990);
		}
	}

	private void startLullabyTimer()
	{
		if (mLullabyTime != 0 && mTimerLullaby == null)
		{
			mTimerLullaby = new Timer();
			mTimerLullaby.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					mLullabyTime--;

					if(!isFragmentDetach)
					{
						mNoiseTimerListener.onNoisePlaying(104, mLullabyTime / 60, mLullabyTime % 60);
						// Event 107 carries the lullaby's current position and duration each tick.
						mNoiseTimerListener.onNoisePlaying(107, mLullabyInfo.getCurrentPos(), mLullabyInfo.getDuration());

						// Event 106 fires on every fifth second of remaining time, such as 1795
						// and 1790.
						if(mLullabyTime % 5 == 0)
						{
							mNoiseTimerListener.onNoisePlaying(106, 0, 0);
						}
					}
				}
			}, 0, 990);
		}
	}
	
	private void stopNoiseTimer()
	{
		if (mTimerNoise == null)
			return;
		
		// Nulling the field lets the next start create a new timer, since a cancelled Timer can't
		// schedule again.
		try 
		{
			mTimerNoise.cancel();
			mTimerNoise = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();	
		}
	}

	private void stopLullabyTimer()
	{
		if (mTimerLullaby == null)
			return;

		try
		{
			mTimerLullaby.cancel();
			mTimerLullaby = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) 
	{
		Log.w("TAG", "onAudioFocusChange : " + focusChange);
		
		// Loss and transient gain both send 114 for noise and 115 for lullaby; other focus changes
		// are only logged.
		switch (focusChange)
		{
			case AudioManager.AUDIOFOCUS_LOSS:
			{
				// 포커스 중단되었을 때
				if (isNoisePlaying())
					mNoiseTimerListener.onNoisePlaying(114, 0, 0);
				if (isLullabyPlaying())
					mNoiseTimerListener.onNoisePlaying(115, 0, 0);
				break;
			}
				
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			{
				if (isNoisePlaying())
					mNoiseTimerListener.onNoisePlaying(114, 0, 0);
				if (isLullabyPlaying())
					mNoiseTimerListener.onNoisePlaying(115, 0, 0);
				break;
			}
		}
	}
	
	// 통화상태 체크 리스너
	public class PhoneStateCheckListener extends PhoneStateListener
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			// Idle after a call asks to resume; ringing and off-hook both ask to pause.
			switch (state)
			{
				case TelephonyManager.CALL_STATE_IDLE : // 대기상태 일때
					startMusic();
					break;
				
				case TelephonyManager.CALL_STATE_RINGING : // 수신상태 일때(receiver)
					stopMusic();
					break;
				
				case TelephonyManager.CALL_STATE_OFFHOOK : // 통화상태 일때
					stopMusic();
					break;
			}
		}

		public void startMusic()
		{
			// Resume events 112 and 113 go out only for the kinds the call interrupted.
			if (isCallStopedNoise)
			{
				mNoiseTimerListener.onNoisePlaying(112, 0, 0);
			}
			
			if (isCallStopedLullaby)
			{
				mNoiseTimerListener.onNoisePlaying(113, 0, 0);				
			}
		}

		public void stopMusic()
		{
			// Only kinds actually playing are flagged, with event 110 for noise and 111 for
			// lullaby; the listener does the pausing.
			if (isNoisePlaying())
			{
				isCallStopedNoise = true;
				mNoiseTimerListener.onNoisePlaying(110, 0, 0);
			}
			
			if (isLullabyPlaying())
			{
				isCallStopedLullaby = true;
				mNoiseTimerListener.onNoisePlaying(111, 0, 0);
			}
		}
	}

	public static String getRecoredFilePath(Context context)
	{
		// Concatenation turns the File into its path; if getExternalFilesDir returns null, the
		// text starts with "null".
		return context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/recorded_save.mp4";
	}
}
