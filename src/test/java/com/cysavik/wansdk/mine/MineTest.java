/*
 * Walks through the account center reached by WanApi.showMine and the screens it opens: profile
 * and auto-login, the real-name check, card pages with refresh and load-more, consume records,
 * binding and changing a mobile, changing the password, sub-account remarks and contact details.
 * Each test logs a fresh account in with SdkLoginSupport and seeds the shared StubServer first.
 * failNext makes one request fail, so error toasts can be checked before a retry succeeds. Pages
 * load 10 items at a time, and pull drags the pull-to-refresh frame to trigger either a refresh or
 * the next page, depending on the direction and the list position.
 */
package com.cysavik.wansdk.mine;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.finance.FinanceManager;
import com.cysavik.wansdk.finance.SdkLoginSupport;
import com.cysavik.wansdk.network.ImageLoader;
import com.cysavik.wansdk.storage.UserProfile;
import com.cysavik.wansdk.user.SignUpByTouristActivity;
import com.cysavik.wansdk.user.User;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Card expiry as Unix seconds one day ahead; subtracting two days from it gives a card that
     * expired yesterday.
     */
    private static final long FUTURE = System.currentTimeMillis() / 1000 + 86400;

    private SdkLoginSupport t;

    private MineActivity openMine() throws Exception {
        WanApi.showMine();
        return next(MineActivity.class);
    }

    /**
     * 15 plus the nanoTime remainder padded to nine digits gives an 11-digit number; for example,
     * 42 becomes 15000000042.
     */
    private static String mobile() {
        return "15" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** Drags the frame from one height to another and lets go. */
    private static void pull(View frame, int fromY, int toY) {
        // Sends four events 20 ms apart: a down at fromY, a move halfway, a move to toY and an up
        // there; pull(frame, 400, 50) passes 400, 225, 50, 50, which is an upward drag.
        long now = SystemClock.uptimeMillis();
        int[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, actions[i], 20, ys[i], 0));
        }
    }

    private static void scrollToEnd(AbsListView list) {
        // Selecting the last row and idling for 100 ms leaves the list at its end, the position
        // from which an upward pull loads more instead of refreshing.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void showsUserSwitchesAutoLoginGuardsTouristAndLogsOut() throws Exception {
        t = new SdkLoginSupport().login(mobile());
        // 1234 in hundredths shows as 12.34.
        t.server.creditCoins(t.username, 1234);
        WanApi.wanLogoutListener = () -> true;
        MineActivity m = openMine();
        assertEquals(t.username, text(m, "usernameTextView"));
        waitText(m, "balanceTextView", "12.34");
        Switch autoLogin = ResourceUtils.findView(m, "autoLoginSwitch");
        assertTrue(autoLogin.isChecked());
        // Auto-login starts on, and one click stores 1 in the profile.
        autoLogin.performClick();
        assertEquals(1, UserProfile.getInstance().getAutoLogin());

        // While the user is flagged as a tourist, the consume record button leads to tourist
        // sign-up instead; the flag is reset so the logout below runs for a normal user.
        UserManager.getInstance().getUser().setTourist(true);
        click(m, "consumeRecordButton");
        assertEquals(SignUpByTouristActivity.class.getName(), nextIntent().getComponent().getClassName());
        UserManager.getInstance().getUser().setTourist(false);

        click(m, "logoutButton");
        Intent confirmIntent = nextIntent();
        ConfirmDialog confirm = Robolectric.buildActivity(ConfirmDialog.class, confirmIntent).setup().get();
        assertEquals("确认退出登录？", text(confirm, "msgTextView"));
        // Confirming gives result 20001, which the account center treats as logout: the user is
        // logged out and the screen finishes.
        click(confirm, "confirmButton");
        assertEquals(20001, shadowOf(confirm).getResultCode());
        shadowOf(m).receiveResult(confirmIntent, 20001, null);
        assertFalse(UserManager.getInstance().isLogined());
        assertTrue(m.isFinishing());
    }

    @Test
    public void identityAuthenticationChecksIdThenBinds() throws Exception {
        t = new SdkLoginSupport().login(null);
        click(openMine(), "identityButton");
        IdentityAuthenticationActivity a = next(IdentityAuthenticationActivity.class);
        assertEquals("您还未实名认证", text(a, "tipTextView"));
        type(a, "realNameEditText", "张三");
        // The two id numbers differ only in the final check character; the first is expected to be
        // rejected and the second accepted.
        type(a, "idNumberEditText", "110105194912310021");
        click(a, "submitButton");
        untilToast("身份证无效");
        type(a, "idNumberEditText", "11010519491231002X");
        click(a, "submitButton");
        untilToast("实名认证成功");
        assertTrue(a.isFinishing());
        assertEquals(1, UserManager.getInstance().getUser().getIdentityAuthentication());
    }

    @Test
    public void myWanCardsPageRefreshAndLoadMore() throws Exception {
        t = new SdkLoginSupport().login(null);
        // Eleven valid cards fill one page of 10 plus one more, and the extra card that expired
        // yesterday appears only on the all-cards page.
        for (int i = 0; i < 11; i++) {
            t.server.giveCard(t.username, "卡" + i, 1000, FUTURE);
        }
        t.server.giveCard(t.username, "过期卡", 1000, FUTURE - 2 * 86400);
        click(openMine(), "myWanCoinCardButton");
        MyWanCardActivity a = next(MyWanCardActivity.class);
        MyWanCardFragment[] pages = new MyWanCardFragment[2];
        // Stores the fragments by their index argument, 0 for the usable page and 1 for the all
        // page, and waits until both have views.
        until(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof MyWanCardFragment && f.getView() != null) {
                    pages[f.getArguments().getInt("index")] = (MyWanCardFragment) f;
                }
            }
            return pages[0] != null && pages[1] != null;
        });
        int gridId = ResourceUtils.getId(a, "gridView");
        int frameId = ResourceUtils.getId(a, "ptr_frame");
        AbsListView usable = pages[0].getView().findViewById(gridId);
        AbsListView all = pages[1].getView().findViewById(gridId);
        until(() -> usable.getAdapter().getCount() == 10 && all.getAdapter().getCount() == 10);
        View row = usable.getAdapter().getView(0, null, usable);
        // A balance of 1000 shows as ￥10.
        assertEquals("￥10", ((TextView) row.findViewById(ResourceUtils.getId(a, "balanceTextView"))).getText().toString());

        ImageLoader.loadWithoutPlaceholder(a, "", new ImageView(a));
        // The next card_use request fails once, so the first pull shows the error and the second
        // pull loads page 2 with the eleventh card.
        t.server.failNext("sdk/member/card_use", 1, "网络错误");
        scrollToEnd(usable);
        pull(pages[0].getView().findViewById(frameId), 400, 50);
        untilToast("网络错误");
        pull(pages[0].getView().findViewById(frameId), 400, 50);
        until(() -> usable.getAdapter().getCount() == 11);
        scrollToEnd(all);
        pull(pages[1].getView().findViewById(frameId), 400, 50);
        // The all page reaches 12 items: eleven valid cards plus the expired one, which sits at
        // position 11 with the used mark visible.
        until(() -> all.getAdapter().getCount() == 12);
        View expired = all.getAdapter().getView(11, null, all);
        assertEquals(View.VISIBLE, expired.findViewById(ResourceUtils.getId(a, "usedImageView")).getVisibility());

        // Back at the top, a downward pull refreshes and reloads only the first page of 10.
        usable.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(pages[0].getView().findViewById(frameId), 50, 400);
        until(() -> usable.getAdapter().getCount() == 10);
        click(a, "backButton");
        assertTrue(a.isFinishing());
    }

    @Test
    public void consumeRecordsPageWithPayMethod() throws Exception {
        t = new SdkLoginSupport().login(null);
        t.server.creditCoins(t.username, 100000);
        for (int i = 0; i < 11; i++) {
            // Eleven coin payments made directly through FinanceManager, each blocking until done,
            // give 11 records; the newest, 礼包10, is listed first.
            FinanceManager.getInstance().payByWanCoin("R" + i, "礼包" + i, 100, 1, 100, "s1", null).ignoreElements().blockingAwait();
        }
        click(openMine(), "consumeRecordButton");
        ConsumeRecordActivity a = next(ConsumeRecordActivity.class);
        ListView list = ResourceUtils.findView(a, "list_view");
        until(() -> list.getAdapter().getCount() == 10);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("玩币", ((TextView) row.findViewById(ResourceUtils.getId(a, "payMethodTextView"))).getText().toString());
        assertEquals("礼包10", ((TextView) row.findViewById(ResourceUtils.getId(a, "goodsTextView"))).getText().toString());
        assertEquals("-1", ((TextView) row.findViewById(ResourceUtils.getId(a, "amountTextView"))).getText().toString());
        // The next consume_record request fails once, so the first upward pull shows the toast and
        // the retry loads the eleventh record.
        t.server.failNext("sdk/member/consume_record", 1, "网络错误");
        scrollToEnd(list);
        pull(ResourceUtils.findView(a, "ptr_frame"), 400, 50);
        untilToast("网络错误");
        pull(ResourceUtils.findView(a, "ptr_frame"), 400, 50);
        until(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void bindsMobileThenChangesIt() throws Exception {
        t = new SdkLoginSupport().login(null);
        String first = mobile();
        MineActivity m = openMine();
        click(m, "setMobileButton");
        SetMobileActivity set = next(SetMobileActivity.class);
        type(set, "mobileEditText", first);
        click(set, "verificationCodeButton");
        untilToast("验证码已发送");
        // The server keeps the last code sent to each number, so the test reads the code from
        // there.
        type(set, "verificationCodeEditText", t.server.lastCode(first));
        click(set, "submitButton");
        untilToast("绑定手机号成功");
        assertEquals(10000, shadowOf(set).getResultCode());
        assertEquals(first, UserManager.getInstance().getUser().getMobile());

        String second = mobile();
        // With a mobile now bound, the same button opens the bound-mobile screen instead of the
        // binding one.
        click(m, "setMobileButton");
        SettedMobileActivity setted = next(SettedMobileActivity.class);
        click(setted, "resetButton");
        Intent verifyIntent = nextIntent();
        VerifyOldMobileActivity verify = Robolectric.buildActivity(VerifyOldMobileActivity.class, verifyIntent).setup().get();
        click(verify, "verificationCodeButton");
        untilToast("验证码已发送");
        // The change starts by verifying a code sent to the old number.
        type(verify, "verificationCodeEditText", t.server.lastCode(first));
        click(verify, "submitButton");
        Intent resetIntent = nextIntent();
        ResetMobileActivity reset = Robolectric.buildActivity(ResetMobileActivity.class, resetIntent).setup().get();
        type(reset, "mobileEditText", second);
        click(reset, "verificationCodeButton");
        // No toast is awaited here, so the test polls until the server has issued a code for the
        // new number.
        until(() -> t.server.lastCode(second) != null);
        type(reset, "verificationCodeEditText", t.server.lastCode(second));
        click(reset, "submitButton");
        untilToast("绑定手机号成功");
        assertEquals(second, UserManager.getInstance().getUser().getMobile());
        // Results are handed back down the chain, from reset to verify and from verify to the
        // bound-mobile screen; each screen finishes and passes 10000 on.
        shadowOf(verify).receiveResult(resetIntent, 10000, null);
        shadowOf(setted).receiveResult(verifyIntent, 10000, null);
        assertTrue(verify.isFinishing() && setted.isFinishing());
        assertEquals(10000, shadowOf(setted).getResultCode());
    }

    @Test
    public void changesPasswordAndKeepsNewToken() throws Exception {
        t = new SdkLoginSupport().login(null);
        click(openMine(), "setPasswordButton");
        SetPasswordActivity a = next(SetPasswordActivity.class);
        User user = UserManager.getInstance().getUser();
        String oldToken = user.getToken();
        type(a, "oldPasswordEditText", "123456");
        // Three characters break the 6-to-14 rule, while abcdef12 has eight and passes.
        type(a, "newPasswordEditText", "abc");
        click(a, "submitButton");
        untilToast("密码要求6-14位字母或数字，注意区分大小写");
        type(a, "newPasswordEditText", "abcdef12");
        click(a, "submitButton");
        untilToast("修改密码成功");
        // Changing the password replaces the token, and fetching the remote user with the new
        // token still returns the same account.
        assertNotEquals(oldToken, user.getToken());
        assertEquals(t.username, UserManager.getInstance().getRemoteUser().blockingFirst().getUsername());
    }

    @Test
    public void editsSubAccountRemark() throws Exception {
        t = new SdkLoginSupport().login(null);
        click(openMine(), "mySubAccountButton");
        MySubAccountActivity a = next(MySubAccountActivity.class);
        ListView list = ResourceUtils.findView(a, "listView");
        // A new account has exactly one sub-account.
        until(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(ResourceUtils.getId(a, "remarkTextView")).performClick();
        Intent editIntent = nextIntent();
        EditSubAccountRemarkDialog edit = Robolectric.buildActivity(EditSubAccountRemarkDialog.class, editIntent).setup().get();
        type(edit, "remarkEditText", "主力号");
        click(edit, "confirmButton");
        untilToast("编辑成功");
        assertEquals(10000, shadowOf(edit).getResultCode());
        // Handing result 10000 back makes the list reload, which shows the remark in full-width
        // parentheses.
        shadowOf(a).receiveResult(editIntent, 10000, null);
        until(() -> "（主力号）".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(ResourceUtils.getId(a, "remarkTextView2"))).getText().toString()));
    }

    @Test
    public void contactShowsTelAndQq() throws Exception {
        t = new SdkLoginSupport().login(null);
        click(openMine(), "contactButton");
        ContactActivity a = next(ContactActivity.class);
        assertEquals("客服电话：", text(a, "telTitleTextView"));
        // The same QQ number appears on the pay center's service line.
        assertEquals("400-000-0000", text(a, "telTextView"));
        assertEquals("客服QQ：", text(a, "qqTitleTextView"));
        assertEquals("800000000", text(a, "qqTextView"));
    }
}
