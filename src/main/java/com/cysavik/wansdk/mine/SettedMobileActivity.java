/*
 * Shows the user's already bound mobile number in masked form and lets them start rebinding it.
 * Reset opens the old-number check with request code 10000. When that screen comes back with
 * result 10000, this one passes the same result up and closes, so the whole chain unwinds to its
 * caller.
 */
package com.cysavik.wansdk.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.wansdk.user.User;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.StringUtils;

public class SettedMobileActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;

    TextView mobileTextView;
    Button resetButton;

    View tipView;
    ImageButton closeTipViewButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_setted_mobile"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);

        resetButton = ResourceUtils.findView(this, "resetButton");
        resetButton.setOnClickListener(this);

        mobileTextView = ResourceUtils.findView(this, "mobileTextView");

        closeTipViewButton = ResourceUtils.findView(this, "closeTipViewButton");
        closeTipViewButton.setOnClickListener(this);

        tipView = ResourceUtils.findView(this, "tipView");

        // The cached user is read once at creation, so a number changed while this screen is open
        // is not shown until the screen is created again.
        User user = UserManager.getInstance().getUser();
        mobileTextView.setText("已绑定手机号：" + StringUtils.asteriskMobile(user.getMobile()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backButton.getId()) {
            finish();
        } else if (id == resetButton.getId()) {
            onResetButtonClicked(view);
        } else if (id == closeTipViewButton.getId()) {
            tipView.setVisibility(View.GONE);
        }
    }

    private void onResetButtonClicked(View view) {
        Intent intent = new Intent(this, VerifyOldMobileActivity.class);
        startActivityForResult(intent, 10000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 10000. A plain back press from the next screen normally returns
        // RESULT_CANCELED, which leaves this screen open.
        if (requestCode == 10000 && resultCode == 10000) {
            setResult(10000);
            finish();
        }
    }
}
