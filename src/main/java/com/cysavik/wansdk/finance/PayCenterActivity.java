/*
 * Runs the payment screen for one purchase. onCreate reads the order (trade number, name, unit
 * price, count, server id, extra map) from the launching Intent, shows the user's balance and the
 * total, and starts two background loads: one refreshes the balance and one fetches usable cards.
 * The four check boxes and the card list act as one exclusive choice, and onPayButtonClick sends
 * that choice to Alipay, WeChat, balance or card payment, the last two after a confirmation
 * dialog. Each payment asks FinanceManager for an order on an io thread and handles the reply on
 * the main thread. Outcomes reach the caller only through WanApi.onPayListener; Alipay results
 * return through mHandler, and WeChat and top-up screens return through onActivityResult.
 */
package com.cysavik.wansdk.finance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.mine.MineActivity;
import com.cysavik.wansdk.mine.SetMobileActivity;
import com.cysavik.wansdk.network.CustomerServiceContact;
import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.storage.UserProfile;
import com.cysavik.wansdk.user.User;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.SystemUtils;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;
import com.cysavik.wansdk.web.WebActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so one onClick handles the close, pay and mine buttons and all four
 * check boxes, matching them by view id.
 */
public class PayCenterActivity extends Activity implements View.OnClickListener {

    /**
     * Message.what tag the Alipay worker thread sets when posting its result to mHandler;
     * handleMessage ignores any other value.
     */
    private static final int SDK_PAY_FLAG = 10000;
    CheckBox wechatCheckBox;
    CheckBox wanCardCheckBox;
    CheckBox wanCoinCheckBox;
    CheckBox alipayCheckBox;
    ImageButton closeButton;
    Button payButton;

    TextView uidTextView;
    TextView usernameTextView;
    TextView wanbiTextView;
    TextView subAccountTextView;
    TextView serviceQQTextView;
    TextView wanCardCountTextView;
    TextView totalPriceTextView;
    TextView paidTextView;
    TextView productTextView;
    TextView wanCoinTitleTextView;

    ListView wanCardListView;

    ScrollView scrollView;
    
    Button goMineButton;

    /**
     * Shared with wanCardAdapter, so getAvailableWanCard clears and refills this same list in
     * place and then calls notifyDataSetChanged to redraw it.
     */
    private List<WanCard> listOfWanCards = new ArrayList<>();
    /**
     * Card that payByWanCard charges. It is set by a list click, by the card check box or by the
     * first loaded card, and it stays null when no card is loaded.
     */
    private WanCard selectWanCard;
    private WanCardAdapter wanCardAdapter;
    private FinanceManager financeManager;

    /**
     * Amounts are kept in hundredths and divided by 100.0 only for display. balance starts from
     * the cached user and is replaced by getBalance; onPayButtonClick compares it against paid.
     */
    private long balance;
    private long price;
    private long num;
    /**
     * Order total, price times num, computed once in onCreate: price 150 and num 2 give 300,
     * displayed as 3.00.
     */
    private long paid;
    /**
     * Order fields copied from the Intent in onCreate and passed unchanged to every FinanceManager
     * payment call.
     */
    private String outTradeNo;
    private String name;

    private String serverId;
    /**
     * Stays null when the Intent carries no "bundle" extra, and is passed as is to the payment
     * calls.
     */
    private HashMap<String, Object> extra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and views are looked up by resource name through ResourceUtils, so each
        // string here must match a name in the wan_activity_pay_center layout.
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_pay_center"));
        totalPriceTextView = ResourceUtils.findView(this, "totalPriceTextView");
        paidTextView = ResourceUtils.findView(this, "paidTextView");

        alipayCheckBox = ResourceUtils.findView(this, "alipayCheckBox");
        alipayCheckBox.setOnClickListener(this);
        // Alipay is the default choice, matching the label text set below. onPayButtonClick checks
        // the boxes in a fixed order, so the click handlers keep only one of them checked.
        alipayCheckBox.setChecked(true);

