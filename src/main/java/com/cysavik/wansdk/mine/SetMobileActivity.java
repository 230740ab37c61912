/*
 * Binds a mobile number to the signed-in user through a two-step form. The user first requests a
 * verification code for an 11-character number, then submits that number with a 4-character code.
 * Both requests run on the RxJava io scheduler and deliver their results on the main thread, where
 * the toasts, the loading dialog and the buttons are updated. A successful send starts a countdown
 * that locks the code button. A successful bind writes the number into the cached user, sets
 * result code 10000 for the caller and closes the screen.
 */
package com.cysavik.wansdk.mine;

import android.app.Activity;
import android.os.Bundle;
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

public class SetMobileActivity extends Activity implements View.OnClickListener {

    EditText mobileEditText;
    EditText verificationCodeEditText;
    Button verificationCodeButton;
    Button submitButton;
    ImageButton backButton;

    /**
     * Created on the first successful code send and reused for later sends; it stays null if no
     * code was ever sent, which onDestroy checks for.
     */
    private Scheduler scheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_set_mobile"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);

        verificationCodeButton = ResourceUtils.findView(this, "verificationCodeButton");
        verificationCodeButton.setOnClickListener(this);

        submitButton = ResourceUtils.findView(this, "submitButton");
        submitButton.setOnClickListener(this);

        mobileEditText = ResourceUtils.findView(this, "mobileEditText");
        verificationCodeEditText = ResourceUtils.findView(this, "verificationCodeEditText");
    }

    @Override
    public void onClick(View view) {
        // Dispatches by comparing ids with the three views wired in onCreate; a click from any
        // other view falls through and does nothing.
        int id = view.getId();
        if (id == backButton.getId()) {
            finish();
        } else if (id == verificationCodeButton.getId()) {
            onVerificationCodeButtonClick(view);
        } else if (id == submitButton.getId()) {
            onSubmitButtonClicked(view);
        }
    }

    private void onSubmitButtonClicked(View view) {
        // trim only strips the ends, so an inner space still counts: "138 0000 0000" is 13
        // characters and fails the length check. Both values are final because the observer reads
        // mobile after the request finishes.
        final String mobile = mobileEditText.getText().toString().trim();
        final String verificationCode = verificationCodeEditText.getText().toString().trim();
        if (mobile.length() == 0) {
            Toaster.show(this, "手机号不能为空");
        } else if (mobile.length() != 11) {
            Toaster.show(this, "手机号不正确");
        } else if (verificationCode.length() != 4) {
            Toaster.show(this, "验证码输入不正确");
        } else {
            // The dialog stays up until onError or onComplete hides it.
            LoadingDialog.show(this);
            UserManager.getInstance().bindMobile(mobile, verificationCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<NetData>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(NetData netData) {
                            // Any emitted item counts as a successful bind. The cached user gets
                            // the new number, so screens that read the cached user, such as the
                            // bound-number screen, see it. Result code 10000 tells the launching
                            // activity that the binding changed.
                            Toaster.show(SetMobileActivity.this, "绑定手机号成功");
                            User user = UserManager.getInstance().getUser();
                            user.setMobile(mobile);
                            setResult(10000);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.hide();
                            Toaster.show(SetMobileActivity.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.hide();
                        }
                    });
        }

    }

    private void onVerificationCodeButtonClick(View view) {
        String mobile = mobileEditText.getText().toString().trim();
        if (mobile.length() == 0) {
            Toaster.show(this, "手机号不能为空");
        } else if (mobile.length() != 11) {
            Toaster.show(this, "手机号不正确");
        } else {
            // The capacity of 5 only presizes the map; a single mobile entry is sent.
            HashMap<String, Object> map = new HashMap<>(5);
            map.put("mobile", mobile);

            OneHttpClient.getInstance()
                    .request(map, "sdk/auth/send_code")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<NetData>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(NetData netData) {
                            // The send endpoint reports failure in the payload rather than as an
                            // error. The countdown starts only when isSuccess is true; otherwise
                            // the server message is shown and the button stays usable.
                            if (netData.isSuccess()) {
                                verificationCodeCountdown();
                                Toaster.show(SetMobileActivity.this, "验证码已发送");
                            } else {
                                Toaster.show(SetMobileActivity.this, netData.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toaster.show(SetMobileActivity.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Reuses one scheduler across sends. onStart disables the button so no second code can be
     * requested until onFinish re-enables it and restores its label; onUpdate writes the value it
     * is given into the label.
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
            public void onUpdate(int time) {
                verificationCodeButton.setText(String.format("%d秒后重试", time));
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
        // Stopping the countdown here keeps its listener from touching the buttons of a destroyed
        // activity.
        if (scheduler != null) {
            scheduler.stop();
        }
        super.onDestroy();
    }
}
