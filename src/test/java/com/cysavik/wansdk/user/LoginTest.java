/*
 * Drives the SDK's login screens under Robolectric against a local StubServer. Each test seeds
 * accounts on the server, initialises the SDK, then steps through the activities with the static
 * helpers of SdkTestSupport. Each next screen is opened from the intent the previous screen
 * started, so each step depends on the one before it having launched its successor. The shared
 * listener records whichever callback fires into result, so tests can wait for either a Player or
 * a Throwable.
 */
package com.cysavik.wansdk.user;

import static com.cysavik.wansdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.wansdk.api.OnLoginListener;
import com.cysavik.wansdk.api.Player;
import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.utils.ResourceUtils;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Read by until conditions: a Player means success and a Throwable means failure. A later
     * callback overwrites an earlier one.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(Player player) {
            result.set(player);
        }

        @Override
        public void onLoginFailure(Throwable e) {
            result.set(e);
        }
    };

    /**
     * Returns the current text of the named view. The view must be a TextView or the cast throws
     * ClassCastException.
     */
    private static String text(android.app.Activity activity, String name) {
        return ((TextView) ResourceUtils.findView(activity, name)).getText().toString();
    }

    @Test
    public void passwordLoginChecksFieldsThenOpensSubAccounts() throws Exception {
        // The third argument is the account's mobile number, as the password-retrieval test shows,
        // and is left null here.
        server().createAccount("player1", "123456", null);
        initSdk();
        LoginActivity login = open(LoginActivity.class, new Intent());
        // Only two characters are typed and no password has been entered yet, but the toast
        // expected is the username one.
        type(login, "usernameEditText", "pl");
        click(login, "loginButton");
        untilToast("请输入4位以上用户名或手机号");
        type(login, "usernameEditText", "player1");
        // Once the username passes, a three-character password is refused with its own toast.
        type(login, "passwordEditText", "123");
        click(login, "loginButton");
        untilToast("密码要求6-14位字母或数字，注意区分大小写");

        type(login, "passwordEditText", "123456");
        click(login, "loginButton");
        // A valid form does not finish the login itself: it starts LoginingActivity with
        // login_type 1000, and the test opens that activity by hand from the intent.
        Intent intent = started(LoginingActivity.class);
        assertEquals(1000, intent.getIntExtra("login_type", 0));
        LoginingActivity logining = open(LoginingActivity.class, intent);
        until(() -> ResourceUtils.findView(logining, "loginedView").getVisibility() == View.VISIBLE);
        // Success is reported with result code 10000 once the logged-in view shows. The activity
        // is finishing by the time one second of main-looper time has been advanced.
        assertEquals(10000, shadowOf(logining).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(logining.isFinishing());

        // The result is handed to LoginActivity by hand here. Code 10000 makes it start
        // SubAccountListActivity and finish.
        shadowOf(login).receiveResult(intent, 10000, null);
        started(SubAccountListActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void autoLoginUsesSavedAccountAndFallsBackToLoginScreen() throws Exception {
        server().createAccount("player2", "123456", null);
        initSdk();
        // Logging player2 in once leaves a saved account, so after the second initSdk,
        // WanApi.login goes straight to LoginingActivity with the saved username.
        login("player2", "123456");
        initSdk();
        WanApi.login(listener);
        Intent intent = started(LoginingActivity.class);
        assertEquals("player2", intent.getStringExtra("username"));
        // The controller is kept so the activity can be taken through pause, stop and destroy.
        // After that, the sub-account list is the next started screen.
        ActivityController<LoginingActivity> logining = Robolectric.buildActivity(LoginingActivity.class, intent).setup();
        until(() -> ResourceUtils.findView(logining.get(), "loginedView").getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        logining.pause().stop().destroy();
        started(SubAccountListActivity.class);

        // Changing the stored password makes the next automatic login fail. The listener then
        // receives the server's message as a Throwable, LoginingActivity finishes, and
        // LoginActivity is started so the player can sign in by hand.
        UserManager.getInstance().getUser().setPassword("654321");
        WanApi.login(listener);
        ActivityController<LoginingActivity> failed = Robolectric.buildActivity(LoginingActivity.class, started(LoginingActivity.class)).setup();
        until(() -> result.get() instanceof Throwable);
        assertEquals("密码错误", ((Throwable) result.get()).getMessage());
        assertTrue(failed.get().isFinishing());
        failed.pause().stop().destroy();
        started(LoginActivity.class);
    }

    @Test
    public void oneStepSignUpShowsTheNewNameAndPassword() throws Exception {
        // Called only to start the server. No account is seeded, because the tourist button
        // creates one.
        server();
        initSdk();
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, "touristButton");
        Intent intent = started(SubAccountListActivity.class);
        assertTrue(login.isFinishing());
        // The latest dialog must no longer be showing once the sub-account list has been started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Opening the list for this new account in turn starts SignUpInfoActivity, which shows the
        // generated name and password.
        open(SubAccountListActivity.class, intent);
        SignUpInfoActivity info = open(SignUpInfoActivity.class, started(SignUpInfoActivity.class));
        User user = UserManager.getInstance().getUser();
        // Generated usernames begin with "wan", and the password text must end in exactly six
        // digits.
        assertTrue(user.getUsername().startsWith("wan"));
        assertEquals("账号：" + user.getUsername(), text(info, "usernameTextView"));
        assertTrue(text(info, "passwordTextView").matches("密码：\\d{6}"));
    }

    @Test
    public void subAccountsListCreateEnterAndSwitch() throws Exception {
        StubServer server = server();
        server.createAccount("player3", "123456", null);
        initSdk();
        // With no saved account, WanApi.login only starts LoginActivity. The helper login then
        // signs player3 in so the list screen has a user.
        WanApi.login(listener);
        started(LoginActivity.class);
        login("player3", "123456");
        SubAccountListActivity list = open(SubAccountListActivity.class, new Intent());
        ListView listView = ResourceUtils.findView(list, "listView");
        until(() -> listView.getCount() == 1);
        // Status 0 on the server is what makes a sub-account show as unavailable when the list is
        // next loaded.
        server.setSubAccountStatus(((SubAccount) listView.getItemAtPosition(0)).getUid(), 0);
        click(list, "createButton");
        until(() -> listView.getCount() == 2);
        assertEquals("小号2", ((TextView) child(row(list, 0), "titleTextView")).getText().toString());

        // A second list screen reloads from the server. In it, the status-0 row has a disabled,
        // relabelled enter button, while the other row's button enters the game and reports a
        // Player with that row's uid.
        SubAccountListActivity list2 = open(SubAccountListActivity.class, new Intent());
        ListView listView2 = ResourceUtils.findView(list2, "listView");
        until(() -> listView2.getCount() == 2);
        TextView disabled = (TextView) child(row(list2, 0), "enterButton");
        assertFalse(disabled.isEnabled());
        assertEquals("不可用", disabled.getText().toString());
        child(row(list2, 1), "enterButton").performClick();
        until(() -> result.get() instanceof Player);
        assertEquals(((SubAccount) listView2.getItemAtPosition(1)).getUid(), ((Player) result.get()).getUid());
        assertTrue(list2.isFinishing());

        // For a tourist, opening the list calls sdk/member/enter_game without any click. The
        // failure queued by failNext surfaces as this toast, and the screen stays open, so
        // createButton still adds a sub-account.
        UserManager.getInstance().getUser().setTourist(true);
        server.failNext("sdk/member/enter_game", 1, "进入游戏失败");
        SubAccountListActivity tourist = open(SubAccountListActivity.class, new Intent());
        untilToast("进入游戏失败");
        click(tourist, "createButton");
        ListView touristList = ResourceUtils.findView(tourist, "listView");
        until(() -> touristList.getCount() == 1);

        // The switch button of the first list screen logs the user out and starts LoginActivity.
        click(list, "switchButton");
        started(LoginActivity.class);
        assertFalse(UserManager.getInstance().isLogined());
    }
}
