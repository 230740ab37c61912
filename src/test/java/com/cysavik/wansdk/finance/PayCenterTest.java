/*
 * Drives the pay center screen end to end under Robolectric: each test logs a fresh account in
 * through SdkLoginSupport, seeds coins or cards on the shared StubServer, opens the screen through
 * WanApi.pay and then taps views found by resource name. Outcomes are read from the PayRecorder
 * that WanApi.pay reports to, from toasts and dialogs, and from server or UserManager state.
 * Screens that the pay center starts are not launched by Robolectric. Instead a test takes the
 * started intent, builds that activity itself and hands its result code back with receiveResult,
 * so the call order in each test follows the real flow.
 */
package com.cysavik.wansdk.finance;

import static com.cysavik.wansdk.SdkTestSupport.click;
import static com.cysavik.wansdk.SdkTestSupport.next;
import static com.cysavik.wansdk.SdkTestSupport.nextIntent;
import static com.cysavik.wansdk.SdkTestSupport.type;
import static com.cysavik.wansdk.SdkTestSupport.until;
import static com.cysavik.wansdk.SdkTestSupport.untilToast;
import static com.cysavik.wansdk.finance.SdkLoginSupport.text;
import static com.cysavik.wansdk.finance.SdkLoginSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.mine.SetMobileActivity;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.web.WebActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayCenterTest {
    /**
     * Card expiry as Unix seconds one day from now, so cards given with it stay valid for the
     * whole test; for example, now at 1,000,000 s gives 1,086,400.
     */
    private static final long FUTURE = System.currentTimeMillis() / 1000 + 86400;

    /**
     * JUnit makes a new test instance per method, so each test gets its own recorder; open()
     * passes it as the pay listener so assertions can poll its fields.
     */
    private final SdkLoginSupport.PayRecorder pay = new SdkLoginSupport.PayRecorder();
    /**
     * Set by each test's login call and gives access to the server and the generated username.
     */
    private SdkLoginSupport t;

    /** WanApi.pay for 2 x 6.00 yuan, waits until the card list has come. */
    private PayCenterActivity open() throws Exception {
        // The nanoTime suffix keeps order ids apart across tests on the shared server; 600 per
        // unit times 2 units is 1200, shown as the 12.00 total.
        WanApi.pay("T" + System.nanoTime(), "宝石", 600, 2, "s1", null, pay);
        PayCenterActivity a = next(PayCenterActivity.class);
        // Later assertions on the card count and card rows depend on this wait having passed.
        until(() -> text(a, "wanCardCountTextView").endsWith("张可用"));
        return a;
    }

    /**
     * Checks the newest dialog's title before pressing its positive button, so a wrong dialog
     * fails here rather than by a later timeout.
     */
    private static void confirm(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsOrderUserServiceBalanceAndUsableCards() throws Exception {
        t = new SdkLoginSupport().login(null);
        // 5000 coins in hundredths show as 50.00 once the balance has loaded.
        t.server.creditCoins(t.username, 5000);
        // Of the two cards, only the 2000 one reaches the 1200 total, and only one card is
        // expected to count as usable below.
        t.server.giveCard(t.username, "二十元卡", 2000, FUTURE);
        t.server.giveCard(t.username, "五元卡", 500, FUTURE);
        PayCenterActivity a = open();
        waitText(a, "wanbiTextView", "50.00");
        assertEquals("1 张可用", text(a, "wanCardCountTextView"));
        assertEquals("（购买商品：宝石）", text(a, "productTextView"));
        assertEquals("12.00", text(a, "totalPriceTextView"));
        assertEquals(t.username, text(a, "usernameTextView"));
        assertEquals(UserManager.getInstance().getUser().getUserId(), text(a, "uidTextView"));
        assertEquals("客服QQ：800000000", text(a, "serviceQQTextView"));
        ListView list = ResourceUtils.findView(a, "wanCardListView");
        View row = list.getAdapter().getView(0, null, list);
        // A card balance of 2000 appears in the row as 20, in whole units.
        assertEquals("20", ((TextView) row.findViewById(ResourceUtils.getId(a, "wanCardBalanceTextView"))).getText().toString());
    }

    @Test
    public void alipayFailsUnlessPaidThenSucceeds() throws Exception {
        t = new SdkLoginSupport().login(null);
        PayCenterActivity a = open();
        // No result status has been queued on PayTask yet, and the test expects this first attempt
        // to fail with a toast and no success.
        click(a, "payButton");
        until(() -> pay.failure != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(pay.success);

        // With this status queued, the next Alipay call reports success, so the same button now
        // completes the order.
        PayTask.setNextResultStatus("9000");
        click(a, "payButton");
        until(() -> pay.success != null);
        assertTrue(pay.success.isSuccess());
        // The reported order id must be the one the server created last, not the game's own
        // T-prefixed id.
        assertEquals(t.server.lastOrderId(), pay.success.getOrderId());
        assertEquals("支付成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void wechatOpensWeixinLinkThenChecksOrder() throws Exception {
        t = new SdkLoginSupport().login(null);
        PayCenterActivity a = open();
        // Ticking the WeChat option makes the pay button start WebActivity with the wechat extra
        // instead of calling PayTask.
        click(a, "wechatCheckBox");
        click(a, "payButton");
        Intent webIntent = nextIntent();
        assertTrue(webIntent.getBooleanExtra("wechat", false));
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, webIntent).setup();
        WebView webView = ResourceUtils.findView(web.get(), "webView");
        assertEquals(webIntent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        // A weixin: link is intercepted instead of loaded, and the activity starts an intent for
        // that URI, which the next line checks.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", nextIntent().getDataString());
        // Leaving the web screen and coming back, as happens when control returns from the WeChat
        // app, finishes it with result 20001.
        web.pause().stop().restart().start().resume();
        assertTrue(web.get().isFinishing());
        assertEquals(20001, shadowOf(web.get()).getResultCode());

        // Result 20001 makes the pay center ask the server about the order; the order is still
        // unpaid, so the listener gets a failure and a toast.
        shadowOf(a).receiveResult(webIntent, 20001, null);
        until(() -> pay.failure != null);
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());

        // After the server marks the order paid, the same result triggers a second check that now
        // reports success.
        assertTrue(t.server.markOrderPaid(t.server.lastOrderId()));
        shadowOf(a).receiveResult(webIntent, 20001, null);
        until(() -> pay.success != null);
        assertTrue(pay.success.isSuccess());
    }

    @Test
    public void wanCoinPaysAfterConfirmAndLowersBalance() throws Exception {
        // A bound mobile is needed here, because without one the coin path stops at the binding
        // prompt tested below; the nanoTime remainder varies the number between runs.
        t = new SdkLoginSupport().login("135" + System.nanoTime() % 100000000);
        t.server.creditCoins(t.username, 5000);
        PayCenterActivity a = open();
        waitText(a, "wanbiTextView", "50.00");
        click(a, "wanCoinCheckBox");
        click(a, "payButton");
        // The title is built from the 1200 total, shown as 12 coins.
        confirm("本次支付将消耗12玩币，确认支付");
        until(() -> pay.success != null);
        // 5000 minus 1200 leaves 3800 on the cached user.
        assertEquals(3800, UserManager.getInstance().getUser().getBalance());
        assertEquals("支付成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void wanCoinWithoutMobileOffersBinding() throws Exception {
        t = new SdkLoginSupport().login(null);
        t.server.creditCoins(t.username, 5000);
        PayCenterActivity a = open();
        waitText(a, "wanbiTextView", "50.00");
        click(a, "wanCoinCheckBox");
        click(a, "payButton");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲，您即将产生付费行为，建议绑定手机号确保账号安全哦", shadowOf(dialog).getMessage().toString());
        // The negative button is the binding choice: it starts SetMobileActivity and closes the
        // pay center without paying.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(SetMobileActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertNull(pay.success);
    }

    @Test
    public void tickedWanCardIsTheOneCharged() throws Exception {
        t = new SdkLoginSupport().login("136" + System.nanoTime() % 100000000);
        String first = t.server.giveCard(t.username, "二十元卡", 2000, FUTURE);
        String second = t.server.giveCard(t.username, "三十元卡", 3000, FUTURE);
        PayCenterActivity a = open();
        ListView list = ResourceUtils.findView(a, "wanCardListView");
        // Selects the card row at position 1 before the card option is ticked; the assertions
        // below show which card was charged.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        click(a, "wanCardCheckBox");
        click(a, "payButton");
        confirm("本次支付将扣除玩币卡余额12元，确认支付");
        until(() -> pay.success != null);

        Map<String, Long> balances = new HashMap<>();
        // Reads the cards back through FinanceManager, with balances in whole units.
        List<WanCard> cards = FinanceManager.getInstance().getAllWanCard(1, 10, 1).blockingFirst();
        for (WanCard card : cards) {
            balances.put(card.getId(), card.getBalance());
        }
        // The first card drops from 20 to 8 by the 12 total, and the second keeps its 30.
        assertEquals(8L, (long) balances.get(first));
        assertEquals(30L, (long) balances.get(second));
    }

    @Test
    public void closeCancels() throws Exception {
        t = new SdkLoginSupport().login(null);
        PayCenterActivity a = open();
        // Closing reports a cancel to the listener as well as finishing the screen.
        click(a, "closeButton");
        assertTrue(a.isFinishing());
        assertTrue(pay.cancelled);
    }

    @Test
    public void shortBalanceOffersTopUpAndNewBalanceIsUsed() throws Exception {
        // No coins are credited, so the coin payment falls short and the screen offers a top-up.
        t = new SdkLoginSupport().login("137" + System.nanoTime() % 100000000);
        PayCenterActivity a = open();
        click(a, "wanCoinCheckBox");
        click(a, "payButton");
        confirm("余额不足，是否充值玩币？");
        Intent topUpIntent = nextIntent();
        WanCoinTopUpActivity top = Robolectric.buildActivity(WanCoinTopUpActivity.class, topUpIntent).setup().get();
        assertTrue(((RadioButton) ResourceUtils.findView(top, "alipayRadioButton")).isChecked());
        // Ten nines are typed but the paid label shows nine, so the field does not keep the full
        // typed value.
        type(top, "otherCoinsEditText", "9999999999");
        assertEquals("999999999.00", text(top, "paidTextView"));
        // A preset button replaces the typed amount, giving 20.00.
        click(top, "coinsButton_20");
        assertEquals("20.00", text(top, "paidTextView"));
        click(top, "wechatRadioButton");
        click(top, "payButton");
        Intent webIntent = nextIntent();
        assertEquals(WebActivity.class.getName(), webIntent.getComponent().getClassName());
        assertTrue(t.server.markOrderPaid(t.server.lastOrderId()));
        // Handing back 20001 from the web screen makes the top-up screen check its order, refresh
        // the balance to 20.00 and set result 10001.
        shadowOf(top).receiveResult(webIntent, 20001, null);
        waitText(top, "balanceTextView", "20.00");
        assertEquals(10001, shadowOf(top).getResultCode());

        // Result 10001 makes the pay center reload the coin balance, and 20.00 now covers the 12
        // total.
        shadowOf(a).receiveResult(topUpIntent, 10001, null);
        waitText(a, "wanbiTextView", "20.00");
        click(a, "payButton");
        confirm("本次支付将消耗12玩币，确认支付");
        until(() -> pay.success != null);
        // The detour through top-up must not have reported a cancel.
        assertFalse(pay.cancelled);
    }
}
