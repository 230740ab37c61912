/*
 * Shows progress while a login runs; the login_type extra chooses password, tourist or auto-login
 * through UserManager. When the login completes, it shows the logged-in state, sets result 10000
 * unless this is an auto-login, and closes after one second. On error it shows the message,
 * notifies WanApi.onLoginListener if one is set, and closes at once without a result. Auto-login
 * has no caller waiting for a result, so onDestroy opens the next screen itself: the sub-account
 * list on success, or LoginActivity on failure.
 */
package com.cysavik.wansdk.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.base.Constants;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 登录界面，主要用于显示登录状态
 */

public class LoginingActivity extends Activity {
    TextView usernameTextView;
    ImageView statusImageView;
    View loginingView;
    View loginedView;
    int loginType;
    boolean isSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_logining"));

        usernameTextView = ResourceUtils.findView(this, "usernameTextView");
        statusImageView = ResourceUtils.findView(this, "statusImageView");
        loginingView = ResourceUtils.findView(this, "loginingView");
        loginedView = ResourceUtils.findView(this, "loginedView");

        Intent intent = this.getIntent();
        // When the extra is missing the type is 0, no case matches, no login starts, and with Back
        // disabled the screen stays open.
        loginType = intent.getIntExtra("login_type", 0);
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");

        usernameTextView.setText(username);

        // 1000：账号密码登录，1001：游客登录，1002：自动登录
        switch (loginType) {
            case Constants.LOGIN_TYPE_NORMAL:
                login(username, password);
                break;
            case Constants.LOGIN_TYPE_TOURIST:
                loginByTourist();
                break;
            case Constants.LOGIN_TYPE_AUTO:
                autoLogin();
                break;
        }
    }

    /**
     * Back is disabled so a login cannot be abandoned halfway; only success or failure closes this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void autoLogin() {
        UserManager.getInstance().autoLogin()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(User user) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        failure(e);
                    }

                    @Override
                    public void onComplete() {
                        success();
                    }
                });
    }

    private void login(String username, String password) {
        UserManager.getInstance().login(username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(User user) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        failure(e);
                    }

                    @Override
                    public void onComplete() {
                        success();
                    }
                });
    }

    public void loginByTourist() {
        UserManager.getInstance().loginByTourist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(User user) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        failure(e);
                    }

                    @Override
                    public void onComplete() {
                        success();
                    }
                });
    }

    /**
     * Called from onComplete, not onNext, so the login counts as done only when the whole stream
     * has finished.
     */
    private void success() {
        isSuccess = true;

        statusImageView.setImageResource(ResourceUtils.getDrawableId(this, "wan_icon_logined"));
        loginingView.setVisibility(View.GONE);
        loginedView.setVisibility(View.VISIBLE);

        // 非自动登录时返回登录成功的结果码
        if (loginType != Constants.LOGIN_TYPE_AUTO) {
            // LoginActivity.onActivityResult looks for this code; an auto-login is handled in
            // onDestroy instead.
            setResult(10000);
        }
        // The one-second delay keeps the logged-in state on screen before closing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    private void failure(Throwable e) {
        isSuccess = false;

        Toaster.show(this, e.getMessage());

        if (WanApi.onLoginListener != null) {
            WanApi.onLoginListener.onLoginFailure(e);
        }

        // No result is set here, so a caller waiting for a result gets the default cancelled code
        // and stays on its own screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        // isSuccess separates the two auto-login outcomes, since onDestroy runs after both success
        // and failure.
        if (isSuccess && loginType == Constants.LOGIN_TYPE_AUTO) {
            Intent intent = new Intent(this, SubAccountListActivity.class);
            startActivity(intent);
        } else if (loginType == Constants.LOGIN_TYPE_AUTO) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.onDestroy();
    }
}
