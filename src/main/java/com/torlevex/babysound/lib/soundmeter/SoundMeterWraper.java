package com.torlevex.babysound.lib.soundmeter;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Static singleton that feeds RMS levels to either a bar drawable or a service callback.
 */
public class SoundMeterWraper {
    static double mOffsetdB = 10;  // Offset for bar, i.e. 0 lit LEDs at 10 dB.
    // Gain chosen so that an RMS of 2500 maps to 90 dB,
    // i.e. 20 * log_10(2500 / mGain) = 90.
    static double mOriGain = 2500.0 / Math.pow(10.0, 90.0 / 20.0);
    static double mGain = 2500.0 / Math.pow(10.0, 90.0 / 20.0);
    static private int mSampleRate;
    static private int mAudioSource;
    static double mRmsSmoothed;  // Temporally filtered version of RMS.
    static double mDifferenceFromNominal = 0.0;
    static double mAlpha = 0.9;  // Coefficient of IIR smoothing filter for RMS.
    static BarLevelDrawable mBarLevel = null;

    public static volatile SoundMeterWraper inst;
    public static volatile SoundMeterInput input;
    static readyCallback ready = null;
    static serviceCallback serviceCallback = null;

    /**
     * Double-checked locking. The input is built together with the instance, at 8000 Hz from the
     * voice-recognition source.
     */
    public static SoundMeterWraper getInst() {
        if (inst == null) {
            synchronized (SoundMeterWraper.class) {
                if (inst == null) {
                    // The instance is published only once its input is ready.
                    input = new SoundMeterInput(lisntner);
                    input.setSampleRate(8000);
                    input.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                    inst = new SoundMeterWraper();
                }
            }
        }

        return inst;
    }



    /**
     * The bar and the service callback are exclusive, so setting one clears the other.
     */
    public static void setBarLevelDrawable(BarLevelDrawable barLevel) {
        mBarLevel = barLevel;
        serviceCallback = null;
    }

    public static void setServiceCallback(serviceCallback service) {
        serviceCallback = service;
        mBarLevel = null;
    }

    public static void setReady(readyCallback ready) {
        SoundMeterWraper.ready = ready;
    }

    public static boolean isFlag = true;

    public void start() {
        input.start();
    }

    /**
     * Tears down the singleton, so the next getInst builds a new input. mRmsSmoothed is static and
     * carries over.
     */
    public void stop() {
        input.stop();
        mBarLevel = null;
        serviceCallback = null;
        input = null;
        inst = null;
    }

    public static SoundMeterListener lisntner = new SoundMeterListener() {

        @Override
        public void processAudioFrame(short[] buffer) {
            double rms = 0;
            // Compute the RMS value. (Note that this does not remove DC).
            for (int i = 0; i < buffer.length; i++) {
                rms += buffer[i] * buffer[i];
            }
            rms = Math.sqrt(rms / buffer.length);


            Log.e("TAG", "rms : " + rms);

            // Compute a smoothed version for less flickering of the display.
            mRmsSmoothed = mRmsSmoothed * mAlpha + (1 - mAlpha) * rms;
            // With this gain, a smoothed RMS of 2500 gives 90 dB and an RMS of 250 gives 70 dB.
            final double rmsdB = 20.0 * Math.log10(mGain * mRmsSmoothed);
            int tenthDigit = (int) Math.round(Math.abs(rmsdB * 10)) % 10;

            // (10 + dB) / 60 * 10 > 4.5 holds above 17 dB. That corresponds to a smoothed RMS of
            // roughly 0.56.
            // The callback and the bar are read once, since another thread may clear them.
            serviceCallback callback = serviceCallback;
            if ((mOffsetdB + rmsdB) / 60.0 * 10.0 > 4.5 && callback != null) {
                callback.onPlay();
            }

            BarLevelDrawable barLevel = mBarLevel;
            if (barLevel != null) {
                // The level is posted to the view's thread and rechecked there, because it may be
                // cleared before the runnable runs.
                barLevel.post(new Runnable() {
                    public void run() {
                        Log.w("TAG", "ss : " + ((mOffsetdB + rmsdB) / 60.0));
                        if (mBarLevel != null) {
                            // The level is (10 + dB) / 60, so -10 dB gives 0 and 50 dB gives 1.0.
                            mBarLevel.setLevel((mOffsetdB + rmsdB) / 60.0);
                        }
                    }
                });
            }
        }
    };

    public interface readyCallback {
        void onReady(boolean mIsReady);
    }

    public interface serviceCallback {
        void onPlay();
    }
}// class end
