/*
 * Shows the current user's display name and password, read from UserManager when the screen is
 * created, with a back button that closes it.
 */
package com.cysavik.wansdk.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.wansdk.utils.ResourceUtils;

public class SignUpInfoActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "activity_sign_up_info"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);

        TextView usernameTextView = ResourceUtils.findView(this, "usernameTextView");
        TextView passwordTextView = ResourceUtils.findView(this, "passwordTextView");

        // getUser is called on each line; if it returned null, getDisplayName would throw
        // NullPointerException, so a user must be set before this activity starts.
        usernameTextView.setText("账号：" + UserManager.getInstance().getUser().getDisplayName());
        passwordTextView.setText("密码：" + UserManager.getInstance().getUser().getPassword());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == backButton.getId()) {
            finish();
        }
    }
}