        wechatCheckBox = ResourceUtils.findView(this, "wechatCheckBox");
        wechatCheckBox.setOnClickListener(this);

        wanCardCheckBox = ResourceUtils.findView(this, "wanCardCheckBox");
        wanCardCheckBox.setOnClickListener(this);

        wanCoinCheckBox = ResourceUtils.findView(this, "wanCoinCheckBox");
        wanCoinCheckBox.setOnClickListener(this);

        closeButton = ResourceUtils.findView(this, "closeButton");
        closeButton.setOnClickListener(this);

        payButton = ResourceUtils.findView(this, "payButton");
        payButton.setOnClickListener(this);

        usernameTextView = ResourceUtils.findView(this, "usernameTextView");
        subAccountTextView = ResourceUtils.findView(this, "subAccountTextView");
        uidTextView = ResourceUtils.findView(this, "uidTextView");
        serviceQQTextView = ResourceUtils.findView(this, "serviceQQTextView");
        productTextView = ResourceUtils.findView(this, "productTextView");
        wanCardCountTextView = ResourceUtils.findView(this, "wanCardCountTextView");
        wanCoinTitleTextView = ResourceUtils.findView(this, "wanCoinTitleTextView");
        wanbiTextView = ResourceUtils.findView(this, "wanbiTextView");
        wanCardListView = ResourceUtils.findView(this, "wanCardListView");
        goMineButton = ResourceUtils.findView(this, "goMineButton");
        goMineButton.setOnClickListener(this);
        scrollView = ResourceUtils.findView(this, "scrollView");

        wanCoinTitleTextView.setText("支付宝：");
        //客服QQ
        CustomerServiceContact customerService = UserProfile.getInstance().getCustomerService();
        // Title and number are both looked up with the pay-center key and shown joined as one
        // string.
        String title = customerService.getQQTitle(customerService.getPayCenter());
        String qq = customerService.getQQ(customerService.getPayCenter());
        serviceQQTextView.setText(title + qq);

        User user = UserManager.getInstance().getUser();
        usernameTextView.setText(user.getDisplayName());
        subAccountTextView.setText(user.getSubAccountId());
        uidTextView.setText(user.getUserId());
        // This first value comes from the cached user; getBalance at the end of onCreate replaces
        // it with the server value.
        balance = user.getBalance();
        DecimalFormat df = new DecimalFormat("0.00");
        // Converts hundredths to two decimals: a balance of 12345 is shown as 123.45.
        String wanbi = df.format(balance / 100.0);
        wanbiTextView.setText(wanbi);

