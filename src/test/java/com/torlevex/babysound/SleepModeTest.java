/*
 * Robolectric tests that drive sleep mode through the UI. A sleep button opens SensitiveDialog,
 * and OK arms the service's sound meter at a level. A feed of constant microphone samples then
 * decides whether a noise, the lullaby path or a phone call fires. setUp replaces the AudioRecord
 * source so every read returns sMic, which lets each test change loudness just by assigning that
 * field while recording runs on another thread. Main-looper work only runs when idle or waitFor
 * pumps it, and tearDown stops both meters so no reader keeps running past its test.
 */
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

import com.torlevex.babysound.adapter.NoisePagerAdapter;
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

/** Sleep mode: SensitiveDialog, its live level bar, and what a sound then starts. */
@RunWith(RobolectricTestRunner.class)
public class SleepModeTest {
    /**
     * Volatile because the test thread writes it mid-test while the recording thread reads it
     * inside readInShortArray.
     */
    private static volatile short sMic = 0;  // the constant sample the microphone gives (its RMS)
    private AppHost host;
    private NoisePagerAdapter pager;

    @Before
    public void setUp() {
        // The field is static and outlives a test, so it is reset here and every test starts from
        // silence.
        sMic = 0;
        // A frame every 5 ms, as a device's microphone gives them.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                sleep(5);
                // Only the requested slice is filled, and returning size reports a complete read,
                // so the meter never sees a short frame.
                Arrays.fill(data, offset, offset + size, sMic);
                return size;
            }
        });
        host = AppHost.start();
        pager = host.fragment.mPagerAdapter;
    }

    @After
    public void tearDown() {
        // The dialog's meter is stopped separately; the null check is needed because cancelling
        // the dialog leaves SoundMeterWraper.inst null.
        host.service.stopSoundMeter();
        if (SoundMeterWraper.inst != null) SoundMeterWraper.inst.stop();
    }

    /**
     * Permissions are granted before the click because without RECORD_AUDIO the button shows a
     * prompt instead of the dialog. An empty list adds none and keeps those granted earlier in the
     * test.
     */
    private SensitiveDialog open(View sleepButton, String... permissions) {
        shadowOf(host.app).grantPermissions(permissions);
        sleepButton.performClick();
        host.settle();
        SensitiveDialog dialog = host.fragment.mSensitiveDialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Polls up to 300 rounds of at least 10 ms each, so about 3 s or more. The final assert fails
     * the test if the condition never became true.
     */
    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) idle(10);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The sleep gives the recording thread time to deliver frames, and idling then runs whatever
     * they posted to the main looper.
     */
    private void idle(long millis) {
        sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    private List<Integer> playingNoises() {
        List<Integer> types = new ArrayList<>();
        for (WhiteNoiseInfo noise : host.service.mNoiseList)
            if (noise.isPlaying()) types.add(noise.getNoiseType());
        return types;
    }

    @Test
    public void noiseSleepStartsRandomNoiseOnlyWhenLouderThanTheLevel() {
        // OK with untouched controls stores the default level 4 and turns on noise auto-play.
        SensitiveDialog dialog = open(pager.mIV_N_Sleep, Manifest.permission.RECORD_AUDIO);
        dialog.findViewById(R.id.btn_sensitive_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(4, PreferenceWrapper.getInt(host.app, "pf_key_is_sleep_mode_level", 0));
        assertTrue(PreferenceWrapper.getBoolean(host.app, "pf_key_noise_auto_play", false));
        assertTrue(pager.mIV_N_Sleep.isSelected());
        assertEquals(3, WhiteNoiseService.mSoundMeter.isRecoding());

        // Below level 4 (a smoothed RMS of about 1590): nothing starts.
        sMic = 1000;
        // About 600 ms, roughly 120 frames at 5 ms, of a constant 1000, which stays under the
        // level-4 threshold.
        for (int i = 0; i < 60; i++) idle(10);
        assertTrue(playingNoises().isEmpty());
        assertTrue(pager.mIV_N_Sleep.isSelected());

        sMic = 10000;
        waitFor(() -> !pager.mIV_N_Sleep.isSelected());
        List<Integer> playing = playingNoises();
        assertEquals(1, playing.size());
        // The started noise is one of the types 300 to 305, picked at random.
        assertTrue(playing.get(0) >= 300 && playing.get(0) <= 305);
        // Firing disarms sleep mode: the auto-play flag is cleared and the service drops its
        // meter.
        assertFalse(PreferenceWrapper.getBoolean(host.app, "pf_key_noise_auto_play", true));
        assertNull(WhiteNoiseService.mSoundMeter);

        // A second arming measures from silence: a quiet room stays quiet, a loud sound still wakes it.
        pager.mIV_N_Play.performClick();
        host.settle();
        assertTrue(playingNoises().isEmpty());
        // A faint 20 rather than 0, so the re-armed meter has some input and still must stay quiet
        // for about 1 s.
        sMic = 20;
        open(pager.mIV_N_Sleep).findViewById(R.id.btn_sensitive_ok).performClick();
        for (int i = 0; i < 100; i++) idle(10);
        assertTrue(playingNoises().isEmpty());
        assertTrue(pager.mIV_N_Sleep.isSelected());
        sMic = 10000;
        waitFor(() -> !pager.mIV_N_Sleep.isSelected());
        assertEquals(1, playingNoises().size());
    }

    @Test
    public void lullabySleepTakesTheLullabyPath() {
        SensitiveDialog dialog = open(pager.mIV_L_Sleep, Manifest.permission.RECORD_AUDIO);
        dialog.findViewById(R.id.btn_sensitive_ok).performClick();
        assertTrue(pager.mIV_L_Sleep.isSelected());
        assertFalse(pager.mIV_N_Sleep.isSelected());
        assertTrue(PreferenceWrapper.getBoolean(host.app, "pf_key_lullaby_auto_play", false));

        sMic = 10000;
        waitFor(() -> !pager.mIV_L_Sleep.isSelected());
        // No lullaby is selected, so the play button only says so; no noise starts.
        assertEquals(host.app.getString(R.string.err_no_sel_lullaby), ShadowToast.getTextOfLatestToast());
        assertTrue(playingNoises().isEmpty());
        assertFalse(PreferenceWrapper.getBoolean(host.app, "pf_key_lullaby_auto_play", true));
    }

    @Test
    public void autoCallDialsTheStoredNumberAtTheChosenLevel() {
        SensitiveDialog dialog = open(pager.mIV_N_Sleep, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        // radio1 switches the dialog to auto call and enables the phone-number field.
        dialog.findViewById(R.id.radio1).performClick();
        ((EditText) dialog.findViewById(R.id.et_phone_num)).setText("01012345678");
        ((SeekBar) dialog.findViewById(R.id.sb_level)).setProgress(1);
        dialog.findViewById(R.id.btn_sensitive_ok).performClick();
        // Progress 1 is stored as level 2, one above the bar's position, which matches the default
        // level 4.
        assertEquals(2, PreferenceWrapper.getInt(host.app, "pf_key_is_sleep_mode_level", 0));

        // Level 2 fires above a smoothed RMS of about 400, so 1000 (quiet for level 4) wakes it.
        sMic = 1000;
        waitFor(() -> !pager.mIV_N_Sleep.isSelected());
        Intent call = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01012345678", call.getDataString());
        assertTrue(playingNoises().isEmpty());

        // The call permission taken back in the system settings while armed: no call, a noise plays.
        sMic = 0;
        open(pager.mIV_N_Sleep).findViewById(R.id.btn_sensitive_ok).performClick();
        // The permission is withdrawn only after arming, so the dialog accepted auto call and the
        // fallback to a noise happens at trigger time.
        shadowOf(host.app).denyPermissions(Manifest.permission.CALL_PHONE);
        sMic = 1000;
        waitFor(() -> !pager.mIV_N_Sleep.isSelected());
        // No call activity is started; the assertion below shows a noise plays instead.
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        assertEquals(1, playingNoises().size());
    }

    @Test
    public void barFollowsTheMicrophoneAndCancelArmsNothing() {
        SensitiveDialog dialog = open(pager.mIV_N_Sleep, Manifest.permission.RECORD_AUDIO);
        BarLevelDrawable bar = (BarLevelDrawable) dialog.findViewById(R.id.bar_level);

        // Silence leaves every segment in one (unlit) colour; a loud sound lights some up.
        waitFor(() -> segmentColours(bar).stream().distinct().count() == 1);
        int unlit = segmentColours(bar).get(0);
        sMic = 10000;
        // More than 10 segments in a colour other than the unlit one show the bar reacting to the
        // loud feed.
        waitFor(() -> segmentColours(bar).stream().filter(c -> c != unlit).count() > 10);

        // Cancel must disarm everything: both meters released, the service flag off, the button
        // unselected and auto-play left off.
        dialog.findViewById(R.id.btn_sensitive_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(SoundMeterWraper.inst);
        assertNull(WhiteNoiseService.mSoundMeter);
        assertFalse(host.service.isSleepModeOn);
        assertFalse(pager.mIV_N_Sleep.isSelected());
        assertFalse(PreferenceWrapper.getBoolean(host.app, "pf_key_noise_auto_play", false));
    }

    /**
     * Draws the bar on a Canvas that records the paint colour of each drawRect call, one entry per
     * rectangle in drawing order.
     */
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
        // No permission is granted yet, so the click shows a prompt and no SensitiveDialog.
        pager.mIV_N_Sleep.performClick();
        host.settle();
        assertNull(host.fragment.mSensitiveDialog);
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The prompt's positive button issues the permission request with code 17.
        assertEquals(17, shadowOf(host.activity).getLastRequestedPermission().requestCode);

        // Auto call without the phone permissions asks for them.
        SensitiveDialog dialog = open(pager.mIV_N_Sleep, Manifest.permission.RECORD_AUDIO);
        dialog.findViewById(R.id.radio1).performClick();
        // Selecting auto call without the phone permissions requests exactly these two, in this
        // order.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions));
    }
}
