/*
 * Lets a signed-in account choose or create a sub-account and then enter the game with it.
 * onCreate binds the views and calls initListView, which either enters the game at once for a
 * tourist or loads the account's sub-accounts into the list. Tapping a row and the tourist path
 * both go through loginGame, whose completion stores the chosen id, fills in the Player, notifies
 * WanApi.onLoginListener and closes the screen. listOfSubAccounts is shared by the adapter and the
 * network callbacks. The screen can be left only by entering the game or by switching account,
 * because Back is swallowed.
 */
package com.cysavik.wansdk.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.wansdk.api.Player;
import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.base.OnItemClickListener;
import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubAccountListActivity extends Activity implements View.OnClickListener {

    TextView usernameTextView;
    TextView switchButton;
    Button createButton;
    ImageButton infoButton;
    Button confirmButton;
    View infoPanel;
    ListView listView;

    /**
     * The network callbacks append to this list, and each change is followed by
     * notifyDataSetChanged so the ListView redraws.
     */
    private List<SubAccount> listOfSubAccounts = new ArrayList<>();
    private SubAccountAdapter subAccountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up by resource name, so the layout must define each of these names.
        // This activity is the click listener for every button and tells them apart by view id in
        // onClick.
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_sub_account_list"));
        usernameTextView = ResourceUtils.findView(this, "usernameTextView");
        switchButton = ResourceUtils.findView(this, "switchButton");
        switchButton.setOnClickListener(this);
        createButton = ResourceUtils.findView(this, "createButton");
        createButton.setOnClickListener(this);
        infoButton = ResourceUtils.findView(this, "infoButton");
        infoButton.setOnClickListener(this);
        confirmButton = ResourceUtils.findView(this, "confirmButton");
        confirmButton.setOnClickListener(this);
        listView = ResourceUtils.findView(this, "listView");
        infoPanel = ResourceUtils.findView(this, "infoPanel");
        // The info panel starts hidden. showInfo and hideInfo only toggle its visibility.
        infoPanel.setVisibility(View.GONE);
        // getDisplayName gives a fixed label for tourists, otherwise the username, falling back to
        // the mobile number.
        usernameTextView.setText(UserManager.getInstance().getUser().getDisplayName());
        initListView();
        // This runs after initListView, so the sub-account request or the tourist's game entry is
        // already under way when SignUpInfoActivity opens on top.
        boolean isOneStepSignUp = getIntent().getBooleanExtra("isOneStepSignUp", false);
        if (isOneStepSignUp) {
            Intent intent = new Intent(this, SignUpInfoActivity.class);
            startActivity(intent);
        }
    }

    private void initListView() {
        User user = UserManager.getInstance().getUser();
        subAccountAdapter = new SubAccountAdapter(this, listOfSubAccounts, 0);
        listView.setAdapter(subAccountAdapter);
        subAccountAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes listOfSubAccounts directly, so the adapter must show items
                // in the same order as this list.
                SubAccount subAccount = listOfSubAccounts.get(position);
                loginGame(subAccount.getUid());
            }
        });
        // A tourist fetches no sub-accounts: it enters the game straight away with the stored
        // sub-account id, and its list shows only those it creates after that entry fails.
        if (user.isTourist()) {
            loginGame(user.getSubAccountId());
        } else {
            getSubAccounts();
        }
    }

    /**
     * Sends the sub-account id as "uid" to the enter-game endpoint. The response body is ignored,
     * and success is taken from onComplete. On error the dialog is hidden, the message is toasted
     * and the screen stays open, so another sub-account can be picked or created.
     */
    private void loginGame(final String subAccountId) {
        LoadingDialog.show(this);
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("uid", subAccountId);
        OneHttpClient.getInstance().request(params, "sdk/member/enter_game")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NetData netData) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.hide();
                        Toaster.show(SubAccountListActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                        // The id is saved into the persisted user and the Player before the
                        // listener fires, so the listener receives a Player that already carries
                        // the chosen uid.
                        UserManager.getInstance().getUser().setSubAccountId(subAccountId);
                        Player player = UserManager.getInstance().getPlayer();
                        player.setUid(subAccountId);
                        if (WanApi.onLoginListener != null) {
                            WanApi.onLoginListener.onLoginSuccess(player);
                        }
                        // The float window is enabled only after a successful entry, and then this
                        // screen finishes.
                        WanApi.setCanShowFloatWindow(true);
                        finish();
                    }
                });
    }

    /**
     * Appends the fetched sub-accounts without clearing first. This is safe because the only shown
     * caller is initListView, which runs once per onCreate. No loading dialog is shown. On error
     * only a toast appears and the list stays empty, though creating a sub-account still works.
     */
    private void getSubAccounts() {
        UserManager.getInstance().getSubAccounts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SubAccount>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SubAccount> list) {
                        listOfSubAccounts.addAll(list);
                        subAccountAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.show(SubAccountListActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by comparing against the ids of the bound views. Ids matching none of them
        // are ignored.
        if (id == switchButton.getId()) {
            switchAccount();
        } else if (id == createButton.getId()) {
            createSubAccount();
        } else if (id == infoButton.getId()) {
            showInfo();
        } else if (id == confirmButton.getId()) {
            hideInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    private void switchAccount() {
        // The login state is cleared first, so LoginActivity starts without a signed-in user. This
        // screen is finished before the login screen is launched.
        UserManager.getInstance().logout(true);
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void createSubAccount() {
        // The dialog is hidden in both onError and onComplete, so it closes whichever way the
        // request ends.
        LoadingDialog.show(this);
        UserManager.getInstance().createSubAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubAccount>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SubAccount subAccount) {
                        // The new sub-account is marked with status 1 and inserted at index 0, so
                        // it appears at the top of the list above the fetched ones.
                        subAccount.setStatus(1);
                        listOfSubAccounts.add(0, subAccount);
                        subAccountAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.hide();
                        Toaster.show(SubAccountListActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                    }
                });
    }

    private void showInfo() {
        infoPanel.setVisibility(View.VISIBLE);
    }

    private void hideInfo() {
        infoPanel.setVisibility(View.GONE);
    }

}
