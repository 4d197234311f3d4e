package com.torlevex.babysound.lib.soundmeter;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Records the microphone (mono, 16 bit PCM) and hands every frame it reads to its
 * SoundMeterListener, on a reader thread of its own.
 */
public class SoundMeterInput {

    private SoundMeterListener mListener;
    private int mSampleRate = 8000;
    private int mAudioSource = MediaRecorder.AudioSource.MIC;
    private AudioRecord mAudioRecord = null;
    private Thread mReaderThread = null;
    private volatile boolean mIsRunning = false;

    public SoundMeterInput(SoundMeterListener listener) {
        mListener = listener;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public void setAudioSource(int audioSource) {
        mAudioSource = audioSource;
    }

    /**
     * Starts recording with the smallest buffer the device allows; each read fills one frame of
     * that size.
     */
    public void start() {
        int bufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(mAudioSource, mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        mAudioRecord.startRecording();

        final AudioRecord audioRecord = mAudioRecord;
        final short[] frame = new short[bufferSize / 2];
        mIsRunning = true;
        mReaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mIsRunning) {
                    int read = audioRecord.read(frame, 0, frame.length);
                    if (read > 0) {
                        mListener.processAudioFrame(read == frame.length ? frame : Arrays.copyOf(frame, read));
                    }
                }
            }
        }, "SoundMeterInput");
        mReaderThread.start();
    }

    /**
     * Ends the reader thread, then stops and releases the recorder.
     */
    public void stop() {
        mIsRunning = false;
        if (mReaderThread != null) {
            try {
                mReaderThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mReaderThread = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * The recorder's recording state: AudioRecord.RECORDSTATE_STOPPED (1), also before any
     * recording, or AudioRecord.RECORDSTATE_RECORDING (3).
     */
    public int isRecoding() {
        if (mAudioRecord == null)
            return AudioRecord.RECORDSTATE_STOPPED;
        return mAudioRecord.getRecordingState();
    }
}
