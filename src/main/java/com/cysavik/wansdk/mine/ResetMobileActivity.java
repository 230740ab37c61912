/*
 * Changes the mobile number bound to the current user. The user first requests an SMS code for the
 * new number, which starts a 60-second countdown on the code button, then submits the number and
 * code to UserManager.rebindMobile. On success the cached User gets the new number and the
 * activity returns result 10000 to its caller. The number already bound is read once in onCreate
 * so that submitting it again can be rejected before any request is sent.
 */
package com.cysavik.wansdk.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.user.User;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.Scheduler;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class ResetMobileActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;
    EditText mobileEditText;
    EditText verificationCodeEditText;
    Button verificationCodeButton;
    Button submitButton;
    /**
     * Created on the first successful code request and reused for later countdowns; stopped in
     * onDestroy.
     */
    private Scheduler scheduler;

    /**
     * Mobile bound when the screen opened, compared against the input on submit.
     */
    private String currentMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_reset_mobile"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);
        submitButton = ResourceUtils.findView(this, "submitButton");
        submitButton.setOnClickListener(this);
        verificationCodeButton = ResourceUtils.findView(this, "verificationCodeButton");
        verificationCodeButton.setOnClickListener(this);

        verificationCodeEditText = ResourceUtils.findView(this, "verificationCodeEditText");
        mobileEditText = ResourceUtils.findView(this, "mobileEditText");
        User user=UserManager.getInstance().getUser();
        currentMobile=user.getMobile();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backButton.getId()) {
            finish();
        } else if (id == submitButton.getId()) {
            onSubmitButtonClicked(view);
        } else if (id == verificationCodeButton.getId()) {
            onVerificationCodeButtonClick(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child opened with request code 10000 that reports 10000 also closes this screen.
        if(requestCode==10000&&resultCode==10000){
            finish();
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty number, a length other than 11, the
     * same number as the current one, then a code that is empty or not exactly 4 characters. The
     * request is sent only when all of them pass.
     */
    private void onSubmitButtonClicked(View view) {

        final String mobile = mobileEditText.getText().toString().trim();
        String smsCode = verificationCodeEditText.getText().toString().trim();

        if (TextUtils.isEmpty(mobile)) {
            Toaster.show(this, "请输入手机号");
        } else if (mobile.length() != 11) {
            Toaster.show(this, "手机号输入有误");
        }  else if (mobile.equals(currentMobile)) {
            Toaster.show(this, "新手机号与原手机号相同");
        } else if (TextUtils.isEmpty(smsCode) || smsCode.length() != 4) {
            Toaster.show(this, "请输入 4 位验证码");
        } else {
            // The loading dialog is hidden in onError or onComplete.
            LoadingDialog.show(this);

            UserManager.getInstance().rebindMobile(mobile, smsCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<NetData>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(NetData netData) {
                            Toaster.show(ResetMobileActivity.this, "绑定手机号成功");
                            User user=UserManager.getInstance().getUser();
                            // Updating the cached user lets other screens see the new number
                            // without reloading, such as the account page when it picks between
                            // its mobile screens.
                            user.setMobile(mobile);
                            // Result 10000 tells the caller that the rebind succeeded.
                            setResult(10000);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.hide();
                            Toaster.show(ResetMobileActivity.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.hide();
                        }
                    });
        }
    }

    /**
     * Checks only that the number is non-empty and 11 characters long; unlike submit, it does not
     * compare it with the current number.
     */
    private void onVerificationCodeButtonClick(View view) {
        String mobile = mobileEditText.getText().toString().trim();
        if (mobile.length() == 0) {
            Toaster.show(this, "手机号不能为空");
        } else if (mobile.length() != 11) {
            Toaster.show(this, "手机号不正确");
        } else {
            HashMap<String, Object> params = new HashMap<>(5);
            params.put("mobile", mobile);

            OneHttpClient.getInstance().request(params, "sdk/auth/send_code")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<NetData>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(NetData netData) {
                            // The countdown starts only when the server reports success, so a
                            // failed send leaves the button enabled for another try.
                            if (netData.isSuccess()) {
                                ResetMobileActivity.this.verificationCodeCountdown();
                                Toaster.show(ResetMobileActivity.this, "验证码已发送");
                            } else {
                                Toaster.show(ResetMobileActivity.this, netData.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toaster.show(ResetMobileActivity.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Disables the code button and counts down from 60 seconds, writing the seconds left into its
     * text, then re-enables it with its original label.
     */
    private void verificationCodeCountdown() {
        if (scheduler == null) {
            scheduler = new Scheduler();
        }
        scheduler.start(60, new Scheduler.OnScheduleListener() {
            @Override
            public void onStart() {
                verificationCodeButton.setText("60秒后重试");
                verificationCodeButton.setEnabled(false);
            }

            @Override
            public void onUpdate(int dt) {
                verificationCodeButton.setText(String.format("%d秒后重试", dt));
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
        // The scheduler is null if no code was ever sent successfully; otherwise the countdown is
        // stopped before the activity is destroyed.
        if (scheduler != null) {
            scheduler.stop();
        }
        super.onDestroy();
    }
}
