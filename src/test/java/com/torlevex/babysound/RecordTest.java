/*
 * Robolectric tests of recording a take in RecordActivity, saving it, and playing it from the
 * noise page as noise 307. The recorder is opened for a result from the page's record button;
 * openRecorder keeps that request in started so the result can be handed back to the main activity
 * with receiveResult. record() drives the start and stop taps and writes the take's bytes itself
 * between them, and answer() checks an alert's message before confirming it. Each test stops the
 * service's microphone meter afterwards.
 */
package com.torlevex.babysound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torlevex.babysound.adapter.NoisePagerAdapter;
import com.torlevex.babysound.service.WhiteNoiseService;
import com.torlevex.babysound.ui.activity.RecordActivity;
import com.torlevex.lib_modules.utils.lib_dir_utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Recording a noise in RecordActivity, which becomes noise 307. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private AppHost host;
    private NoisePagerAdapter page;
    /**
     * Set by openRecorder and reused when delivering the result, so that the result answers the
     * same request.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void start() {
        host = AppHost.start();
        // The recorder needs RECORD_AUDIO granted before it is opened.
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        page = host.fragment.mPagerAdapter;
    }

    @After
    public void stopMeter() {
        // A recording's result restarts the service's microphone meter.
        host.service.stopSoundMeter();
    }

    private RecordActivity openRecorder() {
        page.mIV_N_Recode.performClick();
        // The record button starts RecordActivity for a result; its intent is kept and then used
        // to build the recorder.
        started = shadowOf(host.activity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(RecordActivity.class, started.intent).setup().get();
    }

    private void click(RecordActivity rec, int id) {
        rec.findViewById(id).performClick();
        host.settle();
    }

    private String text(RecordActivity rec, int id) {
        return ((TextView) rec.findViewById(id)).getText().toString();
    }

    private void record(RecordActivity rec, byte[] sound) throws Exception {
        click(rec, R.id.btn_right);
        // After 2.5 s of recording the title and the elapsed-time label must show the recording
        // state.
        host.idleFor(2500);
        assertEquals(rec.getString(R.string.pop_recode_title2), text(rec, R.id.tv_title));
        assertEquals("00:03", text(rec, R.id.textview_time));
        // The device's recorder writes the take to its output file; the host's does not.
        Files.write(new File(lib_dir_utils.getTempNoise(host.app)).toPath(), sound);
        // The second right-button tap stops recording, and after one more second the title must
        // show the recorded state.
        click(rec, R.id.btn_right);
        host.idleFor(1000);
        assertEquals(rec.getString(R.string.pop_recode_title4), text(rec, R.id.tv_title));
    }

    private void answer(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is checked before confirming, so a wrong dialog fails the test rather than
        // being dismissed.
        assertEquals(host.app.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    @Test
    public void recordPlaySaveAndPlayAsNoise307() throws Exception {
        RecordActivity rec = openRecorder();
        record(rec, new byte[] {1, 2, 3});
        // The first left tap plays the take, with title3 and the text4 label; the second tap
        // switches the label to text5.
        click(rec, R.id.btn_left);
        assertEquals(rec.getString(R.string.pop_recode_title3), text(rec, R.id.tv_title));
        assertEquals(rec.getString(R.string.pop_recode_text4), text(rec, R.id.tv_left));
        click(rec, R.id.btn_left);
        assertEquals(rec.getString(R.string.pop_recode_text5), text(rec, R.id.tv_left));

        // Saving copies the temporary take to the service's recording path; the file must then
        // hold the written bytes exactly.
        click(rec, R.id.btnPositive);
        answer(R.string.str_save_complete);
        assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
        assertTrue(rec.isFinishing());
        File saved = new File(WhiteNoiseService.getRecoredFilePath(host.app));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));

        // Handing the OK result back lets the page pick up the saved take, so the recorded-sound
        // button can then play type 307.
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(rec).getResultIntent());
        host.settle();
        page.mIV_N_RecodedSound.performClick();
        host.settle();
        assertTrue(host.service.isNoisePlaying(307));

        rec = openRecorder();
        record(rec, new byte[] {4, 5});
        click(rec, R.id.btnPositive);
        // With a saved take already there, saving first asks to confirm, and the new bytes then
        // replace the old ones.
        answer(R.string.str_recording_popup_msg);
        answer(R.string.str_save_complete);
        assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
        assertArrayEquals("the new take replaces the old one", new byte[] {4, 5}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void withoutAPlayableRecordingNothingPlaysOrSaves() throws Exception {
        page.mIV_N_RecodedSound.performClick();
        host.settle();
        // Without a saved take, the recorded-sound button only shows the no-file toast and starts
        // nothing.
        assertEquals(host.app.getString(R.string.err_no_recoding_file), ShadowToast.getTextOfLatestToast());
        assertFalse(host.service.isNoisePlaying());

        RecordActivity rec = openRecorder();
        click(rec, R.id.btnPositive);
        // Saving before anything was recorded shows the no-recording message and leaves the
        // recorder open.
        answer(R.string.str_no_recording);
        assertFalse(rec.isFinishing());

        // A copy that fails says so, and the take stays.
        File saved = new File(WhiteNoiseService.getRecoredFilePath(host.app));
        // A directory at the saved path makes the copy fail.
        assertTrue(saved.mkdir());
        record(rec, new byte[] {1});
        click(rec, R.id.btnPositive);
        answer(R.string.str_recording_error);
        assertFalse(rec.isFinishing());
        // The failed save leaves the temporary take in place, so it can still be saved later.
        assertTrue(new File(lib_dir_utils.getTempNoise(host.app)).exists());

        // A saved take that the player can't open counts as no recording.
        assertTrue(saved.delete());
        // From here on, ShadowMediaPlayer throws the IOException when a player is given the saved
        // path as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(saved.getPath()), new IOException("unreadable"));
        click(rec, R.id.btnPositive);
        answer(R.string.str_save_complete);
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(rec).getResultIntent());
        host.settle();
        page.mIV_N_RecodedSound.performClick();
        host.settle();
        // Two toasts in all: one from the start of the test and one for the unreadable take.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(page.mIV_N_RecodedSound.isSelected());
        assertFalse(host.service.isNoisePlaying());
    }

    @Test
    public void aNewTakePlaysItselfAndCancelStopsThePlayback() throws Exception {
        RecordActivity rec = openRecorder();
        record(rec, new byte[] {1});
        SeekBar bar = (SeekBar) rec.findViewById(R.id.sb_l_recode_bar);
        // The seek bar's maximum is the take's length in seconds, here AppHost's default duration
        // divided by 1000.
        assertEquals(AppHost.MEDIA_DURATION_MS / 1000, bar.getMax());

        // The temporary file is given a 4000 ms length, so the next take's bar maximum must be
        // 4000 / 1000 = 4.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lib_dir_utils.getTempNoise(host.app)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        record(rec, new byte[] {2});
        assertEquals("the seek bar has the new take's length", 4, bar.getMax());

        click(rec, R.id.btn_left);
        click(rec, R.id.btnNegative);
        assertTrue(rec.isFinishing());
        // idleFor(6000) runs past the 4 s take; the text4 label shows the playback ended with the
        // cancelled recorder.
        host.idleFor(6000);
        assertEquals(rec.getString(R.string.pop_recode_text4), text(rec, R.id.tv_left));
    }
}
