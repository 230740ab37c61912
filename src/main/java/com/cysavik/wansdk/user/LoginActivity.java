/*
 * Login screen. It checks the typed credentials and passes them to LoginingActivity, launched for
 * a result. The sign-up and password-retrieval screens are launched the same way with request code
 * 10000, and a result of 10000 from any of them closes this screen and opens
 * SubAccountListActivity. The tourist button fetches a server-generated username and password,
 * signs up with them through UserManager, then opens the sub-account list marked as a one-step
 * sign-up. onCreate asks UserManager in the background whether sign-up must collect an ID, and
 * that answer picks which sign-up screens the buttons open.
 */
package com.cysavik.wansdk.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysavik.wansdk.base.Constants;
import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 该类是登录界面
 */

public class LoginActivity extends Activity implements View.OnClickListener {
    EditText usernameEditText;
    EditText passwordEditText;
    TextView touristButton;
    Button loginButton;
    TextView signUpByMobileButton;
    TextView signUpByUsernameButton;
    TextView forgetPasswordButton;
    /**
     * Stays false until the background answer arrives; a click before then, or after an error,
     * opens the plain sign-up screens.
     */
    boolean needSignUpWithID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_login"));

        usernameEditText = ResourceUtils.findView(this, "usernameEditText");
        passwordEditText = ResourceUtils.findView(this, "passwordEditText");

        touristButton = ResourceUtils.findView(this, "touristButton");
        touristButton.setOnClickListener(this);

        loginButton = ResourceUtils.findView(this, "loginButton");
        loginButton.setOnClickListener(this);

        signUpByMobileButton = ResourceUtils.findView(this, "SignUpByMobileButton");
        signUpByMobileButton.setOnClickListener(this);

        signUpByUsernameButton = ResourceUtils.findView(this, "SignUpByUsernameButton");
        signUpByUsernameButton.setOnClickListener(this);

        forgetPasswordButton = ResourceUtils.findView(this, "ForgetPasswordButton");
        forgetPasswordButton.setOnClickListener(this);

        // Pre-fills the last user's display name so a returning user only types the password.
        User user = UserManager.getInstance().getUser();
        String username = user.getDisplayName();
        if (username != null) {
            usernameEditText.setText(username);
        }

        // The answer lands on the main thread, where onClick also reads the field, so no locking
        // is needed.
        UserManager.getInstance().needSignUpWithID()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean needSignUp) {
                        LoginActivity.this.needSignUpWithID = needSignUp;
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10000：登录请求码及登录成功的结果码
        if (requestCode == 10000 && resultCode == 10000) {
            // This screen only closes on the success code; a cancelled or failed child screen
            // leaves the user here to try again.
            finish();//登录成功，退出本页面

            Intent intent = new Intent(this, SubAccountListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Resource ids are looked up by name at runtime, so they are not constants and cannot be
        // used as switch cases; each view's id is compared in turn.
        int id = v.getId();
        //登录按钮
        if (id == loginButton.getId()) {
            this.onLoginButtonClicked(v);
        }
        //手机号注册按钮
        else if (id == signUpByMobileButton.getId()) {
            Class<?> intentClass = needSignUpWithID ? SignUpByMobileWithIDActivity.class : SignUpByMobileActivity.class;
            this.onIntentButtonClick(intentClass);
        }
        //用户名注册按钮
        else if (id == signUpByUsernameButton.getId()) {
            Class<?> intentClass = needSignUpWithID ? SignUpByUsernameWithIDActivity.class : SignUpByUsernameActivity.class;
            this.onIntentButtonClick(intentClass);
        }
        //忘记密码按钮
        else if (id == forgetPasswordButton.getId()) {
            this.onIntentButtonClick(RetrievePasswordActivity.class);
        }
        //游客模式按钮
        else if (id == touristButton.getId()) {
            this.onLoginByTouristButtonClicked(v);
        }
    }

    public void onLoginButtonClicked(View view) {
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        // Lengths are counted after trimming, so " abc " is 3 characters and rejected, while
        // "abcd" passes.
        if (username.length() < 4) {
            Toaster.show(this, "请输入4位以上用户名或手机号");
        } else if (password.length() < 6) {
            Toaster.show(this, "密码要求6-14位字母或数字，注意区分大小写");
        } else {
            Intent intent = new Intent(this, LoginingActivity.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            // 1000：账号密码登录
            intent.putExtra("login_type", Constants.LOGIN_TYPE_NORMAL);
            // The result comes back through onActivityResult with code 10000.
            this.startActivityForResult(intent, 10000);
        }
    }

    /**
     * The loading dialog stays up while signUp runs; this method hides it itself only if the
     * request fails.
     */
    public void getUsername() {
        LoadingDialog.show(this);

        OneHttpClient.getInstance().request(null, "sdk/auth/regist_one_sdk")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NetData netData) {
                        String username = netData.getString("username");
                        String password = netData.getString("password");

                        // Passes the generated username and password straight to signUp; netData
                        // is not checked for success first.
                        LoginActivity.this.signUp(username, password);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.hide();
                        Toaster.show(LoginActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only onComplete counts as success; the emitted User is ignored. Success closes this screen
     * and opens the sub-account list with isOneStepSignUp set.
     */
    public void signUp(String username, String password) {
        LoadingDialog.show(this);

        UserManager.getInstance().signUpByUsername(username, password)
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
                        LoadingDialog.hide();
                        Toaster.show(LoginActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();

                        LoginActivity.this.finish();//登录成功，退出本页面
                        Intent intent = new Intent(LoginActivity.this, SubAccountListActivity.class);
                        intent.putExtra("isOneStepSignUp", true);
                        LoginActivity.this.startActivity(intent);
                    }
                });
    }

    /**
     * Runs the one-step sign-up rather than launching LoginingActivity with the tourist login
     * type.
     */
    public void onLoginByTouristButtonClicked(View view) {
        getUsername();
    }

    public void onIntentButtonClick(Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        // Uses the same request code as the login flow, so these screens can close this one by
        // returning 10000.
        this.startActivityForResult(intent, 10000);
    }
}
