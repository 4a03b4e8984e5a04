/*
 * Shows the web page whose address arrives in the intent extra "url", with the page's own title in
 * the header. onCreate sets up the back label, the web view and its clients before it loads
 * anything. back() serves both the back label and the hardware back key, so both close the screen
 * with the same slide animation.
 */
package com.fpt.tabletennis.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;

/**
 * Shows the page a banner links to (extra "url").
 */
public class BannerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        final TextView tv_title = findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        WebView wv_banner = findViewById(R.id.wv_banner);
        // JavaScript is switched on before loadUrl below, so it holds from the first page loaded.
        wv_banner.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        wv_banner.setWebViewClient(new WebViewClient());
        // Each title the page reports replaces the header text; tv_title is final so this inner
        // class can reach it.
        wv_banner.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                tv_title.setText(title);
            }
        });
        // Without the extra nothing is loaded and the web view stays blank.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            wv_banner.loadUrl(url);
        }
    }

    private void back() {
        finish();
        // Called right after finish() so this animation replaces the default closing one.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen, even when the web view has pages to go back through;
        // returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
