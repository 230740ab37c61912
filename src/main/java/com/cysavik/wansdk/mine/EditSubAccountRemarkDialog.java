/*
 * Lets the user edit the remark of one sub-account. The launching Intent supplies the sub-account
 * uid and the current remark, which prefills the text field. Confirm runs editRemark: it checks
 * the trimmed input and sends it through UserManager on an IO thread while a loading dialog shows.
 * When that completes, the screen returns result 10000 to the caller and closes. Back and cancel
 * close without setting a result.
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

import com.cysavik.wansdk.user.SubAccount;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EditSubAccountRemarkDialog extends Activity implements View.OnClickListener {

    ImageButton backButton;
    Button confirmButton;
    Button cancelButton;
    EditText remarkEditText;

    /**
     * Sub-account id from the Intent, passed unchanged to editSubAccount.
     */
    String uid;
    /**
     * Starts as the Intent's remark and is overwritten with the trimmed input on each confirm.
     */
    String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "wan_dialog_edit_sub_account_remark"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);

        confirmButton = ResourceUtils.findView(this, "confirmButton");
        confirmButton.setOnClickListener(this);

        cancelButton = ResourceUtils.findView(this, "cancelButton");
        cancelButton.setOnClickListener(this);

        remarkEditText = ResourceUtils.findView(this, "remarkEditText");

        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        remark = intent.getStringExtra("remark");

        if (!TextUtils.isEmpty(remark)) {
            remarkEditText.setText(remark);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backButton.getId() || id == cancelButton.getId()) {
            finish();
        } else if (id == confirmButton.getId()) {
            editRemark();
        }
    }

    private void editRemark() {
        remark = remarkEditText.getText().toString().trim();

        // Length is counted in Java chars after trimming, so "  abc  " counts 3 and passes, while
        // an 11-character remark is rejected. Either error leaves the screen open for another try.
        if (remark.length() == 0) {
            Toaster.show(this, "请输入备注信息");
        } else if (remark.length() > 10) {
            Toaster.show(this, "请输入不超过 10 个的字备注信息");
        } else {
            LoadingDialog.show(this);

            UserManager.getInstance().editSubAccount(uid, remark)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SubAccount>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        // The returned SubAccount is not used; success is handled in onComplete.
                        @Override
                        public void onNext(SubAccount subAccount) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Both outcomes hide the loading dialog; on error the screen stays
                            // open so the user can retry.
                            LoadingDialog.hide();
                            Toaster.show(EditSubAccountRemarkDialog.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.hide();
                            Toaster.show(EditSubAccountRemarkDialog.this, "编辑成功");
                            // The result code is set before finish so the caller receives 10000
                            // and can tell the edit was saved.
                            setResult(10000);
                            finish();
                        }
                    });
        }
    }
}
