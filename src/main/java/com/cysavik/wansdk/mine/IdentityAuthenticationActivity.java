/*
 * Shows the current user's real-name verification status and, when the user is unverified, lets
 * them submit a name and an ID number. onCreate picks one of two layouts from the cached User:
 * input fields with a submit button, or read-only processed values. Submitting validates the input
 * locally, then calls UserManager.identityAuth on an IO thread while a loading dialog shows. On
 * success it writes the name, ID number and verified flag into the cached User before closing, so
 * the next opening shows the verified layout.
 */
package com.cysavik.wansdk.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.user.User;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.IDCard;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.StringUtils;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class IdentityAuthenticationActivity extends Activity implements View.OnClickListener {

    ImageButton backButton, closeTipViewButton;
    Button submitButton;
    EditText realNameEditText, idNumberEditText;
    TextView tipTextView, realNameTextView, idNumberTextView;
    View tipView;

    String realName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_identity_authentication"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);

        submitButton = ResourceUtils.findView(this, "submitButton");
        submitButton.setOnClickListener(this);

        realNameEditText = ResourceUtils.findView(this, "realNameEditText");
        idNumberEditText = ResourceUtils.findView(this, "idNumberEditText");

        tipTextView = ResourceUtils.findView(this, "tipTextView");
        realNameTextView = ResourceUtils.findView(this, "realNameTextView");
        idNumberTextView = ResourceUtils.findView(this, "idNumberTextView");

        closeTipViewButton = ResourceUtils.findView(this, "closeTipViewButton");
        closeTipViewButton.setOnClickListener(this);
        tipView = ResourceUtils.findView(this, "tipView");

        User user = UserManager.getInstance().getUser();
        // A flag of 0 means not yet verified. Any other value shows the verified layout, which
        // hides the inputs and the submit button, so no second submission can be made from here.
        if (user.getIdentityAuthentication() == 0) {
            tipTextView.setText("您还未实名认证");
            realNameTextView.setVisibility(View.GONE);
            idNumberTextView.setVisibility(View.GONE);
            realNameEditText.setVisibility(View.VISIBLE);
            idNumberEditText.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        } else {
            tipTextView.setText("您已实名认证");
            // The stored name and ID number go through StringUtils helpers before display; the raw
            // values are not set on these views.
            realNameTextView.setText(StringUtils.asteriskName(user.getRealName()));
            idNumberTextView.setText(StringUtils.asteriskIDNumber(user.getIdNumber()));
            realNameTextView.setVisibility(View.VISIBLE);
            idNumberTextView.setVisibility(View.VISIBLE);
            realNameEditText.setVisibility(View.GONE);
            idNumberEditText.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backButton.getId()) {
            finish();
        } else if (id == submitButton.getId()) {
            onSubmitButtonClicked(view);
        } else if (id == closeTipViewButton.getId()) {
            // Closing the tip only hides tipView for this instance; it shows again when the
            // activity is created anew.
            tipView.setVisibility(View.GONE);
        }
    }

    private void onSubmitButtonClicked(View view) {
        String realName = realNameEditText.getText().toString().trim();
        String idNumber = idNumberEditText.getText().toString().trim();

        // Checks run in order and stop at the first failure: empty name, empty ID number, then
        // IDCard.IDCardValidate. Only input that passes all three reaches the network.
        if (realName.length() == 0) {
            Toaster.show(this, "请输入真实姓名");
        } else if (idNumber.length() == 0) {
            Toaster.show(this, "请输入身份证号");
        } else if (!IDCard.IDCardValidate(idNumber)) {
            Toaster.show(this, "身份证无效");
        } else {

            LoadingDialog.show(this);

            UserManager.getInstance().identityAuth(realName, idNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<NetData>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(NetData netData) {
                            // A request can arrive yet be refused by the server, and isSuccess
                            // separates the two cases. On refusal the server's message is shown
                            // and the form stays open for correction.
                            if (netData.isSuccess()) {
                                Toaster.show(IdentityAuthenticationActivity.this, "实名认证成功");
                                // Updates the in-memory User directly, so other code reading it
                                // sees the verified state without another request. The values are
                                // the trimmed inputs captured when submit was pressed.
                                User user = UserManager.getInstance().getUser();
                                user.setRealName(realName);
                                user.setIdNumber(idNumber);
                                user.setIdentityAuthentication(1);
                                finish();
                            } else {
                                Toaster.show(IdentityAuthenticationActivity.this, netData.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a transport error the loading dialog is hidden here, since
                            // onComplete is not called after onError.
                            LoadingDialog.hide();
                            Toaster.show(IdentityAuthenticationActivity.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            // Hides the loading dialog after onNext has run, whether the server
                            // accepted or refused the request.
                            LoadingDialog.hide();
                        }
                    });
        }
    }
}
