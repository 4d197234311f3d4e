/*
 * Builds the main pager screen for noise and lullaby playback and connects it to a started, bound
 * playback service. onCreateView sets the activity background, creates the pager adapter, starts
 * and binds the service, and restores the saved timer minutes from preferences. Two background
 * tasks then wait for the adapter's timer rows and post initial timer messages. The service
 * reports back through onNoisePlaying, which wraps each event in a Message for MessageHandler; on
 * the main thread the handler updates labels and the seek bar, clicks play buttons, swaps
 * backgrounds or places a call. onDestroy stops playback, unbinds and stops the service, then
 * exits the activity.
 */
package com.torlevex.babysound.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torlevex.babysound.R;
import com.torlevex.babysound.adapter.NoisePagerAdapter;
import com.torlevex.babysound.dialog.SensitiveDialog;
import com.torlevex.babysound.service.NoiseTimerListener;
import com.torlevex.babysound.service.WhiteNoiseService;
import com.torlevex.babysound.ui.activity.MainActivity;
import com.torlevex.babysound.ui.view.CirclePageIndicator;
import com.torlevex.lib_modules.utils.PreferenceWrapper;
import com.torlevex.lib_modules.utils.lib_dir_utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements NoiseTimerListener so the bound service can push timer ticks and playback events into
 * this fragment through onNoisePlaying.
 */
public class MainFragment extends Fragment implements NoiseTimerListener
{
    /**
     * Assigned in onCreateView; the permission checks in onResume and MessageHandler and the
     * SensitiveDialog constructor read it.
     */
    private Context mContext;
    public ViewPager mPager;
    public NoisePagerAdapter mPagerAdapter;
    /**
     * Assigned only in onServiceConnected. Every use of it here (onDetach, onDestroy,
     * onActivityResult, the handler cases) relies on the connection having been made first.
     */
    public WhiteNoiseService mWhiteNoiseService;
    private MainActivity mMainActivity;

    /**
     * Minutes for the noise countdown. Case 103 resets it to mNoiseLastTimerTime when a tick
     * reports 00:00; onServiceConnected passes it to the service.
     */
    public int mNoiseTimerTime = 30; // 노이즈 타이머 시간
    public int mNoiseLastTimerTime = 30; // 설정된 노이즈 타이머 시간

    /**
     * The lullaby counterparts of the two noise fields above, reset in case 104 and passed to the
     * service in onServiceConnected.
     */
    public int mLullabyTimerTime = 30; // 자장가 타이머 시간
    public int mLullabyLastTimerTime = 30; // 설정된 자장가 타이머 시간

    /**
     * Created in onCreateView on the main thread with the no-argument Handler constructor, so it
     * is bound to that thread's looper and its messages run there.
     */
    public MessageHandler mMessageHandler = null;
    /**
     * Set by startSensitiveDialog; onResume updates its radio buttons only while it is non-null.
     */
    public SensitiveDialog mSensitiveDialog;

    private View rootView;

    private WhiteNoiseServiceConnection mWhiteNoiseServiceConnection;

    /**
     * Set in onDetach and cleared in onServiceConnected; MessageHandler ignores every message
     * while it is true, so no view is touched after detach.
     */
    private boolean isFragmentDetach = false;
    /**
     * Flipped on each background change in case 106. False means the next image goes onto the
     * front frame; true means it goes onto the back frame.
     */
    private boolean isAniFadeIn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Runs before inflation because it only touches the activity's frames, not this fragment's
        // views.
        setBackground();

        // Adapter fields such as mLL_N_CountTimer_Sub may still be null after this call; the two
        // background tasks below poll until they are set.
        mPagerAdapter = new NoisePagerAdapter(this.getActivity(), this.getActivity(), this);

        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        // Must be assigned before onResume and the handler run, since both pass it to
        // ContextCompat.checkSelfPermission.
        mContext = this.getContext();

        CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        indicator.setSnap(true);
        indicator.setNoisePagerAdapter(this);

        // The cast assumes the host is MainActivity. The toolbar and its children at indexes 0 and
        // 1 are made transparent, so the toolbar needs at least two children.
        mMainActivity = (MainActivity) getActivity();
        if (mMainActivity != null)
        {
            mMainActivity.toolbar.setBackgroundResource(android.R.color.transparent);
            mMainActivity.toolbar.getChildAt(0).setBackgroundResource(android.R.color.transparent);
            mMainActivity.toolbar.getChildAt(1).setBackgroundResource(android.R.color.transparent);
        }

