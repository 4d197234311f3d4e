/*
 * Keeps the MainFragment given at construction; run has an empty body, so running it does nothing.
 */
package com.torlevex.babysound.lib.soundmeter;

import com.torlevex.babysound.ui.fragment.MainFragment;

public class SoundMeterRunnable implements Runnable {

    private MainFragment mMainFragment;

    public SoundMeterRunnable(MainFragment pFragment) {
        mMainFragment = pFragment;
    }

    @Override
    public void run() {
    }
}