        Intent intent = getIntent();
        outTradeNo = intent.getStringExtra("out_trade_no");
        name = intent.getStringExtra("name");
        // price and num default to 0 when absent, which makes paid 0.
        price = intent.getLongExtra("price", 0);
        num = intent.getLongExtra("num", 0);
        serverId = intent.getStringExtra("server_id");
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            // Unchecked cast of the serialized map stored under "extra" in the bundle.
            extra = (HashMap<String, Object>) bundle.getSerializable("extra");
        }
        // paid feeds the total text, the -￥ line, the card query and every payment call, so it
        // must be set before those run.
        paid = price * num;

        productTextView.setText("（购买商品：" + name + "）");
        wanbi = df.format(paid / 100.0);
        totalPriceTextView.setText(wanbi);
        paidTextView.setText("-￥" + wanbi);

        financeManager = FinanceManager.getInstance();

        // Must run before the card load, because that load's callback notifies wanCardAdapter.
        initListView();
        
        // Both loads run on io threads and update views on the main thread. getAvailableWanCard
        // needs paid, which is already set at this point.
        getBalance();
        getAvailableWanCard();
    }

    /**
     * Binds the adapter to the shared card list before any load fills it, so rows appear as soon
     * as the list is refilled.
     */
    private void initListView() {
        wanCardAdapter = new WanCardAdapter(this, listOfWanCards);
        wanCardListView.setAdapter(wanCardAdapter);
        wanCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // A row click makes that card the selection and switches the payment choice to
                // cards. The other three boxes are unchecked so that onPayButtonClick reaches the
                // card branch.
                selectWanCard = listOfWanCards.get(position);
                wanCardAdapter.setSelectedIndex(position);
                wanCardAdapter.notifyDataSetChanged();

                alipayCheckBox.setChecked(false);
                wechatCheckBox.setChecked(false);
                wanCoinCheckBox.setChecked(false);

                wanCardCheckBox.setChecked(true);
                wanCoinTitleTextView.setText("玩币卡：");
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Closing finishes the screen and reports a cancel to the caller's listener when one is
        // registered.
        if (id == closeButton.getId()) {
            this.finish();
            if (WanApi.onPayListener != null) {
                WanApi.onPayListener.onPayCancel();
            }
        } else if (id == payButton.getId()) {
            onPayButtonClick();
        } else if (id == alipayCheckBox.getId()) {
            // Each payment box click forces its own box on and the other three off, because a
            // CheckBox click alone would toggle it. The card list highlight is cleared with index
            // -1 and the label is updated.
            alipayCheckBox.setChecked(true);
            wechatCheckBox.setChecked(false);
            wanCoinCheckBox.setChecked(false);
            wanCardCheckBox.setChecked(false);
            wanCardAdapter.setSelectedIndex(-1);
            wanCardAdapter.notifyDataSetChanged();
            wanCoinTitleTextView.setText("支付宝：");
        } else if (id == wechatCheckBox.getId()) {
            alipayCheckBox.setChecked(false);
            wechatCheckBox.setChecked(true);
            wanCoinCheckBox.setChecked(false);
            wanCardCheckBox.setChecked(false);
            wanCardAdapter.setSelectedIndex(-1);
            wanCardAdapter.notifyDataSetChanged();
            wanCoinTitleTextView.setText("微信：");
        } else if (id == wanCoinCheckBox.getId()) {
            alipayCheckBox.setChecked(false);
            wechatCheckBox.setChecked(false);
            wanCoinCheckBox.setChecked(true);
            wanCardCheckBox.setChecked(false);
            wanCardAdapter.setSelectedIndex(-1);
            wanCardAdapter.notifyDataSetChanged();
            wanCoinTitleTextView.setText("玩币：");
        } else if (id == wanCardCheckBox.getId()) {
            alipayCheckBox.setChecked(false);
            wechatCheckBox.setChecked(false);
            wanCoinCheckBox.setChecked(false);
            wanCardCheckBox.setChecked(true);
            // Choosing cards preselects the first row. With no cards, selectWanCard becomes null
            // and onPayButtonClick later shows the no-card toast.
            selectWanCard = listOfWanCards.size() > 0 ? listOfWanCards.get(0) : null;
            wanCardAdapter.setSelectedIndex(0);
            wanCardAdapter.notifyDataSetChanged();
            wanCoinTitleTextView.setText("玩币卡：");
        } else if (id == goMineButton.getId()) {
            Intent intent = new Intent(PayCenterActivity.this, MineActivity.class);
            // SINGLE_TOP reuses MineActivity when it is already on top instead of stacking another
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }

    /**
     * Follows the first matching branch: Alipay, then WeChat, then balance, then cards when no
     * other box is checked. For balance and cards, a user with a mobile number gets the plain
     * confirm dialog and one without gets the bind-mobile dialog; both dialogs can lead to the
     * same pay call.
     */
    public void onPayButtonClick() {
        if (!UserManager.getInstance().isLogined()) {
            Toaster.show(this, "用户没有登录");
            return;
        }
        User user = UserManager.getInstance().getUser();
        if (alipayCheckBox.isChecked()) {
            payByAlipay();
        } else if (wechatCheckBox.isChecked()) {
            payByWechat();
        } else if (wanCoinCheckBox.isChecked() && balance < paid) {
            showConfirmDialog(0, "去充值", "余额不足，是否充值玩币？");
        } else if (wanCoinCheckBox.isChecked() && user.isMobileExist()) {
            // paid / 100 is integer division, so a paid value of 1200 shows as 12.
            showConfirmDialog(1, "确认支付", "本次支付将消耗" + paid / 100 + "玩币，确认支付");
        } else if (wanCoinCheckBox.isChecked()) {
            showGoToSetMobileDialog(1, "本次支付将消耗" + paid / 100 + "玩币，确认支付");
        } else if (listOfWanCards.size() == 0 || selectWanCard == null) {
            Toaster.show(this, "没有玩币卡");
        } else if (user.isMobileExist()) {
            showConfirmDialog(2, "确认支付", "本次支付将扣除玩币卡余额" + paid / 100 + "元，确认支付");
        } else {
            showGoToSetMobileDialog(2, "本次支付将扣除玩币卡余额" + paid / 100 + "元，确认支付");
        }
    }

    /**
     * type selects the positive action. 0 opens top-up with request 10001, and onActivityResult
     * refreshes the balance when that screen returns result 10001. 1 pays by balance and 2 pays by
     * card. Cancel only dismisses the dialog.
     */
    private void showConfirmDialog(final int type, String positiveButtonTitle, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case 0:
                        Intent intent = new Intent(PayCenterActivity.this, WanCoinTopUpActivity.class);
                        startActivityForResult(intent, 10001);
                        break;
                    case 1:
                        payByWanCoin();
                        break;
                    case 2:
                        payByWanCard();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setTitle(message);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * The screen finishes only when the user presses the button, so the listener callbacks have
     * already run before it closes.
     */
    private void showPaySuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PayCenterActivity.this.finish();
            }
        });
        builder.setTitle("支付成功");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The positive button pays anyway, using the same type mapping as showConfirmDialog but
     * without the top-up case. The negative button opens SetMobileActivity and finishes this
     * screen without paying.
     */
    private void showGoToSetMobileDialog(final int type, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("确认支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case 1:
                        payByWanCoin();
                        break;
                    case 2:
                        payByWanCard();
                        break;
                    default:
                        break;
                }
            }

        });

        builder.setNegativeButton("前去绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PayCenterActivity.this, SetMobileActivity.class);
                startActivity(intent);
                PayCenterActivity.this.finish();
            }
        });

        builder.setTitle(title);
        builder.setMessage("亲，您即将产生付费行为，建议绑定手机号确保账号安全哦");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map
     * returns to the main thread through mHandler, tagged with SDK_PAY_FLAG.
     */
    private void toAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayCenterActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Creates the server order first. A successful reply must carry alipay_str, which is handed to
     * the Alipay SDK, and order_id, which is stored in financeManager for the later result. A
     * reply with isSuccess false only shows its message. The loading dialog hides on complete or
     * error, before the Alipay result arrives.
     */
    private void payByAlipay() {
        LoadingDialog.show(this);
        financeManager.pay(outTradeNo, name, price, num, paid, serverId, extra, 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(NetData netData) {
                        if (netData.isSuccess()) {
                            String orderInfo = netData.getString("alipay_str");
                            financeManager.setPayResultOrderId(netData.getString("order_id"));
                            toAlipay(orderInfo);
                        } else {
                            Toaster.show(PayCenterActivity.this, netData.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.hide();
                        Toaster.show(PayCenterActivity.this, e.getMessage());
                        if (WanApi.onPayListener != null) {
                            // onError covers stream failures; the listener hears the failure here
                            // with the same Throwable that was shown in the toast.
                            WanApi.onPayListener.onPayFailure(financeManager.getPayResult(false), e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                    }
                });
    }

    /**
     * Resets WebActivity.isWechatOpened before launch and opens the pay url in WebActivity with
     * request 10001. onActivityResult checks the order on the server when that screen returns
     * result 20001.
     */
    private void toWechat(String url) {
        WebActivity.isWechatOpened = false;
        Intent intent = new Intent(PayCenterActivity.this, WebActivity.class);
        intent.putExtra("title", "微信支付");
        intent.putExtra("url", url);
        intent.putExtra("wechat", true);
        startActivityForResult(intent, 10001);
    }

    /**
     * Same order flow as payByAlipay, but the reply's url is opened in WebActivity. order_id is
     * stored before the launch so that onActivityResult can query it.
     */
    private void payByWechat() {
        LoadingDialog.show(this);
        financeManager.pay(outTradeNo, name, price, num, paid, serverId, extra, 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(NetData netData) {
                        if (netData.isSuccess()) {
                            financeManager.setPayResultOrderId(netData.getString("order_id"));
                            String url = netData.getString("url");
                            toWechat(url);
                        } else {
                            Toaster.show(PayCenterActivity.this, netData.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.hide();
                        Toaster.show(PayCenterActivity.this, e.getMessage());
                        if (WanApi.onPayListener != null) {
                            WanApi.onPayListener.onPayFailure(financeManager.getPayResult(), e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                    }
                });
    }

    /**
     * Success is taken from onComplete, and onNext is ignored. The cached user balance is lowered
     * locally by paid, then the listener hears success and the success dialog is shown.
     */
    private void payByWanCoin() {
        LoadingDialog.show(this);
        financeManager.payByWanCoin(outTradeNo, name, price, num, paid, serverId, extra)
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
                        Toaster.show(PayCenterActivity.this, e.getMessage());
                        if (WanApi.onPayListener != null) {
                            WanApi.onPayListener.onPayFailure(financeManager.getPayResult(), e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                        User user = UserManager.getInstance().getUser();
                        user.minusBalance(paid);
                        if (WanApi.onPayListener != null) {
                            WanApi.onPayListener.onPaySuccess(financeManager.getPayResult());
                        }
                        showPaySuccessDialog();
                    }
                });
    }

    /**
     * Needs selectWanCard to be non-null; onPayButtonClick only reaches the card dialogs after
     * checking for that. onComplete alone signals success, and no local balance is changed on this
     * path.
     */
    private void payByWanCard() {
        LoadingDialog.show(this);
        financeManager.payByWanCard(outTradeNo, name, price, num, paid, selectWanCard.getId(), serverId, extra)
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
                        Toaster.show(PayCenterActivity.this, e.getMessage());
                        if (WanApi.onPayListener != null) {
                            WanApi.onPayListener.onPayFailure(financeManager.getPayResult(), e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                        if (WanApi.onPayListener != null) {
                            WanApi.onPayListener.onPaySuccess(financeManager.getPayResult());
                        }
                        showPaySuccessDialog();
                    }
                });
    }

    /**
     * Reloads the user from the server and redraws the balance. On error the earlier value stays
     * and a toast is shown. It is also called again after a top-up returns.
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
                        balance = user.getBalance();
                        DecimalFormat df = new DecimalFormat("0.00");
                        String wanbi = df.format(balance / 100.0);
                        wanbiTextView.setText(wanbi);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.show(PayCenterActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Asks for cards usable for the total paid. On reply the shared list is refilled, the first
     * card is preselected, the count is shown, and the list view is resized before the adapter
     * refreshes.
     */
    private void getAvailableWanCard() {
        financeManager.getAvailableWanCard(paid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<WanCard>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<WanCard> list) {
                        listOfWanCards.clear();
                        listOfWanCards.addAll(list);
                        if (listOfWanCards.size() > 0) {
                            selectWanCard = listOfWanCards.get(0);
                        }
                        wanCardCountTextView.setText(listOfWanCards.size() + " 张可用");
                        setListViewHeightBasedOnItems(wanCardListView);
                        wanCardAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.show(PayCenterActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 重新设置ListView组件的高度
     *
     * @param listView ListView组件
     * @return 是否设置成功
     */
    public boolean setListViewHeightBasedOnItems(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            // item 的总数
            int numberOfItems = listAdapter.getCount();
            // item 的总高度
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
                // height.
                View item = listAdapter.getView(itemPos, null, listView);
                // 测量View组件的高度
                // 作用,将子组件的高度从新计算,根据当前组件弹性模式
                // (即:子组件的layout_height是否为"wrap_content")
                item.measure(0, 0);
                // 将当前View组件的高度加入到totalItemsHeight中
                totalItemsHeight += item.getMeasuredHeight();
            }

            // 获取实际的高度
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);
            // A ListView inside a ScrollView does not grow to fit its rows, so its height is set
            // to the sum: three 60px rows with a 2px divider give 180 + 4 = 184.
            ViewGroup.LayoutParams params = listView.getLayoutParams(); // 取出布局参数
            params.height = totalItemsHeight + totalDividersHeight;     // 设置布局高度，item总高度+分割线总高度
            listView.setLayoutParams(params);                           // 添加布局参数
            listView.requestLayout();                                   // 刷新布局

            // After the resize, the scroll view is moved back to the top.
            scrollView.smoothScrollTo(0, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage runs there and may
     * update views and show dialogs.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    // Only the status string decides the outcome; any status other than the
                    // success value is reported as a failure with a new Error.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (WanApi.onPayListener != null) {
                            // On these paths getPayResult receives true for success and false for
                            // failure.
                            WanApi.onPayListener.onPaySuccess(financeManager.getPayResult(true));
                        }
                        showPaySuccessDialog();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toaster.show(PayCenterActivity.this, "支付失败");
                        if (WanApi.onPayListener != null) {
                            WanApi.onPayListener.onPayFailure(financeManager.getPayResult(false), new Error());
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Request 10001 is shared by the top-up and WeChat screens, and the result code picks the
        // branch: 10001 refreshes the balance, and 20001 asks the server whether the stored order
        // was paid.
        if (requestCode == 10001 && resultCode == 10001) {
            getBalance();
        } else if (requestCode == 10001 && resultCode == 20001) {
            LoadingDialog.show(PayCenterActivity.this);
            final String orderId = financeManager.getPayResult().getOrderId();
            HashMap<String, Object> params = new HashMap<>();
            params.put("order_id", orderId);
            // Queries check_order with the order id stored by the last pay call. The loading
            // dialog hides on complete or on error.
            OneHttpClient.getInstance().request(params, "sdk/order/check_order")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<NetData>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(NetData netData) {
                            // A getIntFromObject value of 0 counts as unpaid, and any other value
                            // counts as paid and shows the success dialog. Both branches act only
                            // when a listener is registered.
                            if (netData.getIntFromObject() == 0 && WanApi.onPayListener != null) {
                                Toaster.show(PayCenterActivity.this, "未支付");
                                WanApi.onPayListener.onPayFailure(financeManager.getPayResult(false), new Error());
                            } else if (WanApi.onPayListener != null) {
                                WanApi.onPayListener.onPaySuccess(financeManager.getPayResult(true));
                                showPaySuccessDialog();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.hide();
                            Toaster.show(PayCenterActivity.this, e.getMessage());
                            if (WanApi.onPayListener != null) {
                                WanApi.onPayListener.onPayFailure(financeManager.getPayResult(false), e);
                            }
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.hide();
                        }
                    });
        } else if (requestCode == 20000 && resultCode == 20001) {
            //弹出安装窗口把程序安装到手机中
            SystemUtils.installYqwbApp(PayCenterActivity.this);
        }
    }
}
