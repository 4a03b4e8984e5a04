package com.fpt.tabletennis.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;

public class UserProcotolActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procotol);
        WebView wv_show = findViewById(R.id.wv_show);
        // Shows the protocol page bundled in the app's assets folder.
        wv_show.loadUrl("file:///android_asset/procotol.html");
    }
}
