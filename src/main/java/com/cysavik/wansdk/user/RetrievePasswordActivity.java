/*
 * Lets a user reset a forgotten password by phone: one request sends a verification code to the
 * typed mobile number, and a second submits number, code and new password through UserManager.
 * onCreate looks up the views by resource name, and onClick routes each click to one of the two
 * request handlers or closes the screen. A successful code send starts a Scheduler countdown that
 * locks the code button for 60 seconds, and onDestroy stops it. A successful reset returns result
 * code 10000 to the caller and closes the activity.
 */
package com.cysavik.wansdk.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.wansdk.network.CustomerServiceContact;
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

public class RetrievePasswordActivity extends Activity implements View.OnClickListener {
    EditText mobileEditText;
    EditText verificationCodeEditText;
    EditText passwordEditText;
    Button verificationCodeButton;
    Button submitButton;
    TextView qqTextView;
    ImageButton backButton;

    private Scheduler scheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and views are resolved by string name through ResourceUtils, so these names
        // must match the layout's resource names; each listener is attached right after its
        // lookup.
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_retrieve_password"));
        mobileEditText = ResourceUtils.findView(this, "mobileEditText");
        verificationCodeEditText = ResourceUtils.findView(this, "verificationCodeEditText");
        passwordEditText = ResourceUtils.findView(this, "passwordEditText");
        verificationCodeButton = ResourceUtils.findView(this, "verificationCodeButton");
        verificationCodeButton.setOnClickListener(this);
        submitButton = ResourceUtils.findView(this, "submitButton");
        submitButton.setOnClickListener(this);
        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);
        qqTextView = ResourceUtils.findView(this, "qqTextView");

        // The contact comes from the UserProfile singleton; the QQ title and number are both
        // picked with the same getLogin() key and joined into a two-line hint.
        CustomerServiceContact customerService = UserProfile.getInstance().getCustomerService();
        String qqTitle = customerService.getQQTitle(customerService.getLogin());
        String qq = customerService.getQQ(customerService.getLogin());
        qqTextView.setText(String.format("未绑定手机的用户请联系\n%s%s，来找回密码。", qqTitle, qq));
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares the clicked view's id with each field's id, so it relies on onCreate
        // having assigned all three; an unmatched view does nothing.
        int id = v.getId();
        if (id == backButton.getId()) {
            finish();
        } else if (id == verificationCodeButton.getId()) {
            onVerificationCodeButtonClick(v);
        } else if (id == submitButton.getId()) {
            onSubmitButtonClick(v);
        }
    }

    public void onVerificationCodeButtonClick(View v) {
        String mobile = mobileEditText.getText().toString().trim();
        // Only the trimmed length is checked: 11 characters pass, while 10 or 12 are rejected with
        // a toast and no request is sent; digits are not checked here.
        if (mobile.length() != 11) {
            Toaster.show(this, "手机号不正确");
            return;
        }
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("mobile", mobile);
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // which lets the callbacks touch the button and show toasts.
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
                        // A reply can arrive without a transport error yet still report failure;
                        // only isSuccess() starts the countdown, and otherwise the server's
                        // message is shown and the button stays usable.
                        if (value.isSuccess()) {
                            verificationCodeCountdown();
                            Toaster.show(RetrievePasswordActivity.this, "验证码已发送");
                        } else {
                            Toaster.show(RetrievePasswordActivity.this, value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.show(RetrievePasswordActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void onSubmitButtonClick(View v) {
        String mobile = mobileEditText.getText().toString().trim();
        String verificationCode = verificationCodeEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        // The checks stop at the first failure, so only one toast appears. The mobile number must
        // be exactly 11 characters and the code exactly 4. The password must be 6 to 14 inclusive:
        // 5 or 15 characters are rejected, while 6 and 14 pass.
        if (mobile.length() != 11) {
            Toaster.show(this, "手机号不正确");
            return;
        }
        if (verificationCode.length() != 4) {
            Toaster.show(this, "验证码输入不正确");
            return;
        }
        if (password.length() < 6 || password.length() > 14) {
            Toaster.show(this, "请输入6位以上密码");
            return;
        }
        // The dialog stays up until onError or onComplete hides it; onNext ignores the emitted
        // User, so success is handled only in onComplete.
        LoadingDialog.show(this);
        UserManager.getInstance()
                .retrievePassword(mobile, password, verificationCode)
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
                        Toaster.show(RetrievePasswordActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                        Toaster.show(RetrievePasswordActivity.this, "设置密码成功");
                        setResult(10000);
                        finish();
                    }
                });
    }

    private void verificationCodeCountdown() {
        // One Scheduler is created lazily and reused, so later successful sends call start on the
        // same instance.
        if (scheduler == null) {
            scheduler = new Scheduler();
        }
        // Counts down from 60: onStart disables the button, onUpdate shows the remaining seconds
        // i, and onFinish restores the label and re-enables it.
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
        // scheduler stays null if no code was ever sent successfully, hence the check; stop is
        // called before super.onDestroy while the button still belongs to a live activity.
        if (scheduler != null) {
            scheduler.stop();
        }
        super.onDestroy();
    }
}
