/*
 * Displays a titled page in a WebView with JavaScript enabled, loading http and https links inside
 * it and passing any other scheme to an outside app through ACTION_VIEW. A successful hand-off
 * sets the static isWechatOpened flag. When the screen was opened with the wechat extra and that
 * flag is set, onResume closes it with result code 20001. The back button only finishes the
 * screen.
 */
package com.cysavik.wansdk.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.Toaster;

/**
 * 网页. Extras: "title", "url", and "wechat" for WeChat pay: the weixin:// link the page opens is
 * handed to WeChat, and on coming back the screen closes with result 20001.
 */
public class WebActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so its value outlives this Activity instance; in this class it is only ever set to
     * true, by a successful hand-off.
     */
    public static boolean isWechatOpened = false;

    ImageButton backButton;
    TextView titleTextView;
    WebView webView;

    private boolean wechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_web"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);
        titleTextView = ResourceUtils.findView(this, "titleTextView");
        webView = ResourceUtils.findView(this, "webView");

        Intent intent = getIntent();
        titleTextView.setText(intent.getStringExtra("title"));
        wechat = intent.getBooleanExtra("wechat", false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself; every other scheme is
                // intercepted.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // Set only after startActivity succeeds; a missing handler throws
                    // ActivityNotFoundException before this line, and a toast is shown instead.
                    isWechatOpened = true;
                } catch (ActivityNotFoundException e) {
                    Toaster.show(WebActivity.this, "没有可以打开此链接的应用");
                }
                // True stops the WebView from trying to load the non-web link, whether or not an
                // app took it.
                return true;
            }
        });
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the outside app resumes this screen, and in wechat mode that return
        // ends it with result 20001 for the caller.
        if (wechat && isWechatOpened) {
            setResult(20001);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            finish();
        }
    }
}
