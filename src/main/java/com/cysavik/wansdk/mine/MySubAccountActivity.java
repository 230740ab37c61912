/*
 * Lists the current user's sub-accounts and lets the remark on each one be edited. The list is
 * loaded from UserManager into a list that the adapter shares. Tapping an item opens
 * EditSubAccountRemarkDialog with its uid and remark, and a 10000 result from that dialog reloads
 * the whole list.
 */
package com.cysavik.wansdk.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cysavik.wansdk.base.OnItemClickListener;
import com.cysavik.wansdk.user.SubAccount;
import com.cysavik.wansdk.user.SubAccountAdapter;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MySubAccountActivity extends Activity implements View.OnClickListener{

    ListView listView;
    ImageButton backButton;
    private SubAccountAdapter subAccountAdapter;
    /**
     * Shared with the adapter, so it must be changed in place rather than replaced.
     */
    private List<SubAccount> listOfSubAccounts= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this,"wan_activity_my_sub_account"));

        listView=ResourceUtils.findView(this,"listView");

        backButton=ResourceUtils.findView(this,"backButton");
        backButton.setOnClickListener(this);

        initListView();

        getSubAccounts();

    }

    private void initListView(){
        subAccountAdapter=new SubAccountAdapter(this,listOfSubAccounts,1);
        listView.setAdapter(subAccountAdapter);
        subAccountAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the shared list, so it matches the row the adapter shows.
                SubAccount subAccount=listOfSubAccounts.get(position);
                Intent intent=new Intent();
                intent.putExtra("uid",subAccount.getUid());
                intent.putExtra("remark",subAccount.getRemark());
                intent.setClass(MySubAccountActivity.this,EditSubAccountRemarkDialog.class);
                startActivityForResult(intent,10000);
            }
        });
    }

    /**
     * Loads on an IO thread and replaces the list contents on the main thread. On error the old
     * contents stay and the message is shown as a toast.
     */
    private void getSubAccounts(){
        UserManager.getInstance().getSubAccounts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SubAccount>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SubAccount> subAccounts) {
                        // Clearing first means a reload after an edit does not duplicate entries.
                        listOfSubAccounts.clear();
                        listOfSubAccounts.addAll(subAccounts);
                        subAccountAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.show(MySubAccountActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();

        if(id==backButton.getId()){
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A remark was saved, so the list is fetched again to show it.
        if(requestCode==10000&&resultCode==10000){
           getSubAccounts();
        }
    }
}
