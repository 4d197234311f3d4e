/*
 * Robolectric tests of the app's start and its main screen, each built on AppHost.start(), which
 * hands over the application, the running MainActivity with its fragment, the noise service and
 * the activity controller. The first test checks that a device id is stored in preferences and
 * then registered with the push service, and that IntroActivity forwards to MainActivity. Both
 * steps run off the test thread, so waitForId and waitForRegistration poll until the values
 * appear. The other tests follow link extras from IntroActivity through MainActivity to
 * WebBrowserActivity, read the page indicator through draw(), and check that the ringer mode is
 * applied during playback and restored on leaving.
 */
package com.torlevex.babysound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.torlevex.babysound.ui.activity.IntroActivity;
import com.torlevex.babysound.ui.activity.MainActivity;
import com.torlevex.babysound.ui.activity.SettingActivity;
import com.torlevex.lib_modules.etc.lib_sharePreferences;
import com.torlevex.lib_modules.ui.activity.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start through IntroActivity and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Preference key for the device id; reads use "" as the default, so an empty result means
     * nothing has been written yet.
     */
    private static final String ID_KEY = "_DEVICE_UNIQUE_ID_";

    @Test
    public void startStoresIdOnceRegistersWithPushAndOpensMain() throws Exception {
        AppHost host = AppHost.start();
        // The wait comes before any IntroActivity is built here, so this id is expected from
        // AppHost.start() alone; waitForId gives up after 200 polls of 10 ms, about two seconds,
        // and an empty result fails the next assert.
        String id = waitForId(host.app);
        assertFalse("a unique id is stored on the first start", id.isEmpty());

        // A second IntroActivity started from the launcher intent; the assert after it shows that
        // a later start leaves the stored id unchanged.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher(host)).setup().get();
        host.settle();
        assertEquals("a second start keeps the id", id, lib_sharePreferences.getAppPreferences_str(host.app, ID_KEY, ""));
        assertEquals("the device registers with the push service", id, waitForRegistration(host.app, id));
        assertTrue(intro.isFinishing());
        // getNextStartedActivity returns the intent IntroActivity started; a plain launch must
        // reach MainActivity and carry no url extra.
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull("no link extras without a link", main.getStringExtra("url"));
    }

    @Test
    public void linkExtrasGoThroughIntroToWebPage() {
        AppHost host = AppHost.start();

        // Only the url extra is set, so the forwarded intent must lack it: url and title are
        // passed on only as a pair.
        Intent halfLink = launcher(host).putExtra("url", "http://example.test/only-url");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, halfLink).setup().get();
        assertNull("a link needs both extras", shadowOf(intro).getNextStartedActivity().getStringExtra("url"));

        Intent link = launcher(host).putExtra("url", "http://example.test/notice").putExtra("title", "Notice");
        intro = Robolectric.buildActivity(IntroActivity.class, link).setup().get();
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals("http://example.test/notice", main.getStringExtra("url"));
        assertEquals("Notice", main.getStringExtra("title"));

        // MainActivity is built from the intent IntroActivity produced, so the extras it reads are
        // exactly the forwarded ones.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        host.settle();
        // The web page must open on its own after settle(), with the same url and title, and with
        // no tap.
        Intent web = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.test/notice", web.getStringExtra("url"));
        assertEquals("Notice", web.getStringExtra("title"));
    }

    @Test
    public void mainScreenShowsTwoPagesWithIndicatorAndOpensSettings() {
        AppHost host = AppHost.start();
        MainActivity activity = host.activity;

        // The pager adapter reports two pages, the noise page and the lullaby page, and neither
        // view is null.
        assertEquals(2, host.fragment.mPager.getAdapter().getCount());
        assertNotNull(host.fragment.mPagerAdapter.mNoiseView);
        assertNotNull(host.fragment.mPagerAdapter.mLullabyView);

        View indicator = activity.findViewById(R.id.indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        List<float[]> dots = draw(indicator);
        // Two pages give two outlined dots, and one filled dot drawn over the current page, so
        // three circles in all.
        assertEquals("one outlined dot per page plus the filled one", 3, dots.size());
        // Only the x centres are compared, with a 0.01 tolerance for float rounding; the filled
        // dot, listed last, must sit on the first outlined one.
        assertEquals("first page marked", dots.get(0)[0], dots.get(2)[0], 0.01f);

        host.fragment.mPager.setCurrentItem(1);
        host.settle();
        dots = draw(indicator);
        assertEquals("second page marked", dots.get(1)[0], dots.get(2)[0], 0.01f);

        // The started-activity queue must be empty here, so the intent read after the click can
        // only come from the settings button.
        assertNull("nothing else opens a screen", shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.ib_setting).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void stopSlidesUpPanelAndLeavingRestoresRinger() {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Set before the app starts, so silent is the mode that leaving must restore.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);   // the device's own setting

        AppHost host = AppHost.start();
        MainActivity activity = host.activity;
        View panel = activity.findViewById(R.id.ll_slide_up_panel);
        assertFalse(panel.isShown());

        // One tap on the ringer button and then a noise tap; the assert shows vibrate is the mode
        // applied while the noise plays.
        activity.findViewById(R.id.iv_n_vibe).performClick();
        activity.findViewById(R.id.iv_noise_vinyl_bag).performClick();
        host.settle();
        assertEquals("playing takes the chosen ringer mode", AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        activity.findViewById(R.id.iv_n_play).performClick();
        // idleFor(800) lets the panel's slide animation run to its end before visibility is
        // checked.
        host.idleFor(800);
        assertTrue("stopping slides the panel up", panel.isShown());

        activity.onBackPressed();
        // The ringer is checked only after destroy, so the restore must have happened somewhere
        // along pause, stop and destroy.
        host.controller.pause().stop().destroy();
        assertTrue(activity.isFinishing());
        assertEquals("leaving restores the device's ringer mode", AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    private static Intent launcher(AppHost host) {
        // The package manager's launcher intent gives IntroActivity the same kind of intent it
        // gets from the home screen.
        return host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
    }

    /** The id is written by IntroActivity's worker thread. */
    private static String waitForId(Context context) throws InterruptedException {
        String id = "";
        // At most 200 polls of 10 ms each; the loop stops at the first non-empty value and returns
        // "" if none was written in time.
        for (int i = 0; i < 200 && id.isEmpty(); i++) {
            Thread.sleep(10);
            id = lib_sharePreferences.getAppPreferences_str(context, ID_KEY, "");
        }
        return id;
    }

    /** The registration is posted to the main looper from another thread. */
    private static String waitForRegistration(Context context, String id) throws InterruptedException {
        // Starting from null makes the loop run at least once; it stops once the stored value
        // equals id and otherwise returns whatever was last read, which the caller's assertEquals
        // then reports.
        String registered = null;
        for (int i = 0; i < 200 && !id.equals(registered); i++) {
            // Idling the main looper before each sleep lets the posted registration run, since
            // nothing else drives the looper while this loop waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            registered = context.getSharedPreferences("tms_sdk", Context.MODE_PRIVATE).getString("device_id", null);
        }
        return registered;
    }

    /** Draws the view; returns the circles' centres, the outlined ones first, the filled one last. */
    private static List<float[]> draw(View view) {
        final List<float[]> outlined = new ArrayList<>();
        final List<float[]> filled = new ArrayList<>();
        // The anonymous Canvas replaces drawCircle without calling super, so circles are only
        // recorded, never painted; the 400 by 100 bitmap just gives the view a surface of a fixed
        // size to draw on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                (paint.getStyle() == Paint.Style.FILL ? filled : outlined).add(new float[]{cx, cy});
            }
        };
        view.draw(canvas);
        // The filled centres are appended after the outlined ones, so a single filled dot always
        // ends up last in the list.
        outlined.addAll(filled);
        return outlined;
    }
}
