package com.torlevex.lib_modules.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torlevex.babysound.R;

/**
 * In-app web page: the "url" extra in a WebView under a title bar with the "title" extra and a
 * close button.
 */
public class WebBrowserActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        TextView title = (TextView) findViewById(R.id.tv_web_title);
        title.setText(getIntent().getStringExtra("title"));

        findViewById(R.id.btn_web_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = (WebView) findViewById(R.id.wv_web);
        // Links open inside this screen instead of handing off to another browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
