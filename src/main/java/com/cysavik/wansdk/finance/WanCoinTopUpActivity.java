/*
 * Lets the signed-in user pick a top-up amount and pay for it through Alipay or WeChat, then
 * refreshes the displayed balance. The amount lives in currentCoin, set either by a preset button
 * through selectButton or by typing in the custom field, and selectedButton tracks which preset is
 * highlighted. pay() sends the amount to the BUY_COIN endpoint. The Alipay branch hands the
 * returned order string to the Alipay SDK on a worker thread and reads its result in mHandler. The
 * WeChat branch stores the order id and opens a web page, and its result comes back in
 * onActivityResult for a CHECK_ORDER query. Every network subscription is collected in disposables
 * so onDestroy can cancel them.
 */
package com.cysavik.wansdk.finance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.user.User;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;
import com.cysavik.wansdk.web.WebActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 在这个页面进行充值
 */

public class WanCoinTopUpActivity extends Activity implements View.OnClickListener {

    /**
     * View references are bound in onCreate by resource name through ResourceUtils, so they stay
     * null until setContentView and the lookups have run.
     */
    ImageButton backButton;
    Button payButton;
    EditText otherCoinsEditText;
    Button coinsButton_10;
    Button coinsButton_20;
    Button coinsButton_50;
    Button coinsButton_100;
    Button coinsButton_200;
    Button coinsButton_500;
    TextView usernameTextView;
    TextView balanceTextView;
    TextView serviceQQTextView;
    TextView paidTextView;


    RadioGroup payMethodRadioGroup;
    RadioButton alipayRadioButton;
    RadioButton wechatRadioButton;

    /**
     * Last preset button chosen; it stays set even after typing in the custom field clears its
     * highlight, and selectButton and the text watcher both dereference it.
     */
    Button selectedButton; //当前选中的金额按钮

    /**
     * Amount sent as "paid" in the buy request; it starts at 10 to match the preset highlighted in
     * onCreate.
     */
    int currentCoin; //当前选中的玩币金额

    //支付宝SDK
    private static final int SDK_PAY_FLAG = 1;

    //充值订单id
    String topUpOrderId;

    // Balance, pay and order-check requests still pending when the screen is destroyed.
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_wan_coin_top_up"));

        //隐藏导航栏
        View decorView = getWindow().getDecorView();
        // Hides both system bars; the sticky immersive flag lets a swipe show them briefly, then
        // hides them again without resetting these flags.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);

        payButton = ResourceUtils.findView(this, "payButton");
        payButton.setOnClickListener(this);

        coinsButton_10 = ResourceUtils.findView(this, "coinsButton_10");
        coinsButton_10.setOnClickListener(this);
        // Starts with the 10 preset highlighted; this must agree with the selectedButton and
        // currentCoin values assigned further down.
        coinsButton_10.setSelected(true);

        coinsButton_20 = ResourceUtils.findView(this, "coinsButton_20");
        coinsButton_20.setOnClickListener(this);

        coinsButton_50 = ResourceUtils.findView(this, "coinsButton_50");
        coinsButton_50.setOnClickListener(this);

        coinsButton_100 = ResourceUtils.findView(this, "coinsButton_100");
        coinsButton_100.setOnClickListener(this);

        coinsButton_200 = ResourceUtils.findView(this, "coinsButton_200");
        coinsButton_200.setOnClickListener(this);

        coinsButton_500 = ResourceUtils.findView(this, "coinsButton_500");
        coinsButton_500.setOnClickListener(this);

