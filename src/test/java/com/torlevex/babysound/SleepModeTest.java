package com.torlevex.babysound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.torlevex.babysound.dialog.SensitiveDialog;
import com.torlevex.babysound.info.WhiteNoiseInfo;
import com.torlevex.babysound.lib.soundmeter.BarLevelDrawable;
import com.torlevex.babysound.lib.soundmeter.SoundMeterWraper;
import com.torlevex.babysound.service.WhiteNoiseService;
import com.torlevex.lib_modules.utils.PreferenceWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Sleep mode: the sensitivity dialog, the live level bar and what a sound at the microphone starts. */
@RunWith(RobolectricTestRunner.class)
public class SleepModeTest {
    /** The constant sample the microphone delivers (RMS = |value|). */
    private static volatile short sMic = 0;
    private AppHost host;

    @Before
    public void setUp() {
        sMic = 0;
        // The microphone delivers a frame every few milliseconds, as a device does.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                Arrays.fill(data, offset, offset + size, sMic);
                return size;
            }
        });
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.service.stopSoundMeter();
        if (SoundMeterWraper.inst != null) SoundMeterWraper.inst.stop();
    }

    private void grant(String... permissions) {
        shadowOf(host.app).grantPermissions(permissions);
    }

    private SensitiveDialog open(View sleepButton) {
        sleepButton.performClick();
        host.settle();
        SensitiveDialog dialog = host.fragment.mSensitiveDialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) idle(10);
        assertTrue(condition.getAsBoolean());
    }

    private void idle(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException e) { throw new RuntimeException(e); }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> playingNoises() {
        List<Integer> types = new ArrayList<>();
        for (WhiteNoiseInfo noise : host.service.mNoiseList)
            if (noise.isPlaying()) types.add(noise.getNoiseType());
        return types;
    }

    @Test
    public void noiseSleepStartsRandomNoiseOnlyWhenLouderThanTheLevel() {
        grant(Manifest.permission.RECORD_AUDIO);
        SensitiveDialog dialog = open(host.fragment.mPagerAdapter.mIV_N_Sleep);
        dialog.findViewById(R.id.btn_sensitive_ok).performClick();
        host.settle();

        assertFalse(dialog.isShowing());
        assertEquals(4, PreferenceWrapper.getInt(host.app, "pf_key_is_sleep_mode_level", 0));
        assertTrue(PreferenceWrapper.getBoolean(host.app, "pf_key_noise_auto_play", false));
        assertTrue(host.fragment.mPagerAdapter.mIV_N_Sleep.isSelected());
        assertEquals(3, WhiteNoiseService.mSoundMeter.isRecoding());

        // Below level 4 (a smoothed RMS of about 1590): nothing starts.
        sMic = 1000;
        for (int i = 0; i < 60; i++) idle(10);
        assertTrue(playingNoises().isEmpty());
        assertTrue(host.fragment.mPagerAdapter.mIV_N_Sleep.isSelected());

        sMic = 10000;
        waitFor(() -> !host.fragment.mPagerAdapter.mIV_N_Sleep.isSelected());
        List<Integer> playing = playingNoises();
        assertEquals(1, playing.size());
        assertTrue(playing.get(0) >= 300 && playing.get(0) <= 305);
        assertFalse(PreferenceWrapper.getBoolean(host.app, "pf_key_noise_auto_play", true));
        assertNull(WhiteNoiseService.mSoundMeter);
    }

    @Test
    public void chosenLevelIsStoredAndUsed() {
        grant(Manifest.permission.RECORD_AUDIO);
        SensitiveDialog dialog = open(host.fragment.mPagerAdapter.mIV_N_Sleep);
        ((SeekBar) dialog.findViewById(R.id.sb_level)).setProgress(1);
        dialog.findViewById(R.id.btn_sensitive_ok).performClick();
        assertEquals(2, PreferenceWrapper.getInt(host.app, "pf_key_is_sleep_mode_level", 0));

        // Level 2 fires above a smoothed RMS of about 400, so 1000 now wakes it.
        sMic = 1000;
        waitFor(() -> !host.fragment.mPagerAdapter.mIV_N_Sleep.isSelected());
        assertEquals(1, playingNoises().size());
    }

    @Test
    public void lullabySleepTakesTheLullabyPath() {
        grant(Manifest.permission.RECORD_AUDIO);
        SensitiveDialog dialog = open(host.fragment.mPagerAdapter.mIV_L_Sleep);
        dialog.findViewById(R.id.btn_sensitive_ok).performClick();
        host.settle();
        assertTrue(host.fragment.mPagerAdapter.mIV_L_Sleep.isSelected());
        assertFalse(host.fragment.mPagerAdapter.mIV_N_Sleep.isSelected());
        assertTrue(PreferenceWrapper.getBoolean(host.app, "pf_key_lullaby_auto_play", false));

        sMic = 10000;
        waitFor(() -> !host.fragment.mPagerAdapter.mIV_L_Sleep.isSelected());
        // No lullaby is selected, so the play button only says so; no noise starts.
        assertEquals(host.app.getString(R.string.err_no_sel_lullaby), ShadowToast.getTextOfLatestToast());
        assertTrue(playingNoises().isEmpty());
        assertFalse(PreferenceWrapper.getBoolean(host.app, "pf_key_lullaby_auto_play", true));
    }

    @Test
    public void autoCallDialsTheStoredNumberInsteadOfPlaying() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        SensitiveDialog dialog = open(host.fragment.mPagerAdapter.mIV_N_Sleep);
        dialog.findViewById(R.id.radio1).performClick();
        ((EditText) dialog.findViewById(R.id.et_phone_num)).setText("01012345678");
        dialog.findViewById(R.id.btn_sensitive_ok).performClick();
        assertNull(shadowOf(host.activity).getLastRequestedPermission());

        sMic = 10000;
        waitFor(() -> !host.fragment.mPagerAdapter.mIV_N_Sleep.isSelected());
        Intent call = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01012345678", call.getDataString());
        assertTrue(playingNoises().isEmpty());
    }

    @Test
    public void barFollowsTheMicrophoneAndCancelArmsNothing() {
        grant(Manifest.permission.RECORD_AUDIO);
        SensitiveDialog dialog = open(host.fragment.mPagerAdapter.mIV_N_Sleep);
        BarLevelDrawable bar = (BarLevelDrawable) dialog.findViewById(R.id.bar_level);

        // Silence leaves every segment in one (unlit) colour; a loud sound lights some up.
        waitFor(() -> segmentColours(bar).stream().distinct().count() == 1);
        int unlit = segmentColours(bar).get(0);
        sMic = 10000;
        waitFor(() -> segmentColours(bar).stream().filter(c -> c != unlit).count() > 10);

        dialog.findViewById(R.id.btn_sensitive_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(SoundMeterWraper.inst);
        assertNull(WhiteNoiseService.mSoundMeter);
        assertFalse(host.service.isSleepModeOn);
        assertFalse(host.fragment.mPagerAdapter.mIV_N_Sleep.isSelected());
        assertFalse(PreferenceWrapper.getBoolean(host.app, "pf_key_noise_auto_play", false));
    }

    private static List<Integer> segmentColours(BarLevelDrawable bar) {
        List<Integer> colours = new ArrayList<>();
        bar.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        return colours;
    }

    @Test
    public void missingPermissionsAreAskedFor() {
        host.fragment.mPagerAdapter.mIV_N_Sleep.performClick();
        host.settle();
        assertNull(host.fragment.mSensitiveDialog);
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(17, shadowOf(host.activity).getLastRequestedPermission().requestCode);

        // Auto call without the phone permissions asks for them.
        grant(Manifest.permission.RECORD_AUDIO);
        SensitiveDialog dialog = open(host.fragment.mPagerAdapter.mIV_N_Sleep);
        dialog.findViewById(R.id.radio1).performClick();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions));
    }
}
