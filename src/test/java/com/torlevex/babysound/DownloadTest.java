/*
 * Runs the lullaby download flow against a local LullabyServer, whose base URL goes into the
 * download-URL preference before the app starts. Each test starts the app, with the sign-in flag
 * set or not, taps the first recommended lullaby and works the download dialog. AsyncTask work is
 * caught in mDownloads instead of running. runNextDownload then lets one file download at a time
 * and idles the main looper to deliver its result. Checks count the five expected files on disk
 * and read the dialog's counter and progress, the latest toast and the playlist.
 */
package com.torlevex.babysound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevex.babysound.dialog.AlertDialog;
import com.torlevex.babysound.dialog.LullabyDownloadDialog;
import com.torlevex.lib_modules.exLib.number_progressbar.NumberProgressBar;
import com.torlevex.lib_modules.http.NetHttpTask;
import com.torlevex.lib_modules.utils.PreferenceWrapper;
import com.torlevex.lib_modules.utils.lib_dir_utils;
import com.torlevex.lib_modules.vo.LullabyVo;
import com.torlevex.lib_modules.vo.MomsUserData;
import com.torlevex.stub.LullabyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;

/** The recommended lullabies and their download from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /** Downloads handed to the host's background thread, run one at a time by the test. */
    private final ArrayDeque<Runnable> mDownloads = new ArrayDeque<>();
    /**
     * Names read from the five string resources; the server serves these files, and filesOnDisk
     * looks for them.
     */
    private String[] mNames;
    private LullabyServer mServer;
    /**
     * Lets tearDown skip stopping a server that serverDown has already stopped.
     */
    private boolean mServerUp;
    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        int[] ids = {R.string.music_re_info_file_name_1, R.string.music_re_info_file_name_2,
                R.string.music_re_info_file_name_3, R.string.music_re_info_file_name_4, R.string.music_re_info_file_name_5};
        mNames = new String[ids.length];
        for (int i = 0; i < ids.length; i++) mNames[i] = mApp.getString(ids[i]);
        mServer = new LullabyServer(mNames);
        mServer.start();
        mServerUp = true;
        // Stored before AppHost.start, so the app's download task reaches the local server.
        PreferenceWrapper.putString(mApp, NetHttpTask.PREF_KEY_DOWNLOAD_URL, mServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        if (mServerUp) mServer.stop();
    }

    private void start(boolean signedIn) {
        if (signedIn) {
            // commit() writes at once, so MomsUserData reads the flag when the app starts.
            mApp.getSharedPreferences(MomsUserData.PREF_NAME, Context.MODE_PRIVATE)
                    .edit().putBoolean(MomsUserData.KEY_IS_LOGIN, true).commit();
        }
        mHost = AppHost.start();
        // Installed only after the app has started, so only tasks launched later are held; each
        // AsyncTask's work then waits in mDownloads.
        ShadowPausedAsyncTask.overrideExecutor(mDownloads::add);
    }

    private ListView recommendList() {
        return mHost.fragment.mPagerAdapter.mLullabyView.findViewById(R.id.lv_recommend_lullaby);
    }

    private void tapRecommended() {
        ListView list = recommendList();
        assertEquals(View.VISIBLE, list.getVisibility());
        // getView builds a fresh row to pass as the clicked view; position 0 is the first
        // recommended lullaby.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        mHost.settle();
    }

    private LullabyDownloadDialog openDialog() {
        start(true);
        tapRecommended();
        LullabyDownloadDialog dialog = mHost.fragment.mPagerAdapter.mLullabyDownloadDialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void click(LullabyDownloadDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles only the main looper, unlike settle(), so a queued download stays unrun until the
        // test runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the host's background thread run the next queued download, then delivers its result. */
    private void runNextDownload() {
        // poll returns null on an empty queue, which the assert reports as no download queued.
        Runnable download = mDownloads.poll();
        assertNotNull("no download queued", download);
        download.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int filesOnDisk() {
        int count = 0;
        for (String name : mNames) {
            if (new File(lib_dir_utils.getMusicDataPath(mApp, name)).exists()) count++;
        }
        return count;
    }

    private String count(LullabyDownloadDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_song_count)).getText().toString();
    }

    @Test
    public void download_fetchesAllFive_thenPlaylistListsThem_andRecommendedListHides() {
        LullabyDownloadDialog dialog = openDialog();
        click(dialog, R.id.btnPositive);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_number).getVisibility());
        assertFalse(dialog.findViewById(R.id.btnPositive).isEnabled());
        for (int i = 1; i <= 5; i++) {
            // The counter names the file in flight: "(1/5)" before the first run, "(5/5)" before
            // the last, and each run adds one file on disk.
            assertEquals("(" + i + "/5)", count(dialog));
            runNextDownload();
            assertEquals(i, filesOnDisk());
        }
        assertTrue(mDownloads.isEmpty());
        assertEquals(100, ((NumberProgressBar) dialog.findViewById(R.id.progress_number)).getProgress());
        assertTrue(dialog.findViewById(R.id.btnPositive).isEnabled());

        click(dialog, R.id.btnPositive);
        // 300 ms of looper time pass before the dialog is expected gone and the playlist reloaded.
        mHost.idleFor(300);
        assertFalse(dialog.isShowing());
        ListView playlist = mHost.fragment.mPagerAdapter.mLullabyView.findViewById(android.R.id.list);
        assertEquals(5, playlist.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(mNames[i], ((LullabyVo) playlist.getAdapter().getItem(i)).getFileName());
        }
        // With all five files present, the recommended list hides.
        assertEquals(View.GONE, recommendList().getVisibility());
    }

    @Test
    public void cancelMidway_leavesNoneOfTheFive() {
        LullabyDownloadDialog dialog = openDialog();
        click(dialog, R.id.btnPositive);
        runNextDownload();
        // One finished download moves the counter to (2/5), and the second is already queued.
        assertEquals("(2/5)", count(dialog));

        // Closed while the second file is still on its way: it lands after the close.
        click(dialog, R.id.ivNegative);
        assertFalse(dialog.isShowing());
        // Running the second download after the close shows that a late arrival is removed with
        // the first: no files remain, and the recommended list still shows.
        runNextDownload();

        assertTrue(mDownloads.isEmpty());
        assertEquals(0, filesOnDisk());
        assertEquals(View.VISIBLE, recommendList().getVisibility());
    }

    @Test
    public void serverDown_showsErrNetwork_andDeletesThem() {
        LullabyDownloadDialog dialog = openDialog();
        click(dialog, R.id.btnPositive);
        runNextDownload();
        runNextDownload();
        assertEquals(2, filesOnDisk());

        // Stopping the server makes the third download fail; the two files already saved are then
        // deleted, and nothing more is queued.
        mServer.stop();
        mServerUp = false;
        runNextDownload();
        assertEquals(mApp.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(mDownloads.isEmpty());
        assertEquals(0, filesOnDisk());
    }

    @Test
    public void notSignedIn_showsAlertDialog_whichOkCloses() {
        start(false);
        tapRecommended();
        // Without the flag no download dialog is made, and the alert dialog shows instead.
        assertNull(mHost.fragment.mPagerAdapter.mLullabyDownloadDialog);
        AlertDialog alert = mHost.fragment.mPagerAdapter.mAlertDialog;
        assertTrue(alert.isShowing());
        alert.findViewById(R.id.btn_alert_ok).performClick();
        assertFalse(alert.isShowing());
    }

    @Test
    public void noNetwork_showsErrNetwork_andStartsNoDownload() {
        LullabyDownloadDialog dialog = openDialog();
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the positive button only shows a toast: nothing is queued, the
        // counter stays hidden and the dialog stays up.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(dialog, R.id.btnPositive);
        assertEquals(mApp.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
        assertTrue(mDownloads.isEmpty());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_song_count).getVisibility());
        assertTrue(dialog.isShowing());
    }
}
