/*
 * Shows customer-service telephone and QQ contact texts, with a back button that closes the
 * screen. All four texts are filled once in onCreate from the same CustomerServiceContact, and
 * each getter receives that contact's getUserCenter() value.
 */
package com.cysavik.wansdk.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.wansdk.network.CustomerServiceContact;
import com.cysavik.wansdk.storage.UserProfile;
import com.cysavik.wansdk.utils.ResourceUtils;

public class ContactActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;
    TextView telTitleTextView;
    TextView telTextView;
    TextView qqTitleTextView;
    TextView qqTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_contact"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);
        telTitleTextView = ResourceUtils.findView(this, "telTitleTextView");
        telTextView = ResourceUtils.findView(this, "telTextView");
        qqTitleTextView = ResourceUtils.findView(this, "qqTitleTextView");
        qqTextView = ResourceUtils.findView(this, "qqTextView");

        // The contact is read from the UserProfile singleton only once, so later changes to it do
        // not reach this screen until it is reopened.
        CustomerServiceContact contact = UserProfile.getInstance().getCustomerService();
        telTitleTextView.setText(contact.getTelTitle(contact.getUserCenter()));
        telTextView.setText(contact.getTel(contact.getUserCenter()));
        qqTitleTextView.setText(contact.getQQTitle(contact.getUserCenter()));
        qqTextView.setText(contact.getQQ(contact.getUserCenter()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backButton.getId()) {
            finish();
        }
    }
}
