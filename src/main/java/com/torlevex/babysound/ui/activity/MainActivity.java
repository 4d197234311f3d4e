/*
 * Builds the main screen from activity_main and wires the settings button to SettingActivity. It
 * adds MainFragment to fl_main_container only on a fresh start, and when the launching intent
 * carries both a url and a title it opens WebBrowserActivity on top. Other code calls
 * showSlideUpPanel to reveal the bottom panel, and calls exit to put back the ringer mode stored
 * under PREF_KEY_ORIGIN_RINGER_MODE before the activity finishes. The toolbar and both frames are
 * public fields that other classes read.
 */
package com.torlevex.babysound.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.torlevex.babysound.R;
import com.torlevex.babysound.ui.fragment.MainFragment;
import com.torlevex.lib_modules.conf.PrefConfig;
import com.torlevex.lib_modules.ui.activity.CActivity;
import com.torlevex.lib_modules.ui.activity.WebBrowserActivity;
import com.torlevex.lib_modules.utils.PreferenceWrapper;

/**
 * The main screen: two background frames, the toolbar with the settings button, MainFragment's
 * pager and a bottom panel that slides up on request. Link extras ("url", "title") open the web
 * page screen.
 */
public class MainActivity extends CActivity
{
    public Toolbar toolbar;
    public FrameLayout mFL_Front;
    public FrameLayout mFL_Back;
    private LinearLayout mLL_SlideUpPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The fragment's setBackground() uses both frames when its view is created.
        mFL_Front = (FrameLayout) findViewById(R.id.fl_front);
        mFL_Back = (FrameLayout) findViewById(R.id.fl_back);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mLL_SlideUpPanel = (LinearLayout) findViewById(R.id.ll_slide_up_panel);

        findViewById(R.id.ib_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        // After a recreation the fragment manager restores the MainFragment it already holds, so
        // adding one again here would stack a second copy in the container.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_main_container, new MainFragment())
                    .commit();
        }

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // Both extras are needed: a url without a title, or a title without a url, opens nothing
        // and leaves the main screen showing.
        if (url != null && title != null)
        {
            Intent intent = new Intent(this, WebBrowserActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    public void showSlideUpPanel()
    {
        // X stays fixed, and Y moves from one full panel height below (1 × its own height) to its
        // laid-out place. For example, a 200 px panel starts 200 px lower and rises over 300 ms.
        Animation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideUp.setDuration(300);

        // The panel is made visible before the animation starts so it is drawn while it moves.
        // Nothing in this class hides it again.
        mLL_SlideUpPanel.setVisibility(View.VISIBLE);
        mLL_SlideUpPanel.startAnimation(slideUp);
    }

    /**
     * Gives the device back the ringer mode it had before the app changed it, then closes.
     */
    public void exit()
    {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The stored mode falls back to the current mode, so when nothing was saved the next call
        // just sets the mode the device already has.
        int originMode = PreferenceWrapper.getInt(this, PrefConfig.PREF_KEY_ORIGIN_RINGER_MODE, audioManager.getRingerMode());
        audioManager.setRingerMode(originMode);

        finish();
    }
}
