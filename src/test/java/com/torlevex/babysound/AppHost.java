package com.torlevex.babysound;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.torlevex.babysound.service.WhiteNoiseService;
import com.torlevex.babysound.ui.activity.IntroActivity;
import com.torlevex.babysound.ui.activity.MainActivity;
import com.torlevex.babysound.ui.fragment.MainFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Does the host's part of starting the app, and no more: tells the host's media player about the
 * sources, creates WhiteNoiseService and hands its binder to bindService, launches IntroActivity
 * with the launcher intent and starts the MainActivity it asks for.
 */
public final class AppHost {

    /** Length the host reports for every media source. */
    public static final int MEDIA_DURATION_MS = 60000;

    public final Application app = RuntimeEnvironment.getApplication();
    public WhiteNoiseService service;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public MainFragment fragment;

    public static AppHost start() {
        AppHost host = new AppHost();
        host.launch();
        return host;
    }

    private void launch() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
        service = Robolectric.buildService(WhiteNoiseService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, WhiteNoiseService.class), new ComponentName(app, WhiteNoiseService.class), WhiteNoiseService.getBinder());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        Intent main = shadowOf(intro).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        activity = controller.get();
        fragment = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        settle();
        // The lullaby page asks for its playlist 3 s after it is built (message 105).
        idleFor(3000);
    }

    /** Runs the main looper until the fragment's start-up tasks, which poll on other threads, are done. */
    public void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
