/*
 * Wraps one looping MediaPlayer for a single noise, built from a raw resource or from a url,
 * together with its type code and display name. play and stop start or pause that player and then
 * rewrite the notification held by the WhiteNoiseService, whose song name and noise list all
 * noises share. play also sends an analytics event for type codes 300 to 307. A setNoise call must
 * come before play or stop, since both use the player without a null check.
 */
package com.torlevex.babysound.info;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.torlevex.babysound.R;
import com.torlevex.babysound.service.WhiteNoiseService;
import com.torlevex.babysound.util.AnalyticsUtil;
import com.torlevex.lib_modules.conf.CommConfig;
import com.torlevex.lib_modules.utils.lib_dir_utils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

public class WhiteNoiseInfo
{
    private Context mContext = null;
    private int mNoiseType;
    private MediaPlayer mMediaPlayer = null;
    private Timer mTimer;
    private boolean isLastPlayed = false;
    private WhiteNoiseService mNoiseService;
    private String mNoiseName;

    public WhiteNoiseInfo(Context pContext,WhiteNoiseService pNoiseService, String pNoiseName)
    {
        mContext = pContext;
        mNoiseService = pNoiseService;
        mNoiseName = pNoiseName;
    }

    public void setNoise(int pNoiseType, int pId)
    {
        // The player is built only on the first call; later calls change only the type, so a
        // different resource id is ignored.
        if (mMediaPlayer == null)
        {
            mMediaPlayer = MediaPlayer.create(mContext, pId);
            mMediaPlayer.setLooping(true);
        }
        mNoiseType = pNoiseType;
    }

    /**
     * Returns false when the url can't be opened or prepared.
     */
    public boolean setNoise(int pNoiseType, String pUrl)
    {
        // A url is read only while no player exists, so a second call with another url keeps the
        // first source.
        if( mMediaPlayer == null )
        {
            // A failure below releases the player, so a later call creates another one.
            mMediaPlayer = new MediaPlayer();
            try
            {
                mMediaPlayer.setDataSource(pUrl);
                // prepare runs synchronously, so this call waits until the url's data can be
                // played.
                mMediaPlayer.prepare();
                mMediaPlayer.setLooping(true);

            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                e.printStackTrace();
                release();
            }
        }
        // The type is stored even when preparing failed; the result is false only because release
        // cleared the player.
        mNoiseType = pNoiseType;
        return mMediaPlayer != null;
    }

    /**
     * Lets go of the player, for an info that is dropped.
     */
    public void release()
    {
        if( mMediaPlayer != null )
        {
            mMediaPlayer.release();
            // Clearing the field lets isPlaying report false and lets a later setNoise build a new
            // player.
            mMediaPlayer = null;
        }
    }

    public int getNoiseType()
    {
        return mNoiseType;
    }

    public boolean isLastPlayed()
    {
        return isLastPlayed;
    }


    public boolean isRecodeFileExist()
    {
        // The check is only whether a file exists at the path lib_dir_utils gives for this
        // context.
        File recodeFile = new File( lib_dir_utils.getRecodeNoise( mContext ) );
        return recodeFile.exists();
    }

    public void setLastPlayed( boolean lastPlayed ) {
        isLastPlayed = lastPlayed;
    }

    public void play()
    {
        mMediaPlayer.start();
        // The refresh comes after start so that isPlaying already sees this noise as playing when
        // the title is picked.
        refrashNoti();

        String eventLabel = "";
        Bundle paramsBundle = new Bundle();

        // Codes 300 to 307 map to NOISE(1) to NOISE(8); for example 303 gives NOISE(4) and type
        // "NOISE_TYPE_HAIR_DRYER". Any other code returns here, so the sound plays and the
        // notification updates but no event is sent.
        switch (mNoiseType)
        {
            case 300:
                eventLabel = CommConfig.Tracker.Label.NOISE(1);
                paramsBundle.putString("type", "NOISE_TYPE_VINYL_BAG");
                break;

            case 301:
                eventLabel = CommConfig.Tracker.Label.NOISE(2);
                paramsBundle.putString("type", "NOISE_TYPE_SHAWER");
                break;

            case 302:
                eventLabel = CommConfig.Tracker.Label.NOISE(3);
                paramsBundle.putString("type", "NOISE_TYPE_VACCUM_CLEANER");
                break;

            case 303:
                eventLabel = CommConfig.Tracker.Label.NOISE(4);
                paramsBundle.putString("type", "NOISE_TYPE_HAIR_DRYER");
                break;

            case 304:
                eventLabel = CommConfig.Tracker.Label.NOISE(5);
                paramsBundle.putString("type", "NOISE_TYPE_TV");
                break;

            case 305:
                eventLabel = CommConfig.Tracker.Label.NOISE(6);
                paramsBundle.putString("type", "NOISE_TYPE_HEART_BEAT");
                break;

            case 306:
                eventLabel = CommConfig.Tracker.Label.NOISE(7);
                paramsBundle.putString("type", "NOISE_TYPE_PEE");
                break;

            case 307:
                eventLabel = CommConfig.Tracker.Label.NOISE(8);
                paramsBundle.putString("type", "NOISE_TYPE_RECODE");
                break;

           default:
                return;
        }
        paramsBundle.putString("name", mNoiseName);
        AnalyticsUtil.sendEventTracker(mContext, "tracker_whitenoise", "play", eventLabel, paramsBundle);
    }
    public void stop()
    {
        // The timer is cancelled only when one was set.
        if( mTimer != null ) {
            mTimer.cancel();
        }
        // pause keeps the position, so a later play resumes rather than restarting.
        mMediaPlayer.pause();
        refrashNoti();
    }

    /**
     * The first noise to refresh fills the service's song name. The name is kept while that noise
     * plays; when it stops, the title passes to a noise that still plays.
     */
    private void refrashNoti() {

        if( mNoiseService.mNoiseSongName == null )
        {
            mNoiseService.mNoiseSongName = mNoiseName;
        }
        // When this noise has stopped and owns the title, the first playing noise in the service's
        // list takes it; if none plays, the stopped name stays.
        if( !isPlaying() && mNoiseName.equals( mNoiseService.mNoiseSongName ) )
        {
            for( WhiteNoiseInfo noiseInfo : mNoiseService.mNoiseList )
            {
                if( noiseInfo.isPlaying() )
                {
                    mNoiseService.mNoiseSongName = noiseInfo.mNoiseName;
                    break;
                }
            }
        }

        int playingNoiseCount = mNoiseService.playingNoiseCount();
        String playing = mContext.getResources().getString(R.string.common_playing);
        // With two or more noises playing the suffix follows the name, for example "name 외"; with
        // one or none the name stands alone.
        String postfix = playingNoiseCount > 1 ? " 외" : "";
        mNoiseService.mNotification.contentView.setTextViewText(R.id.tvTitle, mNoiseService.mNoiseSongName + postfix);
        mNoiseService.mNotification.contentView.setTextViewText(R.id.tvMsg, playing);

        // The same id is used each time, so the notification is replaced rather than added.
        mNoiseService.mNotificationManager.notify(1001, mNoiseService.mNotification);
    }

    public boolean isPlaying(){
        // A player that was never set or was released counts as not playing.
        if(mMediaPlayer != null){
            return mMediaPlayer.isPlaying();
        }
     return false;
    }
}
