/*
 * Confirms that the user still controls the currently bound mobile number before allowing a new
 * one. The number comes from the cached user at creation and is never typed in. A code is sent to
 * it through send_code, then the 4-character code and the number are posted to check_code. When
 * that request completes without error, ResetMobileActivity opens with request code 10000; if it
 * returns 10000, this screen forwards the result and closes. A lazily created countdown locks the
 * send button between requests.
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
import android.widget.TextView;

import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.user.User;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.Scheduler;
import com.cysavik.wansdk.utils.StringUtils;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class VerifyOldMobileActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;
    TextView mobileTextView;
    EditText verificationCodeEditText;
    Button verificationCodeButton;
    Button submitButton;

    /**
     * Set once in onCreate and used for both requests, so sending and checking always target the
     * number that was bound when the screen opened.
     */
    private String currentMobile;

    private Scheduler scheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_verify_old_mobile"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);

        submitButton = ResourceUtils.findView(this, "submitButton");
        submitButton.setOnClickListener(this);

        mobileTextView = ResourceUtils.findView(this, "mobileTextView");

        verificationCodeButton = ResourceUtils.findView(this, "verificationCodeButton");
        verificationCodeButton.setOnClickListener(this);

        verificationCodeEditText = ResourceUtils.findView(this, "verificationCodeEditText");

        User user = UserManager.getInstance().getUser();
        currentMobile = user.getMobile();
        mobileTextView.setText("已绑定手机号：" + StringUtils.asteriskMobile(currentMobile));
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
        // Forwards a successful rebind from ResetMobileActivity to SettedMobileActivity, which
        // waits for the same 10000 pair, so both screens close together.
        if (requestCode == 10000 && resultCode == 10000) {
            setResult(10000);
            finish();
        }
    }

    private void onSubmitButtonClicked(View view) {

        String smsCode = verificationCodeEditText.getText().toString().trim();
        // The isEmpty test is also covered by the length test, since an empty string has length 0.
        // Entries such as "12345" or "123" are rejected before any request is made.
        if (TextUtils.isEmpty(smsCode) || smsCode.length() != 4) {
            Toaster.show(this, "请输入 4 位验证码");
            return;
        }

        LoadingDialog.show(this);
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("code", smsCode);
        params.put("mobile", currentMobile);

        OneHttpClient.getInstance()
                .request(params, "sdk/auth/check_code")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // The payload is ignored; the check counts as passed when the stream
                    // completes. A stream that ends in onError never reaches the navigation in
                    // onComplete.
                    @Override
                    public void onNext(NetData netData) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LoadingDialog.hide();
                        Toaster.show(VerifyOldMobileActivity.this, throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // The dialog is hidden on both terminal paths, here and in onError.
                        LoadingDialog.hide();

                        Intent intent = new Intent(VerifyOldMobileActivity.this, ResetMobileActivity.class);
                        startActivityForResult(intent, 10000);
                    }
                });
    }

    private void onVerificationCodeButtonClick(View view) {
        // No length check runs here, because the number comes from the cached user rather than
        // from input.
        HashMap<String, Object> map = new HashMap<>(5);
        map.put("mobile", currentMobile);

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
                        // A refused send arrives as a normal item with isSuccess false. Only a
                        // true flag starts the countdown, so the button stays enabled for a retry
                        // after the server refuses.
                        if (netData.isSuccess()) {
                            verificationCodeCountdown();
                            Toaster.show(VerifyOldMobileActivity.this, "验证码已发送");
                        } else {
                            Toaster.show(VerifyOldMobileActivity.this, netData.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.show(VerifyOldMobileActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reuses one scheduler. The button is disabled in onStart and re-enabled with its original
     * label in onFinish, so only one code can be requested per countdown.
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
        // Stops the countdown so its listener no longer writes to this activity's button after
        // destruction.
        if (scheduler != null) {
            scheduler.stop();
        }
        super.onDestroy();
    }
}
