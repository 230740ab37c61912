/*
 * Exercises the SDK's sign-up and password-reset screens against the local StubServer: username
 * sign-up with and without real-name fields, mobile sign-up with an SMS code, and a password reset
 * that a later auto-login relies on. signUpSucceeds and sendCode hold the checks the tests share,
 * so each test only types its own form fields before calling them. SMS codes are read back from
 * the server with lastCode. The resend countdown is driven by advancing the main looper's clock
 * rather than by waiting.
 */
package com.cysavik.wansdk.user;

import static com.cysavik.wansdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.storage.UserProfile;
import com.cysavik.wansdk.utils.ResourceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Clicks signUpButton and checks the outcome of a successful sign-up: a success toast, no
     * dialog left showing, result code 10000, the activity finishing, and a logged-in user in
     * UserManager. The caller must have filled in the form first.
     */
    private static void signUpSucceeds(Activity activity) throws Exception {
        click(activity, "signUpButton");
        untilToast("注册成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(UserManager.getInstance().isLogined());
    }

    /**
     * Types the mobile number and requests a code. Waiting for the button to become disabled marks
     * the start of the countdown. The button is returned so callers can check its countdown text.
     */
    private static Button sendCode(Activity activity, String mobile) throws Exception {
        Button button = ResourceUtils.findView(activity, "verificationCodeButton");
        type(activity, "mobileEditText", mobile);
        click(activity, "verificationCodeButton");
        until(() -> !button.isEnabled());
        return button;
    }

    @Test
    public void signUpByUsernameAndItsRealNameVariant() throws Exception {
        StubServer server = server();
        initSdk();
        LoginActivity login = open(LoginActivity.class, new Intent());
        // While the server's agent info is still at its initial value, this button starts the
        // plain username form.
        click(login, "SignUpByUsernameButton");
        SignUpByUsernameActivity plain = open(SignUpByUsernameActivity.class, started(SignUpByUsernameActivity.class));
        type(plain, "usernameEditText", "newuser1");
        type(plain, "passwordEditText", "abc123");
        signUpSucceeds(plain);
        // Left before the answer: the loading dialog of the finished screen is left alone.
        SignUpByUsernameActivity left = open(SignUpByUsernameActivity.class, new Intent());
        type(left, "usernameEditText", "newuser1");
        type(left, "passwordEditText", "abc123");
        click(left, "signUpButton");
        left.finish();
        // newuser1 is already registered, so the refusal toast still appears even though the
        // screen has been finished.
        untilToast("用户名或手机号已注册");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With agent info 1, the same button is expected to start the real-name form instead. The
        // click is repeated inside until, so it is retried until the started activity is that
        // form.
        server.setAgentInfo(1);
        LoginActivity login2 = open(LoginActivity.class, new Intent());
        until(() -> {
            click(login2, "SignUpByUsernameButton");
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next.getComponent().getClassName().equals(SignUpByUsernameWithIDActivity.class.getName());
        });
        SignUpByUsernameWithIDActivity withId = open(SignUpByUsernameWithIDActivity.class, new Intent());
        type(withId, "usernameEditText", "newuser2");
        type(withId, "passwordEditText", "abc123");
        type(withId, "realNameEditText", "张三");
        // This ID number is refused with a toast. The next one, which differs only in its final
        // character, given as lowercase x, is accepted.
        type(withId, "idNumberEditText", "110105194912310021");
        type(withId, "mobileEditText", "13800000002");
        click(withId, "signUpButton");
        untilToast("身份证无效");
        type(withId, "idNumberEditText", "11010519491231002x");
        signUpSucceeds(withId);
    }

    @Test
    public void signUpByMobileWithSmsCode() throws Exception {
        StubServer server = server();
        initSdk();
        SignUpByMobileActivity activity = open(SignUpByMobileActivity.class, new Intent());
        Button button = sendCode(activity, "13800000001");
        // The countdown starts at 60, so one second of looper time leaves 59 in the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重试", button.getText().toString());
        // The code is the one the server recorded for this number, so no real SMS is involved.
        type(activity, "verificationCodeEditText", server.lastCode("13800000001"));
        type(activity, "passwordEditText", "abc123");
        signUpSucceeds(activity);
    }

    @Test
    public void realNameMobileSignUpAndTheCountdownEnds() throws Exception {
        StubServer server = server();
        initSdk();
        SignUpByMobileWithIDActivity activity = open(SignUpByMobileWithIDActivity.class, new Intent());
        Button button = sendCode(activity, "13800000003");
        // 61 seconds is past the 60-second countdown, so the button is enabled again with its
        // first label. A second request restarts the count, and after 10 more seconds it reads 60
        // - 10 = 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
        sendCode(activity, "13800000003");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50秒后重试", button.getText().toString());

        type(activity, "verificationCodeEditText", server.lastCode("13800000003"));
        type(activity, "passwordEditText", "abc123");
        type(activity, "realNameEditText", "李四");
        // An uppercase X as the final character is accepted as well.
        type(activity, "idNumberEditText", "11010519491231002X");
        signUpSucceeds(activity);
    }

    @Test
    public void retrievedPasswordIsKeptForAutoLogin() throws Exception {
        StubServer server = server();
        // player9 has a mobile number, so its password can be reset by SMS. The first
        // customer-service info request is made to fail.
        server.createAccount("player9", "oldpass1", "13900000009");
        server.failNext("sdk/auth/game_kefu_info", 1, "服务器错误");
        initSdk();
        // The queued failure is used up around the first initSdk and this short-lived screen. The
        // second initSdk must then load the info, and until waits for it before the screen is
        // opened again.
        open(RetrievePasswordActivity.class, new Intent()).finish();
        initSdk();
        until(() -> UserProfile.getInstance().getCustomerService().getLogin() != null);
        RetrievePasswordActivity activity = open(RetrievePasswordActivity.class, new Intent());
        // The screen shows the contact number taken from the loaded customer-service info.
        assertTrue(((TextView) ResourceUtils.findView(activity, "qqTextView")).getText().toString().contains("800000000"));
        sendCode(activity, "13900000009");
        type(activity, "verificationCodeEditText", server.lastCode("13900000009"));
        type(activity, "passwordEditText", "newpass1");
        click(activity, "submitButton");
        untilToast("设置密码成功");
        assertTrue(activity.isFinishing());

        // A fresh initSdk and WanApi.login with a null listener must log in automatically, which
        // needs the new password to have been kept.
        initSdk();
        WanApi.login(null);
        LoginingActivity logining = open(LoginingActivity.class, started(LoginingActivity.class));
        until(() -> ResourceUtils.findView(logining, "loginedView").isShown());
    }

    @Test
    public void userAgreementShowsTheServerHtml() throws Exception {
        // The terms link opens UserAgreementActivity, whose WebView is filled through
        // loadDataWithBaseURL. until waits for that call because the HTML arrives later than the
        // screen opens.
        server();
        initSdk();
        SignUpByUsernameActivity signUp = open(SignUpByUsernameActivity.class, new Intent());
        click(signUp, "userTermsTextView");
        UserAgreementActivity agreement = open(UserAgreementActivity.class, started(UserAgreementActivity.class));
        WebView webView = ResourceUtils.findView(agreement, "webView");
        until(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("用户协议"));
    }
}
