/*
 * Shows the signed-in user's account page. It fills name, sub-account, ID and balance from the
 * cached user in UserManager, then refreshes the balance from the server for logged-in users who
 * are not tourists. Clicking a row either closes the page, opens a screen directly, or goes
 * through onIntentButtonClick, which sends tourists to SignUpByTouristActivity instead. Child
 * screens report back through onActivityResult by request and result code: 20000 is used for both
 * the logout confirmation and tourist sign-up, and 10000 for the mobile-number screens. Logout is
 * passed to the game through WanApi.wanLogoutListener before the local session is cleared.
 */
package com.cysavik.wansdk.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.base.Constants;
import com.cysavik.wansdk.storage.UserProfile;
import com.cysavik.wansdk.user.SignUpByTouristActivity;
import com.cysavik.wansdk.user.User;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.StringUtils;
import com.cysavik.wansdk.utils.SystemUtils;
import com.cysavik.wansdk.view.Toaster;
import com.cysavik.wansdk.web.WebActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;

public class MineActivity extends Activity implements View.OnClickListener {

    TextView usernameTextView;
    TextView subAccountTextView;
    TextView uidTextView;
    TextView balanceTextView;
    ImageButton closeButton;
    View identityButton;
    View consumeRecordButton;
    View setMobileButton;
    View setPasswordButton;
    View mySubAccountButton;
    View myWanCoinCardButton;
    Button logoutButton;
    View contactButton;
    Switch autoLoginSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_mine"));

        // 用户信息
        usernameTextView = ResourceUtils.findView(this, "usernameTextView");
        subAccountTextView = ResourceUtils.findView(this, "subAccountTextView");
        uidTextView = ResourceUtils.findView(this, "uidTextView");
        balanceTextView = ResourceUtils.findView(this, "balanceTextView");


        // 关闭按钮
        closeButton = ResourceUtils.findView(this, "closeButton");
        closeButton.setOnClickListener(this);

        //实名认证
        identityButton = ResourceUtils.findView(this, "identityButton");
        identityButton.setOnClickListener(this);
        //我的玩币卡
        myWanCoinCardButton = ResourceUtils.findView(this, "myWanCoinCardButton");
        myWanCoinCardButton.setOnClickListener(this);
        //消费记录
        consumeRecordButton = ResourceUtils.findView(this, "consumeRecordButton");
        consumeRecordButton.setOnClickListener(this);

        // 设置/修改手机号
        setMobileButton = ResourceUtils.findView(this, "setMobileButton");
        setMobileButton.setOnClickListener(this);
        // 设置密码
        setPasswordButton = ResourceUtils.findView(this, "setPasswordButton");
        setPasswordButton.setOnClickListener(this);
        // 我的子账号
        mySubAccountButton = ResourceUtils.findView(this, "mySubAccountButton");
        mySubAccountButton.setOnClickListener(this);
        // 联系我们
        contactButton = ResourceUtils.findView(this, "contactButton");
        contactButton.setOnClickListener(this);

        logoutButton = ResourceUtils.findView(this, "logoutButton");
        logoutButton.setOnClickListener(this);

        // 自动登录
        autoLoginSwitch = ResourceUtils.findView(this, "autoLoginSwitch");


        // Read once here; the switch listener below keeps using this same user object for the life
        // of the activity.
        final User user = UserManager.getInstance().getUser();

        autoLoginSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Tourists can flip the switch, but their choice is never written to the profile.
                if (!user.isTourist()) {
                    int autoLoginStatus = isChecked ? Constants.AUTO_LOGIN_STATUS_TRUE : Constants.AUTO_LOGIN_STATUS_FALSE;
                    UserProfile.getInstance().setAutoLogin(autoLoginStatus).save();
                }
            }
        });

        usernameTextView.setText(user.getDisplayName());
        subAccountTextView.setText(user.getSubAccountId());
        uidTextView.setText(user.getUserId());
        // For tourists both fields are overwritten with a fixed label, so the values set just
        // above are only seen by registered users.
        if (user.isTourist()) {
            subAccountTextView.setText("游客");
            uidTextView.setText("游客");
        }

        // The listener is attached before this call, so restoring a checked state fires it and
        // writes the same status back to the profile.
        autoLoginSwitch.setChecked(UserProfile.getInstance().getAutoLogin() == Constants.AUTO_LOGIN_STATUS_TRUE);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // The balance is held in hundredths and shown with two decimals, e.g. 12345 becomes
        // 123.45. This cached value stays on screen until getBalance replaces it.
        balanceTextView.setText(decimalFormat.format((double) user.getBalance() / 100));
        if (UserManager.getInstance().isLogined() && !user.isTourist()) {
            getBalance();
        }
    }

    /**
     * Fetches a fresh user on an IO thread and updates only the balance text on the main thread;
     * the rest of the screen keeps the cached values. On error the exception message is shown as a
     * toast.
     */
    private void getBalance() {
        UserManager.getInstance().getRemoteUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(User user) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        balanceTextView.setText(decimalFormat.format((double) user.getBalance() / 100));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.show(MineActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The clicked view is matched by id against the fields bound in onCreate, and the first
        // matching branch wins.
        int id = view.getId();
        if (id == closeButton.getId()) {
            finish();
        } else if(id==setMobileButton.getId()){
            //设置/修改手机号
            User user=UserManager.getInstance().getUser();
            // An empty mobile means none is bound yet, so the set screen opens; otherwise the
            // screen for an already-set mobile opens. Both report back under request code 10000.
            Class<?> targetClass=StringUtils.isEmpty(user.getMobile())? SetMobileActivity.class:SettedMobileActivity.class;
            Intent intent=new Intent(this,targetClass);
            startActivityForResult(intent,10000);
        }else if (id == setPasswordButton.getId()) {
            onIntentButtonClick(SetPasswordActivity.class);
        }else if (id == myWanCoinCardButton.getId()) {
            onIntentButtonClick(MyWanCardActivity.class);
        }else if (id == consumeRecordButton.getId()) {
            onIntentButtonClick(ConsumeRecordActivity.class);
        }else if (id==identityButton.getId()){
            onIntentButtonClick(IdentityAuthenticationActivity.class);
        } else if (id == mySubAccountButton.getId()) {
            onIntentButtonClick(MySubAccountActivity.class);
        }else if (id==myWanCoinCardButton.getId()){
            onIntentButtonClick(MyWanCardActivity.class);
        }else if (id == contactButton.getId()) {
            Intent intent = new Intent(this, ContactActivity.class);
            startActivity(intent);
        } else if (id == logoutButton.getId()) {
            // The logout is only confirmed here; it actually runs in onActivityResult when the
            // dialog returns 20001.
            Intent intent = new Intent(this, ConfirmDialog.class);
            intent.putExtra("title", "退出登录");
            intent.putExtra("msg", "确认退出登录？");
            startActivityForResult(intent, 20000);
        }
    }

    /**
     * Opens WebActivity with the given title and URL passed as extras.
     */
    public void startWebActivity(String title, String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Gate for features that need a registered account. Tourists are sent to sign up under request
     * code 20000, and a result of 10000 from there refreshes the displayed name.
     */
    public void onIntentButtonClick(Class<?> cls) {
        User user = UserManager.getInstance().getUser();

        if (user.isTourist()) {
            Intent intent = new Intent(this, SignUpByTouristActivity.class);
            startActivityForResult(intent, 20000);
        } else {
            Intent intent = new Intent(this, cls);
            startActivity(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Confirmed logout: the game must agree through its listener before the local session is
        // cleared and this screen closes.
        if (requestCode == 20000 && resultCode == 20001) {
            // With no listener registered the session cannot be ended from here, so the user is
            // told to log out from inside the game.
            if (WanApi.wanLogoutListener == null) {
                Toaster.show(this, "请从游戏内退出");
                return;
            }

            if (WanApi.wanLogoutListener.logoutGame()) {
                UserManager.getInstance().logout(true);
                finish();
            } else {
                Toaster.show(this, "退出失败");
            }
        } else if (requestCode == 20000 && resultCode == 10000) {
            User user = UserManager.getInstance().getUser();
            usernameTextView.setText(user.getDisplayName());
        } else if (requestCode == 30000 && resultCode == 20001) {
            SystemUtils.installYqwbApp(this);
        }else if(requestCode==10000&&resultCode==10000){
            User user=UserManager.getInstance().getUser();
            String accountText=user.isTourist()?"游客":"账号："+user.getDisplayName()+"  ID："+user.getUserId();
            usernameTextView.setText(accountText);
        }
    }

}
