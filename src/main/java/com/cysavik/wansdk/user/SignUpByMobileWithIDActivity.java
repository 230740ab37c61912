/*
 * Registers a new account by mobile number together with a real name and an ID number. A first
 * request sends a verification code, and the sign-up then passes all five fields to
 * UserManager.signUpByMobile. onCreate looks up the views by resource name, and onClick routes
 * clicks to the code request, the sign-up, the user-agreement screen or closing. A successful code
 * send starts a 60-second Scheduler countdown that onDestroy stops. A successful sign-up sets
 * result code 10000 and finishes the activity.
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
import com.cysavik.wansdk.utils.IDCard;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.Scheduler;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class SignUpByMobileWithIDActivity extends Activity implements View.OnClickListener {
    EditText mobileEditText;
    EditText verificationCodeEditText;
    EditText passwordEditText;
    EditText realNameEditText;
    EditText idNumberEditText;
    Button verificationCodeButton;
    TextView userTermsTextView;
    Button signUpButton;
    ImageButton backButton;

    private Scheduler scheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and all views, including the name and ID fields, are found by string name, so
        // these names must match the layout resources; listeners are set right after each lookup.
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_sign_up_by_mobile_with_id"));
        mobileEditText = ResourceUtils.findView(this, "mobileEditText");
        verificationCodeEditText = ResourceUtils.findView(this, "verificationCodeEditText");
        passwordEditText = ResourceUtils.findView(this, "passwordEditText");
        realNameEditText = ResourceUtils.findView(this, "realNameEditText");
        idNumberEditText = ResourceUtils.findView(this, "idNumberEditText");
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
        // Routing compares the clicked view's id against the four clickable fields assigned in
        // onCreate; any other id is ignored.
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
        String realName = realNameEditText.getText().toString().trim();
        String idNumber = idNumberEditText.getText().toString().trim();
        // The checks stop at the first failure, so each toast names one problem. The mobile number
        // must be exactly 11 trimmed characters, the code exactly 4, and the password 6 to 14
        // inclusive; for example 5 characters fail and 14 pass.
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
        // After trimming, a name of only spaces has length 0 and is rejected here.
        if (realName.length() == 0) {
            Toaster.show(this, "请输入真实姓名");
            return;
        }
        // The empty check comes before IDCard.IDCardValidate, so a blank field gets its own prompt
        // instead of the generic invalid-ID toast.
        if (idNumber.length() == 0) {
            Toaster.show(this, "请输入身份证号");
            return;
        }
        // Only a number accepted by IDCard.IDCardValidate reaches the server; a rejected one shows
        // a toast and nothing is sent.
        if (!IDCard.IDCardValidate(idNumber)) {
            Toaster.show(this, "身份证无效");
            return;
        }
        LoadingDialog.show(this);
        // This five-argument overload carries the real name and ID number. It runs on the io
        // scheduler and reports on the main thread, where the dialog is hidden on both error and
        // completion.
        UserManager.getInstance()
                .signUpByMobile(mobile, password, verificationCode, realName, idNumber)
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
                        Toaster.show(SignUpByMobileWithIDActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                        Toaster.show(SignUpByMobileWithIDActivity.this, "注册成功");
                        // 10000 reaches the launching activity only on completion; on error the
                        // screen stays open with the message shown.
                        setResult(10000);
                        finish();
                    }
                });
    }

    public void onVerificationCodeButtonClick(View v) {
        String mobile = mobileEditText.getText().toString().trim();
        // The code request uses the same 11-character length rule as sign-up, so a wrong-length
        // number never reaches send_code.
        if (mobile.length() != 11) {
            Toaster.show(this, "手机号不正确");
            return;
        }
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("mobile", mobile);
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
                        // Only isSuccess() starts the countdown; a failed reply shows the server's
                        // message and keeps the button enabled.
                        if (value.isSuccess()) {
                            verificationCodeCountdown();
                            Toaster.show(SignUpByMobileWithIDActivity.this, "验证码已发送");
                        } else {
                            Toaster.show(SignUpByMobileWithIDActivity.this, value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.show(SignUpByMobileWithIDActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void onUserTermsTextViewClick(View v) {
        // Opens the agreement screen without finishing this one, so the typed fields are still
        // there on return.
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    private void verificationCodeCountdown() {
        // One Scheduler is created lazily on the first successful send and reused afterwards.
        if (scheduler == null) {
            scheduler = new Scheduler();
        }
        // Counts down from 60: the button is disabled on start, its label shows the remaining
        // seconds i on each update, and it is re-enabled with the original label on finish.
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
        // scheduler is null if no code was ever sent; stop runs before super.onDestroy, while the
        // countdown's button still belongs to a live activity.
        if (scheduler != null) {
            scheduler.stop();
        }
        super.onDestroy();
    }
}
