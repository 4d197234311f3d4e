/*
 * Records one microphone take into a temporary file, lets the user play it back, and on Ok copies
 * it to the saved recording path and returns RESULT_OK to the caller. The right button moves
 * through the screen states held in mCurState, and uiChange sets the labels and buttons for each
 * state. Recorder and player setup run through messages to mMessageHandler. Two Runnables posted
 * on customHandler tick once a second, advancing the shared mTime counter, the time label and the
 * seek bar. clearRecoder runs before each new take and on leaving, stopping both timers and
 * releasing the media objects.
 */
package com.torlevex.babysound.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torlevex.babysound.R;
import com.torlevex.lib_modules.ui.dialog.lib_dialog;
import com.torlevex.lib_modules.utils.lib_dir_utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class RecordActivity extends Activity implements View.OnClickListener {

    /**
     * Message codes handled by mMessageHandler; stopping a take sends RECODE_STOP at once and
     * RECODE_DELAY one second later, so they are handled in that order.
     */
    private static final int RECODE_START   = 100;
    private static final int RECODE_STOP    = 101;
    private static final int RECODE_DELAY    = 102;


    /**
     * Screen states stored in mCurState; the right button's branch in onClick is chosen by them.
     */
    private static final int STATE_READY = 10;
    //녹음기 처음 진입 STATE
    private static final int STATE_RECODING = 11;
    //녹음중 STATE
    private static final int STATE_RECODE_COM = 12;
    //녹음후 STATE
    private static final int STATE_PLAY = 13;
    //플레이중 STATE
    private static final int STATE_PAUSE = 14;
    //일시정지 STATE

    private static Handler customHandler = new Handler();

    private TextView mTV_Left, mTV_Right, mTV_Title, mTV_Time;

    private ImageButton mIB_Left, mIB_Right;
    private Button mBtOk, mBtCancel;
    private SeekBar mSb_RecodeBar;
    /**
     * Elapsed seconds shown in mTV_Time and on the seek bar, shared by the record and play timers;
     * most state changes reset it, but resuming from pause keeps counting.
     */
    private int mTime = 0;

    /**
     * Written only by uiChange after its initial value.
     */
    private int mCurState = STATE_READY;

    private MediaPlayer mMediaPlayer = null;
    private MediaRecorder mMediaRecorder = null;

    /**
     * Each take is recorded into mTempRecodePath; only the Ok button copies it to mRecodePath.
     * init fills both paths.
     */
    private String mTempRecodePath = "";
    private String mRecodePath = "";

    /**
     * True while playback is paused by the play button; PlayTimerUpdate checks it and then stops
     * rescheduling itself.
     */
    private boolean isPlayerPause = false;

    /**
     * Maximum take length in seconds; RecodeTimerUpdate stops the recorder when mTime reaches it,
     * and it is the seek bar's maximum while recording.
     */
    private int mMaxRecordTime      = 180;      // 3분
    /**
     * Playback length in whole seconds, from the player's duration divided by 1000, so a 4500 ms
     * take gives 4; PlayTimerUpdate stops at this count.
     */
    private int mMaxPlayTime        = 0;

    /**
     * Created with the activity, so it handles messages on the thread that built the activity, the
     * same one that runs the click handlers and timers.
     */
    public Handler mMessageHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case RECODE_START:  // RECODE START
                {
                    // A new MediaRecorder is built for each take; its source, format, encoder and
                    // output file must be set in this order before prepare.
                    mMediaRecorder = new MediaRecorder();
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    mMediaRecorder.setOutputFile(mTempRecodePath);

                    // On a failure the timer stops and the recorder is released; the screen
                    // returns to ready and says so.
                    try {
                        mMediaRecorder.prepare();
                        mMediaRecorder.start();
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                        clearRecoder();
                        uiChange(STATE_READY);
                        lib_dialog.alert(RecordActivity.this, R.string.str_recording_start_error);
                    }
                }
                break;
                case RECODE_STOP:   // RECODE STOP
                {
                    try {
                        // Stopping the recorder finishes the temp file, and only then is play
                        // enabled; if stop throws IllegalStateException the play button stays
                        // disabled.
                        mMediaRecorder.stop();
                        mIB_Left.setEnabled(true);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case RECODE_DELAY:   // RECODE DELAY
                {
                    try {
                        // A player that play built for this take is reused; a new take has
                        // dropped the last take's player. Only a new one is prepared here.
                        if (mMediaPlayer == null) {
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setDataSource(mTempRecodePath);
                            mMediaPlayer.prepare();

                        }

                        // The play counter restarts at zero and the seek bar is rescaled from the
                        // recording maximum to the take's length in seconds.
                        mTime = 0;
                        mMaxPlayTime = mMediaPlayer.getDuration() / 1000;
                        mSb_RecodeBar.setProgress(0);
                        mSb_RecodeBar.setMax(mMaxPlayTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar is dropped before setContentView, since window features must be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_utility_record);

        init();
    }

    /**
     * Resolves both paths and deletes any leftover temp file from an earlier visit, so that Ok
     * reports no recording until a new take exists. It then wires the four buttons and starts in
     * the ready state.
     */
    private void init() {
        mTempRecodePath = lib_dir_utils.getTempNoise(this);
        mRecodePath = lib_dir_utils.getRecodeNoise(this);

        File origialFile = new File(mTempRecodePath);

        if (origialFile.exists()) {
            origialFile.delete();
        }

        mTV_Left = (TextView) findViewById(R.id.tv_left);
        mTV_Right = (TextView) findViewById(R.id.tv_right);
        mTV_Title = (TextView) findViewById(R.id.tv_title);
        mTV_Time = (TextView) findViewById(R.id.textview_time);

        DecimalFormat df = new DecimalFormat("00");
        mTV_Time.setText("00:" + df.format(mTime));

        mBtCancel = (Button) findViewById(R.id.btnNegative);
        mBtOk = (Button) findViewById(R.id.btnPositive);
        mBtCancel.setOnClickListener(this);
        mBtOk.setOnClickListener(this);

        mIB_Left = (ImageButton) findViewById(R.id.btn_left);
        mIB_Right = (ImageButton) findViewById(R.id.btn_right);
        mIB_Left.setOnClickListener(this);
        mIB_Right.setOnClickListener(this);

        // Play stays disabled until RECODE_STOP stops the recorder successfully.
        mIB_Left.setEnabled(false);

        mSb_RecodeBar = (SeekBar) findViewById(R.id.sb_l_recode_bar);
        mSb_RecodeBar.setMax(mMaxRecordTime);
        // The seek bar only shows progress; the user cannot drag it.
        mSb_RecodeBar.setEnabled(false);

        uiChange(STATE_READY);
    }

    /**
     * Stores the new state and sets the title, time label, side labels and right button image for
     * it. Every branch except the last resets mTime.
     */
    private void uiChange(int curState) {

        mCurState = curState;

        if (mCurState == STATE_READY) {
            mTime = 0;
            mSb_RecodeBar.setProgress(0);
            mIB_Right.setBackgroundResource(R.drawable.btn_rec_rec);

            mIB_Left.setSelected(false);

            mTV_Title.setText(getResources().getString(R.string.pop_recode_title1));
            mTV_Time.setText("00:00");
            mTV_Left.setText(getResources().getString(R.string.pop_recode_text5));
            mTV_Right.setText(getResources().getString(R.string.pop_recode_text1));

        } else if (mCurState == STATE_RECODING) {
            mTime = 0;
            // Restores the recording scale, since an earlier playback may have set the maximum to
            // a take's length.
            mSb_RecodeBar.setMax(mMaxRecordTime);
            mIB_Right.setBackgroundResource(R.drawable.btn_rec_stop);
            mIB_Left.setSelected(false);
            // Play is disabled during a take; RECODE_STOP enables it again once the recorder has
            // stopped.
            mIB_Left.setEnabled(false);
            mTV_Title.setText(getResources().getString(R.string.pop_recode_title2));
            mTV_Time.setText("00:00");
            mTV_Left.setText(getResources().getString(R.string.pop_recode_text5));
            mTV_Right.setText(getResources().getString(R.string.pop_recode_text3));

        } else if (mCurState == STATE_RECODE_COM) {
            mTime = 0;
            mSb_RecodeBar.setProgress(0);
            mIB_Right.setBackgroundResource(R.drawable.btn_rec_rec);
            mIB_Left.setSelected(false);
            mTV_Title.setText(getResources().getString(R.string.pop_recode_title4));
            mTV_Time.setText("00:00");
            mTV_Left.setText(getResources().getString(R.string.pop_recode_text5));
            mTV_Right.setText(getResources().getString(R.string.pop_recode_text1));

        } else if (mCurState == STATE_PLAY) {
            mTime = 0;
            mSb_RecodeBar.setProgress(0);
            mIB_Left.setEnabled(true);
            mIB_Right.setBackgroundResource(R.drawable.btn_rec_play_stop);
            mTV_Title.setText(getResources().getString(R.string.pop_recode_title3));
            mTV_Time.setText("00:00");
            mTV_Left.setText(getResources().getString(R.string.pop_recode_text4));
            mTV_Right.setText(getResources().getString(R.string.pop_recode_text6));

        } else {
            // Reached with STATE_PAUSE, which the play button sets each time playback starts or
            // resumes; mTime and the progress are left alone so a resumed playback continues its
            // count.
            mIB_Right.setBackgroundResource(R.drawable.btn_rec_play_stop);
            mTV_Title.setText(getResources().getString(R.string.pop_recode_title3));
            mTV_Time.setText("00:00");
            mTV_Left.setText(getResources().getString(R.string.pop_recode_text4));
            mTV_Right.setText(getResources().getString(R.string.pop_recode_text6));

        }
    }

    // 백킹 막기
    @Override
    public void onBackPressed() {
    }

    /**
     * Releases the player and the recorder and nulls both. Either one may already be null. The
     * timers that use them stop too.
     */
    private void clearRecoder() {
        // Both timers are removed first so no tick touches a player or recorder after they are
        // released below.
        customHandler.removeCallbacks(RecodeTimerUpdate);
        customHandler.removeCallbacks(PlayTimerUpdate);
        if (mMediaPlayer != null) {
            // A playing player is stopped before reset and release; a paused or merely prepared
            // one goes straight to reset.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }


    }

    /**
     * Ticks once a second while recording and reschedules itself until mTime reaches
     * mMaxRecordTime. At that point it stops and releases the recorder and returns the screen to
     * ready.
     */
    private Runnable RecodeTimerUpdate = new Runnable() {
        public void run() {

            // An exception before the reschedule is only logged, and the timer chain then ends.
            try {
                mTime++;
                // For mTime 75, min is 1 and sec is 15, so the display shows 01:15.
                int min = mTime / 60;
                int sec = mTime % 60;

                DecimalFormat df = new DecimalFormat("00");


                mTV_Time.setText(df.format(min) + ":" + df.format(sec));
                mSb_RecodeBar.setProgress(mTime);
                // The first tick runs as soon as it is posted. With the 180-second limit, the tick
                // that raises mTime to 180 shows 03:00 and takes the else branch instead of
                // rescheduling.
                if (mTime < mMaxRecordTime) {
                    customHandler.postDelayed(this, 1000);
                } else {
                    mMediaRecorder.stop();
                    mMediaRecorder.release();
                    mMediaRecorder = null;

                    uiChange(STATE_READY);

                    customHandler.removeCallbacks(RecodeTimerUpdate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Ticks once a second during playback and reschedules itself until mTime reaches mMaxPlayTime.
     * The first tick runs as soon as it is posted, so with mMaxPlayTime 4 the label reads 00:01 at
     * once, and the fourth tick, about three seconds later, ends playback.
     */
    private Runnable PlayTimerUpdate = new Runnable() {
        public void run() {
            mTime++;

            int min = mTime / 60;
            int sec = mTime % 60;

            DecimalFormat df = new DecimalFormat("00");
            mTV_Time.setText(df.format(min) + ":" + df.format(sec));

            mSb_RecodeBar.setProgress(mTime);

            // While paused the chain ends here after this tick's update; the play button posts the
            // timer again on resume.
            if (isPlayerPause) {
                return;
            }

            if (mTime < mMaxPlayTime) {
                customHandler.postDelayed(this, 1000);
            } else {
                // The counter and bar return to zero and the player is released, so the next play
                // builds a new player from the temp file.
                mTime = 0;
                mSb_RecodeBar.setProgress(mTime);
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;

                mTV_Time.setText("00:00");

                // Deselecting play makes its next press start playback rather than pause it.
                mIB_Left.setSelected(false);

                uiChange(STATE_READY);

                customHandler.removeCallbacks(PlayTimerUpdate);

                mTV_Left.setText(getResources().getString(R.string.pop_recode_text5));
            }
        }
    };

    /**
     * Copies the file in 1024-byte chunks. Returns false when the source is null or does not
     * exist, or when the copy fails.
     */
    private boolean copyFile(File origialFile, String copypathStr) {
        if (origialFile == null || !origialFile.exists()) {
            return false;
        }

        // Both streams are closed by try-with-resources even when a read or write fails, and the
        // output stream replaces any file already at the destination. For example, a 2500-byte
        // file is written in chunks of 1024, 1024 and 452 bytes.
        try (FileInputStream in = new FileInputStream(origialFile);
             FileOutputStream out = new FileOutputStream(copypathStr)) {
            byte buf[] = new byte[1024];
            int len;

            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {

        // The right button's action depends on mCurState; the play button's depends on whether it
        // is selected.
        switch (v.getId()) {
            case R.id.btnNegative:
                // Cancel releases the media objects and closes without setting a result.
                clearRecoder();
                finish();
                break;

            case R.id.btnPositive: {
                // A take is saved by copying the temp file to mRecodePath; without a temp file
                // nothing is copied.
                final File origialFile = new File(mTempRecodePath);
                final File newFile = new File(mRecodePath);

                if (!origialFile.exists()) {
                    lib_dialog.alert(this, R.string.str_no_recording);
                    return;
                }

                // When a file already exists at mRecodePath, the copy runs only from the alert's
                // button listener; otherwise the branch below copies at once.
                if (origialFile.exists() && origialFile.isFile() && newFile.exists() && newFile.isFile()) {
                    lib_dialog.alert(this, R.string.str_recording_popup_msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (copyFile(origialFile, mRecodePath)) {
                                lib_dialog.alert(RecordActivity.this, R.string.str_save_complete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After the save alert is dismissed, the media objects are
                                        // released and the temp file is deleted. The launching
                                        // intent is returned with act set to mic_complete and
                                        // RESULT_OK.
                                        clearRecoder();
                                        lib_dir_utils.delTempNoiseFile(RecordActivity.this, mTempRecodePath);

                                        Intent intent = getIntent();
                                        intent.putExtra("act", "mic_complete");
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                });
                            } else {

                                lib_dialog.alert(RecordActivity.this, R.string.str_recording_error);
                            }
                        }
                    });
                } else if (origialFile.exists() && origialFile.isFile()) {
                    if (copyFile(origialFile, mRecodePath)) {
                        lib_dialog.alert(RecordActivity.this, R.string.str_save_complete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same completion path as the alert-guarded case above.
                                clearRecoder();
                                lib_dir_utils.delTempNoiseFile(RecordActivity.this, mTempRecodePath);

                                Intent intent = getIntent();
                                intent.putExtra("act", "mic_complete");
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                    } else {
                        lib_dialog.alert(RecordActivity.this, R.string.str_recording_error);
                    }
                }
            }
            break;
            case R.id.btn_left: {//PLAY
                // A selected play button means playback is running, so this press pauses it and
                // keeps the player for a resume.
                if (mIB_Left.isSelected()) {
                    if (mMediaPlayer != null) {
                        mIB_Left.setSelected(false);
                        mMediaPlayer.pause();
                        isPlayerPause = true;
                        mTV_Left.setText(getResources().getString(R.string.pop_recode_text5));
                        customHandler.removeCallbacks(PlayTimerUpdate);
                    }
                } else {
                    mIB_Left.setSelected(true);
                    // STATE_PAUSE is stored while playback runs; it keeps mTime, and it sends the
                    // right button's next press to the branch that ends playback.
                    uiChange(STATE_PAUSE);
                    try {
                        // A player exists after RECODE_DELAY or a pause. It is null after playback
                        // finished or was stopped, and is then rebuilt here from the temp file
                        // with the counter reset.
                        if (mMediaPlayer == null) {
                            Log.w("TAG", "mMediaPlayer null");
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setDataSource(mTempRecodePath);
                            mMediaPlayer.prepare();

                            mTime = 0;
                            mMaxPlayTime = mMediaPlayer.getDuration() / 1000;
                            mSb_RecodeBar.setProgress(0);
                            mSb_RecodeBar.setMax(mMaxPlayTime);
                        }

                        Log.w("TAG", "mMediaPlayer START");
                        mMediaPlayer.start();
                        isPlayerPause = false;
                        mTV_Left.setText(getResources().getString(R.string.pop_recode_text4));
                        // The first tick runs at once, so the count advances by one on start.
                        customHandler.postDelayed(PlayTimerUpdate, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case R.id.btn_right: {//RECODE,RESET,STOP

                //녹음중
                if (mCurState == STATE_READY || mCurState == STATE_RECODE_COM) {
                    // A new take drops the last take's player and recorder.
                    clearRecoder();
                    // The recording state is set before the start message so the next press of
                    // this button stops the take; the timer is posted at once, so its first tick
                    // shows 00:01.
                    uiChange(STATE_RECODING);
                    mMessageHandler.sendEmptyMessage(RECODE_START);
                    customHandler.postDelayed(RecodeTimerUpdate, 0);
                }
                else {
                    if (mCurState == STATE_RECODING) {
                        // The handler's queue runs the stop before the player is prepared from the
                        // finished file.
                        uiChange(STATE_RECODE_COM);
                        mMessageHandler.sendEmptyMessage(RECODE_STOP);
                        mMessageHandler.sendEmptyMessageDelayed(RECODE_DELAY, 1000);

                        customHandler.removeCallbacks(RecodeTimerUpdate);
                    } else {
                        // Any other state comes from playback; this ends it, releases the player
                        // and returns to ready.
                        uiChange(STATE_READY);
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }

                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        customHandler.removeCallbacks(PlayTimerUpdate);
                    }
                }
            }
            break;
        }
    }
}
