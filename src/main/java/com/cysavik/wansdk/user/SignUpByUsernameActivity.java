/*
 * Registers a new account from a username and password. The sign-up button checks the trimmed
 * username length (6 to 11) and password length (6 to 14), then calls UserManager.signUpByUsername
 * on the io scheduler and handles the outcome on the main thread. A loading dialog covers the
 * request: an error hides it and shows the error's message, and completion hides it, shows a
 * success toast, sets result code 10000 and closes the screen. The terms link opens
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

import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SignUpByUsernameActivity extends Activity implements View.OnClickListener {

    EditText usernameEditText;
    EditText passwordEditText;
    ImageButton backButton;
    Button signUpButton;
    TextView userTermsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_sign_up_by_username"));

        usernameEditText = ResourceUtils.findView(this, "usernameEditText");
        passwordEditText = ResourceUtils.findView(this, "passwordEditText");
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

        // Clicks are matched by view id; anything not listed here is ignored.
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

        // Bounds are inclusive and measured after trimming: a 5-character username fails, while 6
        // or 11 characters pass. The password is checked only once the username passes, so at most
        // one toast shows.
        if (username.length() < 6 || username.length() > 11) {
            Toaster.show(this, "账号为 6-11 位数字或字母，区分大小写");
        } else if (password.length() < 6 || password.length() > 14) {
            Toaster.show(this, "密码为 6-14 位数字或字母，区分大小写");
        } else {
            // The dialog stays up until onError or onComplete hides it; onNext is empty, so the
            // User value is not used here.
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
                            Toaster.show(SignUpByUsernameActivity.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.hide();
                            Toaster.show(SignUpByUsernameActivity.this, "注册成功");
                            // Result code 10000 reaches the caller only on success; back leaves
                            // the default result.
                            setResult(10000);
                            finish();
                        }
                    });
        }

    }

    /**
     * Opens the agreement screen on top of this one, so returning from it keeps the entered
     * fields.
     */
    public void onUserTermsTextViewClick(View view) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }
}
