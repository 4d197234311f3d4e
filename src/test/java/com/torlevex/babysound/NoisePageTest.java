/*
 * Robolectric tests of the white noise page, driving the NoisePagerAdapter's buttons and checking
 * the WhiteNoiseService behind them. Each test starts a fresh AppHost in start(), and tap() clicks
 * a button and then settles, so the service's response can be checked right after. The tests cover
 * playing several noises at once and the play-all button, the countdown timer, the ringer mode
 * button together with notification policy access, closing from the notification, and pausing
 * during a phone call.
 */
package com.torlevex.babysound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevex.babysound.adapter.NoisePagerAdapter;
import com.torlevex.babysound.service.WhiteNoiseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The white noise page. */
@RunWith(RobolectricTestRunner.class)
public class NoisePageTest {

    /**
     * Each field is set anew in start() before every test, so no test sees another's playback or
     * ringer state.
     */
    private AppHost host;
    private WhiteNoiseService service;
    private NoisePagerAdapter page;
    private AudioManager audio;

    @Before
    public void start() {
        host = AppHost.start();
        service = host.service;
        page = host.fragment.mPagerAdapter;
        audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
    }

    private void tap(View button) {
        button.performClick();
        // settle() follows each click so the service and the page have answered before the next
        // step or assert.
        host.settle();
    }

    private String notificationTitle() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Applying the notification's RemoteViews into a FrameLayout gives the title as the
        // notification would show it; 1001 is the id the service posts under.
        View shown = shadowOf(nm).getNotification(1001).contentView.apply(host.app, new FrameLayout(host.app));
        return ((TextView) shown.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void twoNoisesPlayTogetherAndPlayAllStopsAndRestartsThem() {
        tap(page.mIV_N_Play);
        int random = 0;
        // random keeps the first playing type it finds and turns to -1 if a second one plays, so
        // only exactly one playing noise passes the range check; for example, if 302 alone plays,
        // random ends as 302.
        for (int type = 300; type <= 307; type++) if (service.isNoisePlaying(type)) random = random == 0 ? type : -1;
        assertTrue("with none last played, one random noise of 300-305 plays", random >= 300 && random <= 305);
        tap(page.mIV_N_Play);
        assertFalse(service.isNoisePlaying());

        // The asserts that follow show the vinyl bag button is type 300 and the shower button is
        // 301.
        tap(page.mIV_N_VinylBag);
        tap(page.mIV_N_Shower);
        assertTrue(service.isNoisePlaying(300) && service.isNoisePlaying(301));
        assertEquals(2, service.playingNoiseCount());
        assertTrue("the button animates", page.mIV_N_Shower.isSelected() && page.mIV_N_Shower.getBackground() != null);
        // With two noises playing, the title is the first button's label followed by a fixed
        // suffix.
        assertEquals(host.app.getString(R.string.white_noise_menu_btn_one) + " 외", notificationTitle());
        tap(page.mIV_N_VinylBag);
        assertEquals("the title passes to a noise that still plays", host.app.getString(R.string.white_noise_menu_btn_two), notificationTitle());
        // A third tap plays the vinyl bag again, so both noises are playing when play-all stops
        // them.
        tap(page.mIV_N_VinylBag);

        tap(page.mIV_N_Play);
        assertFalse(service.isNoisePlaying());
        assertFalse(page.mIV_N_VinylBag.isSelected());
        // Play-all starts again exactly the two noises it stopped, and nothing more, as the count
        // of 2 shows.
        tap(page.mIV_N_Play);
        assertTrue(service.isNoisePlaying(300) && service.isNoisePlaying(301));
        assertEquals(2, service.playingNoiseCount());
    }

    @Test
    public void fiveMinuteTimerCountsDownAndStopsAtZero() {
        chooseTimerRow(0);
        assertEquals("not set hides the countdown", View.INVISIBLE, page.mLL_N_CountTimer_Sub.getVisibility());
        chooseTimerRow(1);
        assertEquals(View.VISIBLE, page.mLL_N_CountTimer_Sub.getVisibility());
        assertEquals("05:00", page.mTV_N_Timer.getText().toString());

        tap(page.mIV_N_TV);
        // Up to 100 settle calls, stopping as soon as the label reads 04:59.
        for (int i = 0; i < 100 && !"04:59".contentEquals(page.mTV_N_Timer.getText()); i++) host.settle();
        assertEquals("the first tick comes at once", "04:59", page.mTV_N_Timer.getText().toString());

        // The service's tick at 00:00, five minutes on, through the listener it reports to.
        service.mNoiseTimerListener.onNoisePlaying(103, 0, 0);
        // The settle lets the page handle the 00:00 tick before stopped playback and the label
        // reset are checked.
        host.settle();
        assertFalse("playback stops at 00:00", service.isNoisePlaying());
        assertFalse(page.mIV_N_TV.isSelected());
        assertEquals("the label returns to the chosen time", "05:00", page.mTV_N_Timer.getText().toString());
    }

    private void chooseTimerRow(int row) {
        tap(page.mIV_N_Timer);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        // getView(row, null, list) builds a row view for performItemClick, as a real tap would
        // pass one.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The choice counts only after the dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        host.settle();
    }

    @Test
    public void ringerButtonCyclesAndDeviceRingerFollowsWhilePlaying() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // While nothing plays, the tap changes only the chosen mode and leaves the device's ringer
        // alone.
        tap(page.mIV_N_Vibrate);
        assertEquals("not playing: the device ringer stays", AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        tap(page.mIV_N_HeartBeat);
        assertEquals("playback puts the ringer into the chosen mode", AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        tap(page.mIV_N_Vibrate);
        // Without policy access the device stays in vibrate; the next granted tap lands on silent,
        // so the denied tap did not move the choice on.
        assertEquals("silent while playing needs policy access", AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        tap(page.mIV_N_Vibrate);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // With access granted the button cycles silent, normal, vibrate and back to silent, and
        // each step reaches the device at once because a noise is playing.
        tap(page.mIV_N_Vibrate);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        tap(page.mIV_N_Vibrate);
        tap(page.mIV_N_Vibrate);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // The heart beat is stopped here so the next tap starts playback afresh with silent still
        // chosen and the ringer reset to normal.
        tap(page.mIV_N_HeartBeat);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        tap(page.mIV_N_HeartBeat);
        // Starting playback without policy access leaves the ringer at normal; once access is
        // granted, the next start applies silent.
        assertEquals("silent is not forced without policy access", AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        tap(page.mIV_N_HeartBeat);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        tap(page.mIV_N_HeartBeat);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void notificationCloseStopsNoise() {
        tap(page.mIV_N_Pee);
        assertTrue(service.isShowNotiNoise);
        // The close action is sent as an app broadcast, as the notification's close button would
        // send it, and it both stops playback and clears the notification flag.
        host.app.sendBroadcast(new Intent("act.noti.close.noise"));
        host.settle();
        assertFalse(service.isNoisePlaying());
        assertFalse(page.mIV_N_Pee.isSelected());
        assertFalse(service.isShowNotiNoise);
    }

    @Test
    public void ringingCallPausesAndIdleResumes() {
        // The TelephonyManager comes from the service's context, so the call states set on its
        // shadow reach what the service listens to.
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        tap(page.mIV_N_VinylBag);
        tap(page.mIV_N_HairDryer);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        host.settle();
        assertFalse(service.isNoisePlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Ringing pauses playback; off-hook and then idle resumes the same two noises, and the
        // count of 2 shows nothing else started.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.settle();
        assertTrue(service.isNoisePlaying(300) && service.isNoisePlaying(303));
        assertEquals(2, service.playingNoiseCount());
    }
}
