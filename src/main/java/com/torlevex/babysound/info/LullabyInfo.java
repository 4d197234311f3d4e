package com.torlevex.babysound.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;

import com.torlevex.babysound.R;
import com.torlevex.babysound.service.WhiteNoiseService;
import com.torlevex.lib_modules.db.LullabyTable;
import com.torlevex.lib_modules.db.inf.DBHandler;
import com.torlevex.lib_modules.utils.lib_dir_utils;
import com.torlevex.lib_modules.vo.LullabyVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

/**
 * The lullaby player: the lullaby files of the music data folder in their stored order (the raw
 * list), the checked songs (the play list) and one MediaPlayer that plays them one after another.
 * Player calls are synchronized because the service's timer thread reads the position.
 */
public class LullabyInfo {

	private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".ogg", ".wav", ".flac"};

	private Context mContext;
	private WhiteNoiseService mNoiseService;

	private final ArrayList<LullabyVo> mRawList = new ArrayList<>();
	private ArrayList<LullabyVo> mPlayList = new ArrayList<>();
	private ArrayList<LullabyVo> mRecommandList;
	private int mPlayingSongIdx = 0;
	private boolean isRandomMode = false;
	private final Random mRandom = new Random();

	private MediaPlayer mMediaPlayer = null;
	private LullabyVo mLoadedLullaby = null;

	public LullabyInfo(Context context, WhiteNoiseService noiseService) {
		mContext = context;
		mNoiseService = noiseService;

		mRecommandList = new ArrayList<>();
		int[] recommandNames = {R.string.music_re_info_file_name_1, R.string.music_re_info_file_name_2,
				R.string.music_re_info_file_name_3, R.string.music_re_info_file_name_4, R.string.music_re_info_file_name_5};
		for (int resId : recommandNames) {
			mRecommandList.add(newLullaby(mContext.getResources().getString(resId)));
		}

		initFileData();
	}

	/**
	 * Lists the audio files of the music data folder, stores each new one with the next list
	 * order, and refills the raw list (the same object, keeping each known song's entry and check)
	 * in stored order.
	 */
	public void initFileData() {
		ArrayList<String> fileNames = new ArrayList<>();
		File[] files = new File(lib_dir_utils.getMusicDataDirPath(mContext)).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && isAudioFile(file.getName())) {
					fileNames.add(file.getName());
				}
			}
		}
		Collections.sort(fileNames);

		final HashMap<String, Integer> orders = new HashMap<>();
		int nextOrder = 0;
		DBHandler dbHandler = new DBHandler(mContext);
		Cursor cursor = dbHandler.query(LullabyTable.TABLE_NAME, new String[]{LullabyTable.COL_FILE_NAME, LullabyTable.COL_LIST_ORDER}, null);
		while (cursor.moveToNext()) {
			orders.put(cursor.getString(0), cursor.getInt(1));
			nextOrder = Math.max(nextOrder, cursor.getInt(1) + 1);
		}
		cursor.close();

		for (String fileName : fileNames) {
			if (!orders.containsKey(fileName)) {
				ContentValues values = new ContentValues();
				values.put(LullabyTable.COL_FILE_NAME, fileName);
				values.put(LullabyTable.COL_LIST_ORDER, nextOrder);
				dbHandler.insert(LullabyTable.TABLE_NAME, values);
				orders.put(fileName, nextOrder);
				nextOrder++;
			}
		}
		dbHandler.close();

		// Stable sort: names sharing an order stay in name order.
		Collections.sort(fileNames, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Integer.compare(orders.get(a), orders.get(b));
			}
		});

		ArrayList<LullabyVo> list = new ArrayList<>();
		for (String fileName : fileNames) {
			LullabyVo lullabyVo = null;
			for (LullabyVo known : mRawList) {
				if (known.getFileName().equals(fileName)) {
					lullabyVo = known;
					break;
				}
			}
			list.add(lullabyVo != null ? lullabyVo : newLullaby(fileName));
		}
		mRawList.clear();
		mRawList.addAll(list);
	}

	private boolean isAudioFile(String fileName) {
		String lower = fileName.toLowerCase();
		for (String extension : AUDIO_EXTENSIONS) {
			if (lower.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The title is the file name without its extension.
	 */
	private LullabyVo newLullaby(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String title = dot > 0 ? fileName.substring(0, dot) : fileName;
		return new LullabyVo(fileName, title, mContext.getResources().getString(R.string.lullaby_album_title));
	}

	public ArrayList<LullabyVo> getLullabyRawList() {
		return mRawList;
	}

	public ArrayList<LullabyVo> getLullabyRecommandList() {
		return mRecommandList;
	}

	/**
	 * The song in the player (playing or paused) keeps its place if it is still in the new list;
	 * otherwise the new list starts from its first song.
	 */
	public void setPlayList(ArrayList<LullabyVo> playList) {
		mPlayList = playList;
		int idx = playList.indexOf(mLoadedLullaby);
		mPlayingSongIdx = idx < 0 ? 0 : idx;
	}

	public ArrayList<LullabyVo> getLullabyPlayList() {
		return mPlayList;
	}

	/**
	 * 400 moves to the next song and 401 to the previous one, wrapping around the play list. In
	 * random mode either moves to another song picked at random.
	 */
	public void setNextSongPos(int direction) {
		int size = mPlayList.size();
		if (size == 0) {
			return;
		}

		if (isRandomMode) {
			if (size > 1) {
				mPlayingSongIdx = (mPlayingSongIdx + 1 + mRandom.nextInt(size - 1)) % size;
			}
		} else if (direction == 400) {
			mPlayingSongIdx = (mPlayingSongIdx + 1) % size;
		} else if (direction == 401) {
			mPlayingSongIdx = (mPlayingSongIdx - 1 + size) % size;
		}
	}

	public int getPlayingSongIdx() {
		return mPlayingSongIdx;
	}

	/**
	 * The song at the play position, or null while the play list is empty.
	 */
	public LullabyVo getPlayingLullaby() {
		if (mPlayList.isEmpty()) {
			return null;
		}
		return mPlayList.get(mPlayingSongIdx);
	}

	/**
	 * Plays the song at the play position: resumes it if it is the paused song, otherwise loads
	 * it from its file. A finished song goes on to the next one. Each start updates the title
	 * (message 118) and the lullaby notification.
	 */
	public synchronized void startMusic() {
		LullabyVo lullabyVo = getPlayingLullaby();
		if (lullabyVo == null) {
			return;
		}

		if (mMediaPlayer != null && lullabyVo == mLoadedLullaby && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		} else {
			releasePlayer();
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(lib_dir_utils.getMusicDataPath(mContext, lullabyVo.getFileName()));
				mMediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				releasePlayer();
				return;
			}
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					synchronized (LullabyInfo.this) {
						releasePlayer();
						setNextSongPos(400);
						startMusic();
					}
				}
			});
			mLoadedLullaby = lullabyVo;
			mMediaPlayer.start();
		}

		mNoiseService.mNoiseTimerListener.onNoisePlaying(118, 0, 0);

		if (mNoiseService.isShowNotiLullaby) {
			mNoiseService.mNotification.contentView.setTextViewText(R.id.tvTitle, lullabyVo.getTitle());
			mNoiseService.mNotification.contentView.setTextViewText(R.id.tvMsg, lullabyVo.getAlbumTitle());
			mNoiseService.mNotificationManager.notify(1002, mNoiseService.mNotification);
		}
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			mLoadedLullaby = null;
		}
	}

	public synchronized void pauseMusic() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public synchronized boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	/**
	 * Position of the loaded song in seconds, 0 with none loaded.
	 */
	public synchronized int getCurrentPos() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition() / 1000;
	}

	/**
	 * Length of the loaded song in seconds, 0 with none loaded.
	 */
	public synchronized int getDuration() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration() / 1000;
	}

	public synchronized void seekTo(int sec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(sec * 1000);
		}
	}

	public boolean getRandomMode() {
		return isRandomMode;
	}

	public void setRandomMode(boolean randomMode) {
		isRandomMode = randomMode;
	}
}
