/*
 * Shows the user agreement, fetched from the server, in a WebView. onCreate binds the views and
 * starts the request. The response's "content" field is loaded as HTML, and the kept subscription
 * is disposed in onDestroy so no callback reaches the WebView after the activity is destroyed.
 */
package com.cysavik.wansdk.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UserAgreementActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;
    WebView webView;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_user_agreement"));
        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);
        webView = ResourceUtils.findView(this, "webView");
        getUserAgreement();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backButton.getId()) {
            finish();
        }
    }

    private void getUserAgreement() {
        // The agreement endpoint is requested with no parameters.
        OneHttpClient.getInstance().request(null, "sdk/auth/get_agreement")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is saved so onDestroy can cancel a request that is
                        // still pending.
                        disposable = d;
                    }

                    @Override
                    public void onNext(NetData netData) {
                        String content = netData.getString("content");
                        // The content is loaded as HTML without a base URL, so relative links or
                        // images in it have nothing to resolve against.
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the message is toasted and the WebView stays blank. The back
                        // button still closes the screen.
                        Toaster.show(UserAgreementActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // This guards the case where onSubscribe never stored a subscription.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