        // Starts and binds the service. The connection callback is posted to this main thread, so
        // it runs only after onCreateView returns, by which point the timer fields below hold
        // their saved values.
        startNoiseService();

        mMessageHandler = new MessageHandler();

        // The saved position defaults to 6 and the saved time to 30 minutes. Position 0 hides the
        // noise timer row. Any other position posts a 103 message with the saved minutes and 0
        // seconds, so 30 shows as "30:00". A saved time of 0 would hit the 00:00 branch of case
        // 103 and click the play button.
        final int noiseTimerPosition = PreferenceWrapper.getInt(getContext(), "__LullabyTimerDialog_NOISE_Position__", 6);
        mNoiseLastTimerTime = PreferenceWrapper.getInt(getContext(), "__LullabyTimerDialog_NOISE_Time__", 30);
        mNoiseTimerTime = mNoiseLastTimerTime;
        // doInBackground runs on a worker thread and only waits. onPostExecute runs on the main
        // thread, so the adapter's view is touched only there.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params)
            {
                // Checks every 100 ms and returns only once the adapter has set the field.
                while (mPagerAdapter.mLL_N_CountTimer_Sub == null)
                {
                    try { Thread.sleep(100); } catch (Exception e) {};
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);

                if (noiseTimerPosition == 0)
                {
                    mPagerAdapter.mLL_N_CountTimer_Sub.setVisibility(View.INVISIBLE);
                }
                else
                {
                    // Sent through the same handler as service ticks, so the label is drawn by
                    // case 103 exactly as a real tick would be.
                    Message message = new Message();
                    message.arg1 = mNoiseTimerTime;
                    message.arg2 = 0;
                    message.what = 103;
                    mMessageHandler.sendMessage(message);
                }
            }
        }.execute();

        // The lullaby timer is restored the same way, using its own preference keys, its own
        // adapter row and message code 104.
        final int lullaby_timer_position = PreferenceWrapper.getInt(getContext(), "__LullabyTimerDialog_LULLABY_Position__", 6);
        mLullabyLastTimerTime = PreferenceWrapper.getInt(getContext(), "__LullabyTimerDialog_LULLABY_Time__", 30);
        mLullabyTimerTime = mLullabyLastTimerTime;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params)
            {
                while (mPagerAdapter.mLL_L_CountTimer_Sub == null)
                {
                    try { Thread.sleep(100); } catch (Exception e) { }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);

                if (lullaby_timer_position == 0)
                {
                    mPagerAdapter.mLL_L_CountTimer_Sub.setVisibility(View.INVISIBLE);
                }
                else
                {
                    Message message = new Message();
                    message.arg1 = mLullabyTimerTime;
                    message.arg2 = 0;
                    message.what = 104;
                    mMessageHandler.sendMessage(message);
                }
            }
       }.execute();
        return rootView;
    }

    /**
     * Uses the built-in bg1 while the default-background preference is true. Otherwise it uses the
     * first file by name in the pictures directory.
     */
    public void setBackground()
    {
        boolean is_set_default = PreferenceWrapper.getBoolean(getActivity(), "pf_key_is_set_default_back", true);
        if (is_set_default == true)
        {
            ((MainActivity )getActivity()).mFL_Front.setBackgroundResource(R.drawable.bg1);
            ((MainActivity )getActivity()).mFL_Front.setVisibility(View.VISIBLE);
            ((MainActivity )getActivity()).mFL_Back.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The file names are sorted in natural String order, which is case-sensitive, so index
            // 0 is the first name in that order.
            String pictures_dir_path = lib_dir_utils.getPicturesDirPath(this.getActivity());
            File folder = new File(pictures_dir_path);
            String[] folder_file_list = folder.list();
            java.util.Arrays.sort(folder_file_list);

            FrameLayout front_frame = ((MainActivity)getActivity()).mFL_Front;
            FrameLayout back_frame = ((MainActivity)getActivity()).mFL_Back;

            // Puts the image on a visible frame even when case 106 last left the back frame
            // showing.
            if (front_frame.getVisibility() == View.INVISIBLE)
            {
                front_frame.setVisibility(View.VISIBLE);
                back_frame.setVisibility(View.INVISIBLE);
            }

            // An empty folder resets the preference to true, so later calls and case 106 take the
            // default-image branch.
            if (folder_file_list.length == 0)
            {
                PreferenceWrapper.putBoolean(getActivity(), "pf_key_is_set_default_back", true);
                ((MainActivity )getActivity()).mFL_Front.setBackgroundResource(R.drawable.bg1);
            }
            else
            {
                File file = new File(pictures_dir_path + "/" + folder_file_list[0]);
                // API 16 and above use setBackground; older versions fall back to
                // setBackgroundDrawable. The file is decoded at full size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    ((MainActivity )getActivity()).mFL_Front.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getAbsolutePath())));
                else
                    ((MainActivity )getActivity()).mFL_Front.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getAbsolutePath())));
            }
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // The service's own flag is set as well, so both sides see the detach. This dereferences
        // mWhiteNoiseService, so the service must already be connected.
        isFragmentDetach = true;
        mWhiteNoiseService.isFragmentDetach = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the superclass runs here; the resulting permission state is read again in onResume.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Both phone permissions must be granted for radio1 to be checked and enabled. If either
        // is missing, radio0 is checked and radio1 is unchecked, but radio1's enabled state is not
        // changed here.
        int permission_check_read_phone = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        int permission_check_make_call = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);

        if (permission_check_read_phone == PackageManager.PERMISSION_GRANTED && permission_check_make_call == PackageManager.PERMISSION_GRANTED)
        {
            if (mSensitiveDialog != null)
            {
                mSensitiveDialog.checkRadioBtn(R.id.radio0, false);
                mSensitiveDialog.checkRadioBtn(R.id.radio1, true);
                mSensitiveDialog.enableRadio1Btn();
            }
        }
        else
        {
            if (mSensitiveDialog != null)
            {
                mSensitiveDialog.checkRadioBtn(R.id.radio0, true);
                mSensitiveDialog.checkRadioBtn(R.id.radio1, false);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Order matters here: playback and the sound meter are stopped and the service is told the
        // activity is gone while the reference is still bound. Only then is the service unbound
        // and stopped, and finally the activity exits.
        if (mWhiteNoiseService.isNoisePlaying() == true)
            mWhiteNoiseService.stopNoiseAll();

        if (mWhiteNoiseService.isLullabyPlaying() == true)
            mWhiteNoiseService.stopLullabe();

        mWhiteNoiseService.stopSoundMeter();
        mWhiteNoiseService.isActivityAlive = false;

        stopNoiseService();

        ((MainActivity)getActivity()).exit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 200 is acted on regardless of resultCode. Codes 201 to 205 each map to
        // back_<code>.jpeg in the downloads directory. Other codes only get logged.
        Log.w("TAG", "requestCode : " + requestCode);
        Log.w("TAG", "resultCode : " + resultCode);

        switch (requestCode)
        {
            case 200:
                mWhiteNoiseService.addNoiseRecodeFile();
                mWhiteNoiseService.startSoundMeter();
                break;

            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
                // For any of these five codes, one branch of the chain below assigns file, so file
                // is non-null after it.
                String path = lib_dir_utils.getDownloadsDirPath(getActivity());
                File file = null;
                if (requestCode == 201)
                    file = new File(path + "/back_201.jpeg");
                else if (requestCode == 202)
                    file = new File(path + "/back_202.jpeg");
                else if (requestCode == 203)
                    file = new File(path + "/back_203.jpeg");
                else if (requestCode == 204)
                    file = new File(path + "/back_204.jpeg");
                else if (requestCode == 205)
                    file = new File(path + "/back_205.jpeg");

                // The image is reprocessed only when the result is OK and the adapter's background
                // dialog is still showing; otherwise the file is left as it is.
                if (resultCode == Activity.RESULT_OK)
                {
                    if (mPagerAdapter.mBackgroundDialog != null && mPagerAdapter.mBackgroundDialog.isShowing() == true)
                    {
                        Log.w("TAG", "file size : " + file.length());
                        // The size is in MiB. The thresholds give the sample size: up to 0.5 keeps
                        // the file as is, above 0.5 gives 2, above 2 gives 4, above 4 gives 6. For
                        // example, a 3 MiB file passes 0.5 and 2 but not 4, so it is decoded with
                        // inSampleSize 4.
                        float size = file.length() / 1024f / 1024f;
                        Log.w("TAG", "file size : " + size);
                        int scale_size = 1;
                        boolean is_need_sample = false;
                        if (size > 0.5f)
                        {
                            is_need_sample = true;
                            scale_size = 2;
                        }

                        if (size > 2.0f)
                        {
                            is_need_sample = true;
                            scale_size = 4;
                        }

                        if (size > 4.0f)
                        {
                            is_need_sample = true;
                            scale_size = 6;
                        }

                        if (is_need_sample)
                        {
                            String compress_path = file.getAbsolutePath();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // RGB_565 uses 2 bytes per pixel with no alpha, half of ARGB_8888,
                            // which lowers decoding memory for large photos.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inSampleSize = scale_size;
                            Bitmap bitmap = BitmapFactory.decodeFile(compress_path, options);
                            // A file that can't be decoded is left as the picker wrote it.
                            if (bitmap == null)
                            {
                                // This break leaves the switch, so the init call after the
                                // resampling block is skipped on this path.
                                mPagerAdapter.mBackgroundDialog.init();
                                break;
                            }

                            // 기존 파일 삭제
                            file.delete();

                            // The file is recreated at the same path and written as JPEG at
                            // quality 100 from the smaller decoded bitmap. Exceptions are only
                            // logged, so a failed write can leave the file missing or partial.
                            File file1 = new File(compress_path);
                            FileOutputStream out = null;
                            try
                            {
                                file1.createNewFile();
                                out = new FileOutputStream(file1);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                                Log.w("TAG", "file size2 : " + file1.length());
                                Log.w("TAG", "file size2 : " + (file.length() / 1024f / 1024f));
                            }
                            catch (FileNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            finally
                            {
                                try
                                {
                                    if (out != null)
                                        out.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Reached whether or not resampling happened, so the dialog refreshes
                        // after every OK result while it is showing.
                        mPagerAdapter.mBackgroundDialog.init();
                    }
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    // 파일은 생성되었지만, 생성된 파일을 취소시키면서 파일을 삭제한다.
                    if (file.exists())
                        file.delete();
                }
                break;
        }
    }

    public void showPermissionDialog()
    {
        // Both phone permissions are requested together under request code 2. onResume later
        // reflects the outcome in the sensitivity dialog.
        ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, 2);
    }

    public void startSensitiveDialog()
    {
        // Kept in a field so onResume can sync its radio buttons after the user returns from a
        // permission prompt.
        mSensitiveDialog = new SensitiveDialog(mContext, this, "play_type_noise");
        mSensitiveDialog.show();
    }

    /* -- 서비스 -- */

    public void startNoiseService()
    {
        final Intent intent = new Intent(getActivity(), WhiteNoiseService.class);
        getActivity().startService(intent);

        mWhiteNoiseServiceConnection = new WhiteNoiseServiceConnection();

        // Flags 0 omit BIND_AUTO_CREATE, so this binding relies on the startService call above
        // having created the service. A false return is only logged.
        int flags = 0;

        if (!getActivity().bindService(intent, mWhiteNoiseServiceConnection, flags))
            Log.d("TAG", "Suyou timer service failed...");
    }

    public void stopNoiseService()
    {
        // Requires the connection registered by startNoiseService. Unbinding comes before
        // stopService; because the service was also started, unbinding alone does not stop it.
        getActivity().unbindService(mWhiteNoiseServiceConnection);

        final Intent intent = new Intent(getActivity(), WhiteNoiseService.class);
        getActivity().stopService(intent);
    }

    private class WhiteNoiseServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast to WhiteNoiseService.ServiceBinder only works when the service runs in this
            // same process.
            mWhiteNoiseService = ((WhiteNoiseService.ServiceBinder)service).getService();

            mWhiteNoiseService.setOnNoisePlaying(MainFragment.this);
            // The timer minutes sent here are the values restored from preferences in
            // onCreateView, because this callback runs after that method returns.
            mWhiteNoiseService.setNoiseTime(mNoiseTimerTime);
            mWhiteNoiseService.setLullabyTime(mLullabyTimerTime);
            mWhiteNoiseService.isFragmentDetach = false;
            mWhiteNoiseService.isActivityAlive = true;

            // Re-enables MessageHandler, which drops messages while this flag is true.
            isFragmentDetach = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
        }
    }

    /* -- 핸들러 -- */

    @Override
    public void onNoisePlaying(int type, int arg1, int arg2)
    {
        Log.w("TAG", "onNoisePlaying :  : type : " + type + arg1 + " : " + arg2);

        // The event type becomes message.what. Posting through mMessageHandler moves the work onto
        // the main thread, whatever thread the service calls from.
        Message message = new Message();
        message.what = type;
        message.arg1 = arg1;
        message.arg2 = arg2;
        mMessageHandler.sendMessage(message);
    }

    /**
     * Dispatches on message.what. The meaning of arg1 and arg2 depends on the code, and codes not
     * listed fall through with no effect.
     */
    public class MessageHandler extends Handler
    {
        @Override
        public void handleMessage(final Message message)
        {
            super.handleMessage(message);

            // Applies to every code, including timer ticks, so nothing is drawn once the fragment
            // has detached.
            if (isFragmentDetach == true)
                return;

            switch (message.what)
            {
                // When the noise sleep mode ends: if auto-call is on and CALL_PHONE is still
                // granted, the stored number is dialed with ACTION_CALL and playback is not
                // resumed; without the permission playback resumes as with auto-call off. An empty
                // stored number gives just "tel:". In both branches sleep mode is cleared and
                // noise auto-play is turned off.
                case 101: // 노이즈 수면 모드 해제
                    if (PreferenceWrapper.getBoolean(getActivity(), "pf_key_auto_call_enable", false) == true
                            && ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                    {
                        final String phone_num = PreferenceWrapper.getString(getActivity(), "pf_key_auto_call_phone_num", "");
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone_num));
                        startActivity(intent);
                    }
                    else
                    {
                        // arg1 carries the noise type to start.
                        final int noiseType = message.arg1;

                        // Noise resumes only if the service reports noise as playable and no noise
                        // is already playing.
                        if ((mWhiteNoiseService.isPlayAble("play_type_noise") == true) && (mWhiteNoiseService.isNoisePlaying() == false))
                            mPagerAdapter.playNoise(noiseType);
                    }

                    mPagerAdapter.mIV_N_Sleep.setSelected(false);
                    mWhiteNoiseService.stopSoundMeter();
                    mWhiteNoiseService.setIsSleepMode(false);
                    mWhiteNoiseService.setIsSleepOnNoise(false);
                    PreferenceWrapper.putBoolean(getActivity(), "pf_key_noise_auto_play", false);
                    break;

                // The lullaby counterpart of case 101. Playback resumes by clicking the play
                // button instead of by noise type.
                case 102: // 자장가 수면 모드 해제
                    if (PreferenceWrapper.getBoolean(getActivity(), "pf_key_auto_call_enable", false) == true
                            && ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                    {
                        final String phone_num = PreferenceWrapper.getString(getActivity(), "pf_key_auto_call_phone_num", "");
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone_num));
                        startActivity(intent);
                    }
                    else
                    {
                        if ((mWhiteNoiseService.isPlayAble("play_type_lullaby") == true) && (mWhiteNoiseService.isLullabyPlaying() == false))
                            mPagerAdapter.mIV_L_Play.performClick();
                    }

                    mPagerAdapter.mIV_L_Sleep.setSelected(false);
                    mWhiteNoiseService.stopSoundMeter();
                    mWhiteNoiseService.setIsSleepMode(false);
                    mWhiteNoiseService.setIsSleepOnLullaby(false);
                    PreferenceWrapper.putBoolean(getActivity(), "pf_key_lullaby_auto_play", false);
                    break;

                case 103: // 화이트 노이즈 플레이
                    // arg1 is minutes and arg2 is seconds. At 00:00, the timer label is reset to
                    // the last chosen minutes, for example 30 gives "30:00", and the play button
                    // is clicked so the adapter handles the end of playback.
                    int noise_min = message.arg1;
                    int noise_sec = message.arg2;

                    TextView currTextViewN = (TextView) mPagerAdapter.mNoiseView.findViewById(R.id.tv_noise_play_time);
                    currTextViewN.setText(String.format("%02d:%02d", noise_min, noise_sec));

                    if ((noise_min == 0) && (noise_sec == 0))
                    {
                        mNoiseTimerTime = mNoiseLastTimerTime;
                        mPagerAdapter.mTV_N_Timer.setText(String.format("%02d:%02d", mNoiseLastTimerTime, 0));
                        mPagerAdapter.mIV_N_Play.performClick();
                    }
                    break;

                case 104: // 자장가 플레이
                    // Same as case 103 for the lullaby page: its play-time label, its timer label
                    // and its play button.
                    int lullaby_min = message.arg1;
                    int lullaby_sec = message.arg2;

                    TextView currTextView = (TextView) mPagerAdapter.mLullabyView.findViewById(R.id.tv_lullaby_play_time);
                    currTextView.setText(String.format("%02d:%02d", lullaby_min, lullaby_sec));

                    if ((lullaby_min == 0) && (lullaby_sec == 0))
                    {
                        mLullabyTimerTime = mLullabyLastTimerTime;
                        mPagerAdapter.mTV_L_Timer.setText(String.format("%02d:%02d", mLullabyTimerTime, 0));
                        mPagerAdapter.mIV_L_Play.performClick();
                    }
                    break;

                case 105: // 자장가 목록 갱신
                    mPagerAdapter.setLullabyAdapter();

                    // The play button is marked selected again after the list is rebuilt whenever
                    // a lullaby is still playing.
                    if (mWhiteNoiseService.isLullabyPlaying() == true)
                        mPagerAdapter.mIV_L_Play.setSelected(true);
                    break;

                // Two stacked frames take turns. Each message advances mPictureIndex, puts the
                // next image on the hidden frame, fades it in while the other fades out, swaps
                // visibility and flips isAniFadeIn. mPictureIndex is shared by both branches and
                // wraps to 0, so with mDefaultBackSize 3, index 2 becomes 3 and then 0.
                case 106: // 백 이미지 변경
                    final FrameLayout back_frame = ((MainActivity)getActivity()).mFL_Back;
                    final FrameLayout front_frame = ((MainActivity)getActivity()).mFL_Front;
                    boolean is_set_default = PreferenceWrapper.getBoolean(getActivity(), "pf_key_is_set_default_back", true);

                    Animation animFadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
                    Animation animFadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in);

                    // These animations start before either branch is chosen, so they also play
                    // when the custom branch returns early below.
                    front_frame.startAnimation(animFadeOut);
                    back_frame.startAnimation(animFadeIn);

                    if (is_set_default == true)
                    {
                        mPagerAdapter.mPictureIndex++;

                        if ((mPagerAdapter.mPictureIndex) >= mPagerAdapter.mDefaultBackSize)
                            mPagerAdapter.mPictureIndex = 0;

                        if (isAniFadeIn == true)
                        {
                            isAniFadeIn = false;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                back_frame.setBackground(mPagerAdapter.mDefaultBackImages.get(mPagerAdapter.mPictureIndex));
                            else
                                back_frame.setBackgroundDrawable(mPagerAdapter.mDefaultBackImages.get(mPagerAdapter.mPictureIndex));

                            front_frame.startAnimation(animFadeOut);
                            back_frame.startAnimation(animFadeIn);

                            front_frame.setVisibility(View.INVISIBLE);
                            back_frame.setVisibility(View.VISIBLE);

                            back_frame.bringChildToFront(front_frame);
                        }
                        else
                        {
                            isAniFadeIn = true;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                front_frame.setBackground(mPagerAdapter.mDefaultBackImages.get(mPagerAdapter.mPictureIndex));
                            else
                                front_frame.setBackgroundDrawable(mPagerAdapter.mDefaultBackImages.get(mPagerAdapter.mPictureIndex));

                            back_frame.startAnimation(animFadeOut);
                            front_frame.startAnimation(animFadeIn);

                            back_frame.setVisibility(View.INVISIBLE);
                            front_frame.setVisibility(View.VISIBLE);

                            front_frame.bringChildToFront(back_frame);
                        }
                    }
                    else
                    {
                        // The folder is listed and sorted again on every change, so added or
                        // deleted pictures are picked up.
                        mPagerAdapter.mFolderFileList = mPagerAdapter.mFolder.list();
                        java.util.Arrays.sort(mPagerAdapter.mFolderFileList);
                        // With zero or one picture there is nothing to rotate to. The return exits
                        // handleMessage entirely, not just the switch.
                        if ((mPagerAdapter.mFolderFileList.length == 0) || (mPagerAdapter.mFolderFileList.length == 1))
                            return;

                        mPagerAdapter.mPictureIndex++;
                        if ((mPagerAdapter.mPictureIndex) >= mPagerAdapter.mFolderFileList.length)
                            mPagerAdapter.mPictureIndex = 0;

                        if (isAniFadeIn == true)
                        {
                            isAniFadeIn = false;

                            String picturesPath = lib_dir_utils.getPicturesDirPath(getActivity().getApplicationContext());
                            File oldFile = new File(picturesPath + "/" + mPagerAdapter.mFolderFileList[(mPagerAdapter.mPictureIndex)]);
                            String file_path = oldFile.getAbsolutePath();

                            // Decoded at full size with no sampling, unlike the resampling in
                            // onActivityResult.
                            Bitmap beforeBitmap = BitmapFactory.decodeFile(file_path);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                back_frame.setBackground(new BitmapDrawable(getResources(), beforeBitmap));
                            else
                                back_frame.setBackgroundDrawable(new BitmapDrawable(getResources(), beforeBitmap));

                            front_frame.startAnimation(animFadeOut);
                            back_frame.startAnimation(animFadeIn);

                            front_frame.setVisibility(View.INVISIBLE);
                            back_frame.setVisibility(View.VISIBLE);

                            back_frame.bringChildToFront(front_frame);
                        }
                        else
                        {
                            isAniFadeIn = true;

                            String picturesPath = lib_dir_utils.getPicturesDirPath(getActivity().getApplicationContext());
                            File oldFile1 = new File(picturesPath + "/" + mPagerAdapter.mFolderFileList[(mPagerAdapter.mPictureIndex)]);
                            String file_path1 = oldFile1.getAbsolutePath();

                            Bitmap beforeBitmap1 = BitmapFactory.decodeFile(file_path1);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                front_frame.setBackground(new BitmapDrawable(getResources(), beforeBitmap1));
                            else
                                front_frame.setBackgroundDrawable(new BitmapDrawable(getResources(), beforeBitmap1));

                            back_frame.startAnimation(animFadeOut);
                            front_frame.startAnimation(animFadeIn);

                            back_frame.setVisibility(View.INVISIBLE);
                            front_frame.setVisibility(View.VISIBLE);

                            front_frame.bringChildToFront(back_frame);
                        }
                    }
                    break;

                case 107: // 자장가 재생 시간 업데이트
                    // Both values are in seconds: 125 shows as "02:05". A message where either
                    // value is 0 is ignored, so the bar and labels keep their last values.
                    int currTime = message.arg1;
                    int totalTime = message.arg2;

                    if ((currTime != 0) && (totalTime != 0))
                    {
                        mPagerAdapter.mTV_L_Time_Curr.setText(String.format("%02d:%02d", currTime / 60, currTime % 60));
                        mPagerAdapter.mTV_L_Time_Total.setText(String.format("%02d:%02d", totalTime / 60, totalTime % 60));

                        mPagerAdapter.mSB_L_PlayBar.setMax(totalTime);
                        mPagerAdapter.mSB_L_PlayBar.setProgress(currTime);
                    }
                    break;

                // Codes 108 to 115 alternate between pages: even codes click the noise play button
                // and odd codes click the lullaby play button.
                case 108:
                    mPagerAdapter.mIV_N_Play.performClick();
                    break;

                case 109:
                    mPagerAdapter.mIV_L_Play.performClick();
                    break;

                case 110:
                    mPagerAdapter.mIV_N_Play.performClick();
                    break;

                case 111:
                    mPagerAdapter.mIV_L_Play.performClick();
                    break;

                case 112:
                    mPagerAdapter.mIV_N_Play.performClick();
                    break;

                case 113:
                    mPagerAdapter.mIV_L_Play.performClick();
                    break;

                case 114:
                    mPagerAdapter.mIV_N_Play.performClick();
                    break;

                case 115:
                    mPagerAdapter.mIV_L_Play.performClick();
                    break;

                case 118: // 자장가 타이틀 갱신
                    // The title comes from the service's current lullaby, so this must arrive
                    // while one is set in the service.
                    final String title =  mWhiteNoiseService.getLullaby().getPlayingLullaby().getTitle();
                    mPagerAdapter.mTV_L_MusicTitle.setText(title);
                    break;

                case 119: // 슬라이딩 패널바 보임.
                    // The new Handler is bound to this main thread's looper. getActivity is read
                    // when the runnable runs 700 ms later, and isFragmentDetach is not checked
                    // again at that point.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).showSlideUpPanel();
                        }
                    }, 700);
                    break;
            }
        }
    }
}
