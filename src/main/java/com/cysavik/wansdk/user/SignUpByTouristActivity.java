/*
 * Binds a tourist session to a mobile number and password. The user first requests a verification
 * code: the trimmed mobile number is posted to the sdk/auth/send_code endpoint, and a successful
 * reply locks the code button for a 60-step countdown run by a lazily created Scheduler. Sign-up
 * validates the three fields locally, then calls UserManager.signUpByTourist on the io scheduler
 * and handles the result on the main thread. On completion the stored tourist id, tourist count
 * and sub-account id are cleared in UserProfile, result code 10000 is set and the screen closes,
 * while onDestroy stops any countdown still running.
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
import com.cysavik.wansdk.storage.UserProfile;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.Scheduler;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class SignUpByTouristActivity extends Activity implements View.OnClickListener {

    EditText mobileEditText;
    EditText verificationCodeEditText;
    EditText passwordEditText;
    Button verificationCodeButton;
    ImageButton backButton;
    Button signUpButton;
    TextView userTermsTextView;

    /**
     * Stays null until a code has been sent successfully; verificationCodeCountdown creates it
     * once and reuses it, and onDestroy stops it, which is why onDestroy checks for null.
     */
    private Scheduler scheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_sign_up_by_tourist"));

        // Views are found by resource name through ResourceUtils, and each clickable one sends its
        // clicks to this activity's onClick.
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
        int id = v.getId();

        // Dispatch compares the clicked view's id with each field's id; a click from any other
        // view matches nothing and is ignored.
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

    public void onSignUpButtonClick(View view) {
        String mobile = mobileEditText.getText().toString().trim();
        String verificationCode = verificationCodeEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        // Checks run in order and stop at the first failure, so only one toast appears: a
        // 10-character mobile is rejected before the code or password is looked at. Lengths are of
        // trimmed text, so surrounding spaces do not count.
        if (mobile.length() != 11) {
            Toaster.show(this, "手机号输入有误");
        } else if (verificationCode.length() != 4) {
            Toaster.show(this, "验证码输入有误");
        } else if (password.length() < 6 || password.length() > 14) {
            Toaster.show(this, "密码要求6-14位字母或数字，注意区分大小写");
        } else {
            // The dialog stays up until onError or onComplete hides it; onNext does nothing, so
            // success is acted on only at completion.
            LoadingDialog.show(this);
            UserManager.getInstance().signUpByTourist(mobile, password, verificationCode)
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
                            Toaster.show(SignUpByTouristActivity.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.hide();
                            // Runs only on completion, so a failed request leaves the tourist id,
                            // tourist count and sub-account id as they were; save persists the
                            // reset profile.
                            UserProfile.getInstance().setTouristId(null).setTouristCount(0).setSubAccountId(null).save();
                            Toaster.show(SignUpByTouristActivity.this, "绑定成功");
                            // The caller receives result code 10000 only on success; pressing back
                            // or an error leaves the default result.
                            setResult(10000);
                            finish();
                        }
                    });
        }
    }

    public void onVerificationCodeButtonClick(View view) {
        String mobile = mobileEditText.getText().toString().trim();

        // Uses the same 11-character mobile check as sign-up, but shows no loading dialog while
        // the request runs.
        if (mobile.length() != 11) {
            Toaster.show(this, "手机号不正确");
        } else {
            HashMap<String, Object> params = new HashMap<>();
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
                            // A reply that arrives but is not successful shows the server's
                            // message and leaves the button enabled; only a successful reply
                            // starts the countdown.
                            if (netData.isSuccess()) {
                                verificationCodeCountdown();
                                Toaster.show(SignUpByTouristActivity.this, "验证码已发送");
                            } else {
                                Toaster.show(SignUpByTouristActivity.this, netData.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toaster.show(SignUpByTouristActivity.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    public void onUserTermsTextViewClick(View view) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    /**
     * Each successful send restarts the shared scheduler for 60 with a new listener.
     */
    private void verificationCodeCountdown() {
        if (scheduler == null) {
            scheduler = new Scheduler();
        }

        scheduler.start(60, new Scheduler.OnScheduleListener() {
            @Override
            public void onStart() {
                // Disabling the button for the run prevents another code request; onFinish
                // restores the label and enables it again.
                verificationCodeButton.setText("60秒后重试");
                verificationCodeButton.setEnabled(false);
            }

            @Override
            public void onUpdate(int dt) {
                // The dt value supplied by the scheduler is formatted into the label, so 42 gives
                // a label that starts with 42.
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
        // Ends a countdown still in progress when the activity is destroyed; null means no code
        // was ever sent.
        if (scheduler != null) {
            scheduler.stop();
        }
        super.onDestroy();
    }
}
