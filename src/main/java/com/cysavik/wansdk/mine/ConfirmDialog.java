/*
 * Shows a confirmation screen and reports the user's choice back to the caller as an activity
 * result before closing. The title, the message and an optional confirm-button label come from the
 * launching Intent. onCreate fills the views once, and onClick maps each button to its own result
 * code.
 */
package com.cysavik.wansdk.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysavik.wansdk.utils.ResourceUtils;

public class ConfirmDialog extends Activity implements View.OnClickListener {

    Button confirmButton;
    Button cancelButton;
    TextView titleTextView;
    TextView msgTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "wan_dialog_confirm"));

        confirmButton = ResourceUtils.findView(this, "confirmButton");
        confirmButton.setOnClickListener(this);
        cancelButton = ResourceUtils.findView(this, "cancelButton");
        cancelButton.setOnClickListener(this);
        titleTextView = ResourceUtils.findView(this, "titleTextView");
        msgTextView = ResourceUtils.findView(this, "msgTextView");

        Intent intent = getIntent();

        titleTextView.setText(intent.getStringExtra("title"));
        msgTextView.setText(intent.getStringExtra("msg"));

        // The "confirm" extra replaces the layout's button label only when it is non-null and
        // non-empty; otherwise the default text stays.
        String confirm = intent.getStringExtra("confirm");
        if (!TextUtils.isEmpty(confirm)) {
            confirmButton.setText(confirm);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Cancel returns 20000 and confirm returns 20001. Leaving by the back key sets no result,
        // so the caller gets the platform default RESULT_CANCELED.
        if (id == cancelButton.getId()) {
            setResult(20000);
            finish();
        } else if (id == confirmButton.getId()) {
            setResult(20001);
            finish();
        }
    }
}
