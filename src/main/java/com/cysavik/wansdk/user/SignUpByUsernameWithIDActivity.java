/*
 * Registers an account with username, password, real name, ID number and mobile number. Sign-up
 * runs a chain of local checks in a fixed order and stops at the first failure with a toast. Only
 * when all pass does it show a loading dialog and call the five-argument
 * UserManager.signUpByUsername on the io scheduler, observing on the main thread. Completion sets
 * result code 10000 and closes the screen, errors show their message, and the terms link opens
 * UserAgreementActivity.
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

import com.cysavik.wansdk.utils.IDCard;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SignUpByUsernameWithIDActivity extends Activity implements View.OnClickListener {

    EditText usernameEditText;
    EditText passwordEditText;
    EditText realNameEditText;
    EditText idNumberEditText;
    EditText mobileEditText;
    ImageButton backButton;
    Button signUpButton;
    TextView userTermsTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_sign_up_by_username_with_id"));

        usernameEditText = ResourceUtils.findView(this, "usernameEditText");
        passwordEditText = ResourceUtils.findView(this, "passwordEditText");
        realNameEditText = ResourceUtils.findView(this, "realNameEditText");
        idNumberEditText = ResourceUtils.findView(this, "idNumberEditText");
        mobileEditText = ResourceUtils.findView(this, "mobileEditText");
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

        // Dispatch is by view id; clicks from views not listed here do nothing.
        if (id == backButton.getId()) {
            finish();
        } else if (id == signUpButton.getId()) {
            onSignUpButtonClick(v);
        } else if (id == userTermsTextView.getId()) {
            onUserTermsTextViewClick(v);
        }
    }

    public void onSignUpButtonClick(View view) {
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String realName = realNameEditText.getText().toString().trim();
        String idNumber = idNumberEditText.getText().toString().trim();
        String mobile = mobileEditText.getText().toString().trim();

        // Same inclusive bounds as plain username sign-up: 6 to 11 characters for the username and
        // 6 to 14 for the password, both measured after trimming.
        if (username.length() < 6 || username.length() > 11) {
            Toaster.show(this, "账号为 6-11 位数字或字母，区分大小写");
        } else if (password.length() < 6 || password.length() > 14) {
            Toaster.show(this, "密码为 6-14 位数字或字母，区分大小写");
        } else if (realName.length() == 0) {
            Toaster.show(this, "请输入真实姓名");
        } else if (idNumber.length() == 0) {
            Toaster.show(this, "请输入身份证号");
        } else if (!IDCard.IDCardValidate(idNumber)) {
            Toaster.show(this, "身份证无效");
        } else if (mobile.length() != 11) {
            Toaster.show(this, "手机号输入有误");
        } else {
            LoadingDialog.show(this);
            // All five trimmed values are sent; the dialog is hidden in onError or onComplete, and
            // onNext ignores the returned User.
            UserManager.getInstance().signUpByUsername(username, password, realName, idNumber, mobile)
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
                            Toaster.show(SignUpByUsernameWithIDActivity.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.hide();
                            Toaster.show(SignUpByUsernameWithIDActivity.this, "注册成功");
                            // Result code 10000 tells the caller registration succeeded; back
                            // leaves the default result.
                            setResult(10000);
                            finish();
                        }
                    });
        }

    }

    public void onUserTermsTextViewClick(View view) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }
}
