/*
 * Changes the signed-in user's password. The form checks the old and new entries locally, then
 * calls the user manager's modifyPassword off the main thread and handles the reply on it. A
 * success toast is followed by closing the screen. Any error leaves the screen open, hides the
 * dialog and shows the error message.
 */
package com.cysavik.wansdk.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cysavik.wansdk.user.User;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SetPasswordActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;
    EditText oldPasswordEditText;
    EditText newPasswordEditText;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_set_password"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);

        submitButton = ResourceUtils.findView(this, "submitButton");
        submitButton.setOnClickListener(this);

        oldPasswordEditText = ResourceUtils.findView(this, "oldPasswordEditText");
        newPasswordEditText = ResourceUtils.findView(this, "newPasswordEditText");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backButton.getId()) {
            finish();
        } else if (id == submitButton.getId()) {
            onSubmitButtonClicked(view);
        }
    }

    private void onSubmitButtonClicked(View view) {
        String oldPassword = oldPasswordEditText.getText().toString().trim();
        String newPassword = newPasswordEditText.getText().toString().trim();
        // The checks run in order and stop at the first failure. The old password only has to be
        // non-empty. The new one must be 6 to 14 characters inclusive after trimming, so "abc12"
        // (5) and a 15-character entry are rejected while entries of 6 or 14 pass. Only the length
        // is checked here, not which characters are used.
        if (oldPassword.length() == 0) {
            Toaster.show(this, "请输入原密码");
        } else if (newPassword.length() == 0) {
            Toaster.show(this, "请输入新密码");
        } else if (newPassword.length() < 6 || newPassword.length() > 14) {
            Toaster.show(this, "密码要求6-14位字母或数字，注意区分大小写");
        } else {
            // Hidden by onError or onComplete. onNext only shows a toast and finishes, so the
            // returned User is not used here.
            LoadingDialog.show(this);
            UserManager.getInstance().modifyPassword(oldPassword, newPassword)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<User>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(User user) {
                            Toaster.show(SetPasswordActivity.this, "修改密码成功");
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.hide();
                            Toaster.show(SetPasswordActivity.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.hide();
                        }
                    });
        }
    }
}
