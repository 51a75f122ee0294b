/*
 * Shows one web page in a JavaScript-enabled WebView, taking its address from the "sharerUrl"
 * intent extra on first creation and from the saved state after recreation.
 */
package com.ixlerel.action.mobile;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String sharerUrl = null;
        // A fresh start reads the intent, while a recreated activity reads the value saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                sharerUrl= null;
            } else {
                sharerUrl= extras.getString("sharerUrl");
            }
        } else {
            sharerUrl= (String) savedInstanceState.getSerializable("sharerUrl");
        }

        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(sharerUrl);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the intent's URL, not the page currently shown, so a recreated activity reloads
        // the starting address.
        outState.putSerializable("sharerUrl", getIntent().getStringExtra("sharerUrl"));
    }
}
