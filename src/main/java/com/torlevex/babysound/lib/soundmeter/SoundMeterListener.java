package com.torlevex.babysound.lib.soundmeter;

/**
 * Soundmeter listener interface
 */
public interface SoundMeterListener {
    /**
     * 수집된 버퍼를 이용하여 구현하고자는 작업을 Override 하여 구현해주면된다.
     *
     * @param buffer 수집된 frame
     */
    void processAudioFrame(short buffer[]);

}