        otherCoinsEditText = ResourceUtils.findView(this, "otherCoinsEditText");
        otherCoinsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears the highlight when text is typed into the field, so a custom amount
                // replaces the preset choice.
                if (after > 0) {
                    selectedButton.setSelected(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, as left by selectButton clearing the field, is skipped here so the
                // preset amount just set is not overwritten.
                if (s.length() > 0) {
                    // Shows the typed whole amount with a fixed ".00" suffix, so "25" becomes
                    // "25.00".
                    paidTextView.setText(s + ".00");
                    // The field takes digits only, at most 9 of them, so the amount always fits
                    // an int.
                    currentCoin = Integer.parseInt(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        usernameTextView = ResourceUtils.findView(this, "usernameTextView");
        balanceTextView = ResourceUtils.findView(this, "balanceTextView");
        serviceQQTextView = ResourceUtils.findView(this, "serviceQQTextView");
        paidTextView = ResourceUtils.findView(this, "paidTextView");

        // Shows the cached user's balance straight away; getBalance below then replaces it with a
        // freshly fetched value.
        User user = UserManager.getInstance().getUser();
        usernameTextView.setText(user.getDisplayName());
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // The stored balance is divided by 100 and shown with two decimals, so 1234 displays as
        // "12.34".
        String balance = decimalFormat.format(user.getBalance() / 100.0);
        balanceTextView.setText(balance);

        payMethodRadioGroup = ResourceUtils.findView(this, "payMethodRadioGroup");
        alipayRadioButton = ResourceUtils.findView(this, "alipayRadioButton");
        wechatRadioButton = ResourceUtils.findView(this, "wechatRadioButton");

        selectedButton = coinsButton_10;
        currentCoin = 10;

        getBalance();

        // The caller gets result code 10001 whenever this screen finishes, whatever the payment
        // outcome, since nothing else here sets a result.
        setResult(10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 20001: the request code is the one toWechat passes to
        // startActivityForResult, and the result code comes from the launched web screen; any
        // other combination skips the order check.
        if (requestCode == 20001 && resultCode == 20001) {
            //微信支付
            HashMap<String, Object> params = new HashMap<>();
            // Uses the order id saved by payByWechat when its buy request succeeded.
            params.put("order_id", topUpOrderId);

            OneHttpClient.getInstance().request(params, OneHttpClient.CHECK_ORDER).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Observer<NetData>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(NetData netData) {
                            if (!netData.isSuccess()) {
                                Toaster.show(WanCoinTopUpActivity.this, netData.getMsg());
                            } else {
                                // A successful reply whose value reads as 1 counts as paid and
                                // triggers a balance refresh; any other value is reported as
                                // unpaid.
                                if (netData.getIntFromObject() == 1) {
                                    Toaster.show(WanCoinTopUpActivity.this, "支付成功");
                                    getBalance();
                                } else {
                                    Toaster.show(WanCoinTopUpActivity.this, "未支付");
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toaster.show(WanCoinTopUpActivity.this, e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves every button, so the clicked view is identified by comparing ids.
        int id = v.getId();
        if (id == backButton.getId()) {
            finish();
        } else if (id == coinsButton_10.getId()) {
            selectButton(coinsButton_10, 10);
        } else if (id == coinsButton_20.getId()) {
            selectButton(coinsButton_20, 20);
        } else if (id == coinsButton_50.getId()) {
            selectButton(coinsButton_50, 50);
        } else if (id == coinsButton_100.getId()) {
            selectButton(coinsButton_100, 100);
        } else if (id == coinsButton_200.getId()) {
            selectButton(coinsButton_200, 200);
        } else if (id == coinsButton_500.getId()) {
            selectButton(coinsButton_500, 500);
        } else if (id == payButton.getId()) {
            pay();
        }
    }

    /**
     * Makes a preset the current choice: sets the amount, empties the custom field and moves the
     * highlight from the old button to this one.
     */
    private void selectButton(Button button, int coin) {
        currentCoin = coin;
        // Runs after currentCoin is set; the watcher sees no added characters and an empty field,
        // so it neither clears the highlight nor reparses, and the preset amount survives.
        otherCoinsEditText.setText("");

        selectedButton.setSelected(false);
        selectedButton = button;
        selectedButton.setSelected(true);
        paidTextView.setText(coin + ".00");
    }

    private void pay() {
        // Any checked id other than Alipay, including none checked, goes to WeChat.
        if (payMethodRadioGroup.getCheckedRadioButtonId() == alipayRadioButton.getId()) {
            payByAlipay();
        } else {
            payByWechat();
        }
    }

    /**
     * Requests an Alipay order for currentCoin; only the pay_type value differs from the WeChat
     * request.
     */
    private void payByAlipay() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("paid", currentCoin);
        params.put("pay_type", 4);

        // The dialog is hidden in onError or onComplete; on success onNext starts Alipay first, so
        // the dialog closes after toAlipay has started its thread.
        LoadingDialog.show(this);

        OneHttpClient.getInstance().request(params, OneHttpClient.BUY_COIN).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(NetData netData) {
                        if (netData.isSuccess()) {
                            String orderInfo = netData.getString("alipay_str");
                            toAlipay(orderInfo);
                        } else {
                            Toaster.show(WanCoinTopUpActivity.this, netData.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.hide();
                        Toaster.show(WanCoinTopUpActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                    }
                });
    }

    /**
     * Same buy request with pay_type 5; a successful reply must carry both an order id and a
     * payment URL.
     */
    private void payByWechat() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("paid", currentCoin);
        params.put("pay_type", 5);
        LoadingDialog.show(this);
        OneHttpClient.getInstance().request(params, OneHttpClient.BUY_COIN).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(NetData netData) {
                        if (netData.isSuccess()) {
                            // Kept for onActivityResult, which queries this order after the web
                            // page closes.
                            topUpOrderId = netData.getString("order_id");

                            String url = netData.getString("url");
                            toWechat(url);
                        } else {
                            Toaster.show(WanCoinTopUpActivity.this, netData.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.hide();
                        Toaster.show(WanCoinTopUpActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                    }
                });

    }

    /**
     * Runs the Alipay SDK's payV2 on a new thread because it blocks until the user finishes
     * paying, then posts the result map to mHandler so the outcome is handled on the main thread.
     */
    private void toAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(WanCoinTopUpActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在后台线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void toWechat(String url) {
        // Clears WebActivity's shared static flag before every launch so each WeChat payment
        // starts with it unset.
        WebActivity.isWechatOpened = false;
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "微信支付");
        intent.putExtra("url", url);
        intent.putExtra("wechat", true);
        // Request code 20001 is the value onActivityResult checks for.
        startActivityForResult(intent, 20001);
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2 in toAlipay; AlipayResult reads the
                    // status code from it.
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toaster.show(WanCoinTopUpActivity.this, "支付成功");
                        getBalance(); //刷新余额
                    } else {
                        Toaster.show(WanCoinTopUpActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Fetches the user from the server and redraws the balance with the same divide-by-100,
     * two-decimal format as onCreate; a failure only shows a toast and keeps the old value.
     */
    private void getBalance() {
        UserManager.getInstance().getRemoteUser().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(User user) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        String balance = decimalFormat.format(user.getBalance() / 100.0);
                        balanceTextView.setText(balance);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.show(WanCoinTopUpActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests so their callbacks no longer touch this activity's views after
        // it is destroyed.
        disposables.dispose();
        super.onDestroy();
    }
}
