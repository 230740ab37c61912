/*
 * Registers a new account by mobile number: the user asks the server to send a verification code,
 * then submits number, code and password through UserManager.signUpByMobile. onCreate looks up the
 * views by resource name, and onClick routes clicks to the code request, the sign-up request, the
 * user-agreement screen or closing. A successful code send starts a 60-second Scheduler countdown
 * on the code button, which onDestroy stops. A successful sign-up sets result code 10000 and
 * finishes.
 */
package com.cysavik.wansdk.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.Scheduler;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class SignUpByMobileActivity extends Activity implements View.OnClickListener {
    EditText mobileEditText;
    EditText verificationCodeEditText;
    EditText passwordEditText;
    Button verificationCodeButton;
    TextView userTermsTextView;
    Button signUpButton;
    ImageButton backButton;

    private Scheduler scheduler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view are found by string name, so these names must exist in the
        // bundled layout; each clickable view gets this activity as its listener immediately after
        // lookup.
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_sign_up_by_mobile"));
        mobileEditText = ResourceUtils.findView(this, "mobileEditText");
        verificationCodeEditText = ResourceUtils.findView(this, "verificationCodeEditText");
        passwordEditText = ResourceUtils.findView(this, "passwordEditText");
        verificationCodeButton = ResourceUtils.findView(this, "verificationCodeButton");
        verificationCodeButton.setOnClickListener(this);
        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);
        signUpButton = ResourceUtils.findView(this, "signUpButton");
        signUpButton.setOnClickListener(this);
        userTermsTextView = ResourceUtils.findView(this, "userTermsTextView");
        userTermsTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by comparing ids with the four fields, which onCreate must already
        // have filled; a click on any other view is ignored.
        int id = v.getId();
        if (id == backButton.getId()) {
            finish();
        } else if (id == verificationCodeButton.getId()) {
            onVerificationCodeButtonClick(v);
        } else if (id == signUpButton.getId()) {
            onSignUpButtonClick(v);
        } else if (id == userTermsTextView.getId()) {
            onUserTermsTextViewClick(v);
        }
    }

    public void onSignUpButtonClick(View v) {
        String mobile = mobileEditText.getText().toString().trim();
        String verificationCode = verificationCodeEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        // Validation order decides which toast appears: mobile exactly 11 trimmed characters, code
        // exactly 4, password 6 to 14 inclusive (e.g. 5 or 15 characters fail, 6 or 14 pass). Only
        // input that passes all three reaches the server.
        if (mobile.length() != 11) {
            Toaster.show(this, "手机号输入有误");
            return;
        }
        if (verificationCode.length() != 4) {
            Toaster.show(this, "验证码输入有误");
            return;
        }
        if (password.length() < 6 || password.length() > 14) {
            Toaster.show(this, "密码为 6-14 位数字或字母，区分大小写");
            return;
        }
        // The loading dialog is hidden in both onError and onComplete, so every terminal path
        // clears it; the User passed to onNext is not used.
        LoadingDialog.show(this);
        UserManager.getInstance()
                .signUpByMobile(mobile, password, verificationCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(User value) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.hide();
                        Toaster.show(SignUpByMobileActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                        Toaster.show(SignUpByMobileActivity.this, "注册成功");
                        // The caller receives 10000 only after onComplete; an error leaves the
                        // result unset and the screen open.
                        setResult(10000);
                        finish();
                    }
                });
    }

    public void onVerificationCodeButtonClick(View v) {
        String mobile = mobileEditText.getText().toString().trim();
        // The same 11-character length rule as sign-up guards the code request, so an invalid
        // number never reaches the send_code endpoint.
        if (mobile.length() != 11) {
            Toaster.show(this, "手机号不正确");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        // The request is subscribed on the io scheduler and observed on the main thread so the
        // callbacks can update the button and show toasts.
        OneHttpClient.getInstance()
                .request(params, "sdk/auth/send_code")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NetData value) {
                        // Only a reply whose isSuccess() is true starts the countdown; a failed
                        // reply shows the server's message and leaves the button enabled for
                        // another try.
                        if (value.isSuccess()) {
                            verificationCodeCountdown();
                            Toaster.show(SignUpByMobileActivity.this, "验证码已发送");
                        } else {
                            Toaster.show(SignUpByMobileActivity.this, value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.show(SignUpByMobileActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void onUserTermsTextViewClick(View v) {
        // Opens the agreement screen on top of this one without finishing it, so back returns to
        // the filled-in form.
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    private void verificationCodeCountdown() {
        // The Scheduler is created on the first successful send and reused afterwards.
        if (scheduler == null) {
            scheduler = new Scheduler();
        }
        // A 60-second countdown: onStart disables the button, onUpdate writes the remaining
        // seconds i into its label, and onFinish restores the label and enables it again.
        scheduler.start(60, new Scheduler.OnScheduleListener() {
            @Override
            public void onStart() {
                verificationCodeButton.setText("60秒后重试");
                verificationCodeButton.setEnabled(false);
            }

            @Override
            public void onUpdate(int i) {
                verificationCodeButton.setText(String.format("%d秒后重试", i));
            }

            @Override
            public void onFinish() {
                verificationCodeButton.setText("获取验证码");
                verificationCodeButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where no code was sent; stop runs before super.onDestroy
        // so the countdown is ended while its button still belongs to this activity.
        if (scheduler != null) {
            scheduler.stop();
        }
        super.onDestroy();
    }
}
