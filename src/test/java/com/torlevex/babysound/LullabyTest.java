/*
 * Exercises the lullaby page with empty files placed in the music folder before start; the host's
 * media player reports every source as 60 s long, whatever it holds. Tests tap the page's buttons,
 * check playlist rows and drag rows with synthetic touches. They read the counters, time labels
 * and notification. Time moves by idling the looper or by settle loops that let the service's
 * timer threads run. One test restarts the app to show that the stored order persists.
 */
package com.torlevex.babysound;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torlevex.babysound.adapter.NoisePagerAdapter;
import com.torlevex.lib_modules.utils.lib_dir_utils;
import com.torlevex.lib_modules.vo.LullabyVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The lullaby playlist, player and timer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LullabyTest {
    private AppHost host;
    private NoisePagerAdapter page;

    /** Puts files in the music folder, starts the app, shows the lullaby page. */
    private void launch(String... files) throws Exception {
        // createNewFile leaves an existing file alone, so a relaunch only adds the new name.
        for (String name : files) new File(lib_dir_utils.getMusicDataPath(RuntimeEnvironment.getApplication(), name)).createNewFile();
        host = AppHost.start();
        page = host.fragment.mPagerAdapter;
        // false skips the page-change animation.
        host.fragment.mPager.setCurrentItem(1, false);
        host.idleFor(100);
    }

    private void tap(View button) {
        button.performClick();
        host.settle();
    }

    private ListView list() {
        return page.mLullabyView.findViewById(android.R.id.list);
    }

    private String titles() {
        String titles = "";
        // Titles are joined by spaces and trimmed, for example "a_moon b_star c_sea".
        for (int i = 0; i < list().getCount(); i++) titles += ((LullabyVo) list().getItemAtPosition(i)).getTitle() + " ";
        return titles.trim();
    }

    private void check(int row) {
        // getChildAt counts visible rows, so row numbers match list positions only while the list
        // is scrolled to the top.
        tap(list().getChildAt(row).findViewById(R.id.cb_lullaby_check));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Real time passes (the service's timer ticks every 990 ms) until done. */
    private void until(BooleanSupplier done) {
        // At most 20 settle rounds of about 300 ms of real sleep each, about 6 s in all; the
        // caller's assert reports a timeout.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) host.settle();
    }

    private int seconds() {
        String[] left = text(page.mTV_L_Timer).split(":");
        // Parses mm:ss: "05:00" gives 300, and "04:55" gives 295.
        return Integer.parseInt(left[0]) * 60 + Integer.parseInt(left[1]);
    }

    /** The song title on the page and in the notification. */
    private String playing() {
        // The remote views of notification 1002 are inflated into a throwaway frame to read its
        // title.
        return text(page.mTV_L_MusicTitle) + " " + text(shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1002).contentView.apply(host.app, new FrameLayout(host.app)).findViewById(R.id.tvTitle));
    }

    private void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(obtain(now, now, action, x, y, 0));
    }

    /** A row held past the long-press time, moved onto another row and let go. */
    private void drag(int from, int to) {
        // Brings the whole list on screen so the rows' window positions are valid.
        list().requestRectangleOnScreen(new Rect(0, 0, list().getWidth(), list().getHeight()), true);
        host.idleFor(100);
        View window = host.activity.getWindow().getDecorView();
        int[] at = new int[2];
        list().getChildAt(from).getLocationInWindow(at);
        // The grab point is 20 px right of and 10 px below the source row's top-left corner; the
        // target row's location is then read into the same array.
        float x = at[0] + 20, y = at[1] + 10;
        list().getChildAt(to).getLocationInWindow(at);
        touch(window, ACTION_DOWN, x, y);
        // Held past the long-press timeout plus 100 ms, so the row enters drag mode before it
        // moves.
        host.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        // Four equal steps toward the target row's top plus 10: from y=100 to 300 they pass 150,
        // 200, 250 and 300.
        for (int i = 1; i <= 4; i++) touch(window, ACTION_MOVE, x, y + (at[1] + 10 - y) * i / 4);
        touch(window, ACTION_UP, x, at[1] + 10);
        host.settle();
    }

    @Test
    public void playlistListsFilesCountsChecksAndKeepsADraggedOrder() throws Exception {
        // cover.jpg sits in the folder but is not listed; the three .mp3 files appear with their
        // extensions dropped.
        launch("a_moon.mp3", "b_star.mp3", "c_sea.mp3", "cover.jpg");
        assertEquals("a_moon b_star c_sea", titles());
        assertEquals("3", text(page.mTV_L_TotalSongCount));
        check(0);
        check(2);
        // Two rows checked out of a total of three.
        assertEquals("2", text(page.mTV_L_SelSongCount));

        drag(2, 0);
        assertEquals("c_sea a_moon b_star", titles());
        tap(page.mIV_L_Play);
        // c_sea is checked and now first, so it plays first.
        assertEquals("the checked songs play in the new order", "c_sea", text(page.mTV_L_MusicTitle));
        tap(page.mIV_L_Play);
        tap(page.mIV_L_PlayList);
        assertEquals(View.INVISIBLE, page.mSV_L_PlayList.getVisibility());
        tap(page.mIV_L_PlayList);
        assertEquals(View.VISIBLE, page.mSV_L_PlayList.getVisibility());

        // Lets pending looper work run before the activity is torn down and the app relaunched.
        host.idleFor(800);
        host.controller.pause().stop().destroy();
        launch("0_new.mp3");
        assertEquals("the stored order survives a restart; a new file comes last", "c_sea a_moon b_star 0_new", titles());
    }

    @Test
    public void playsTheSelectedSongsInTurnAndStops() throws Exception {
        launch("a_moon.mp3", "b_star.mp3", "c_sea.mp3");
        tap(page.mIV_L_Play);
        // With nothing checked, play only shows a toast, and the service stays idle.
        assertEquals(host.app.getString(R.string.err_no_sel_lullaby), ShadowToast.getTextOfLatestToast());
        assertFalse(host.service.isLullabyPlaying());

        check(0);
        check(1);
        tap(page.mIV_L_Play);
        assertTrue(host.service.isLullabyPlaying() && page.mIV_L_Play.isSelected());
        // The first checked song shows on the page and in the notification alike.
        assertEquals("a_moon a_moon", playing());
        tap(page.mIV_L_Next);
        assertEquals("b_star b_star", playing());

        // 5 s of looper time move the player, then real time lets the service's timer update the
        // label.
        host.idleFor(5000);
        until(() -> text(page.mTV_L_Time_Curr).equals("00:05"));
        assertEquals("00:05 01:00", text(page.mTV_L_Time_Curr) + " " + text(page.mTV_L_Time_Total));
        SeekBar bar = page.mSB_L_PlayBar;
        // A tap at the middle of the seek bar moves playback to half the 60 s length: 00:30.
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        touch(bar, ACTION_DOWN, x, y);
        touch(bar, ACTION_UP, x, y);
        until(() -> text(page.mTV_L_Time_Curr).equals("00:30"));
        assertEquals("a tap on the seek bar moves the player", "00:30", text(page.mTV_L_Time_Curr));

        // A full 60 s of looper time ends the current song, b_star, the last checked one, so play
        // wraps to a_moon.
        host.idleFor(AppHost.MEDIA_DURATION_MS);
        assertTrue(host.service.isLullabyPlaying());
        assertEquals("a finished song goes on to the next, wrapping", "a_moon a_moon", playing());
        tap(page.mIV_L_Before);
        // Before, pressed on a_moon, wraps back to b_star.
        assertEquals("b_star", text(page.mTV_L_MusicTitle));

        tap(page.mIV_L_Play);
        assertFalse(host.service.isLullabyPlaying() || page.mIV_L_Play.isSelected());
        // Stopping also removes notification 1002.
        assertNull(shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1002));
    }

    @Test
    public void timerStopsPlaybackAtZeroAndTurnsTheBackgroundEveryFiveSeconds() throws Exception {
        launch("a_moon.mp3");
        tap(page.mIV_L_Timer);
        ListView times = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        // Picks the second entry in the timer dialog's list, then confirms it.
        times.performItemClick(times.getAdapter().getView(1, null, times), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        host.settle();
        assertEquals("05:00", text(page.mTV_L_Timer));

        check(0);
        tap(page.mIV_L_Play);
        // Waits in real time for the first tick below 300; the assert allows up to ten seconds.
        until(() -> seconds() < 300);
        assertTrue("it counts down while playing", seconds() >= 290 && seconds() < 300);

        int first = page.mPictureIndex, picture = first;
        // While the picture index changes, the countdown must have reached a multiple of 5: before
        // 297 and after 294 passes, since 295 >= 294, but 297 then 296 fails.
        for (int i = 0; i < 20; i++, picture = page.mPictureIndex) { // 6 s or more
            int before = seconds();
            host.settle();
            assertTrue("the background turns as a multiple of 5 s passes", picture == page.mPictureIndex || before / 5 * 5 >= seconds());
        }
        assertNotEquals("the background turned", first, page.mPictureIndex);

        int last = seconds();
        until(() -> seconds() != last);
        // Instead of waiting five minutes, the service's timer listener is called directly, just
        // after a real tick so that the call lands between ticks.
        host.service.mNoiseTimerListener.onNoisePlaying(104, 0, 0);
        host.settle();
        assertFalse("playback stops at 00:00", host.service.isLullabyPlaying() || page.mIV_L_Play.isSelected());
        assertEquals("the label returns to the chosen time", "05:00", text(page.mTV_L_Timer));
    }
}
