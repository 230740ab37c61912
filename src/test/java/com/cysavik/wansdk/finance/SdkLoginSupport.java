/*
 * Logs a fresh account into the SDK by walking the login, logining and sub-account screens, and
 * provides view-text helpers and a pay-listener recorder shared by the finance, mine and float
 * window tests. Each instance owns a unique username on the shared StubServer, and login must run
 * before a test reads UserManager or opens SDK screens.
 */
package com.cysavik.wansdk.finance;

import static com.cysavik.wansdk.SdkTestSupport.click;
import static com.cysavik.wansdk.SdkTestSupport.next;
import static com.cysavik.wansdk.SdkTestSupport.nextIntent;
import static com.cysavik.wansdk.SdkTestSupport.type;
import static com.cysavik.wansdk.SdkTestSupport.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.wansdk.api.OnPayListener;
import com.cysavik.wansdk.api.PayResult;
import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.storage.UserProfile;
import com.cysavik.wansdk.user.LoginActivity;
import com.cysavik.wansdk.user.LoginingActivity;
import com.cysavik.wansdk.user.SubAccountListActivity;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Shared steps of the finance and mine tests: SDK init and login through the login screens. */
public class SdkLoginSupport {
    /**
     * Counts instances in this JVM, so two usernames made with the same nanoTime remainder still
     * differ.
     */
    private static int seq;

    public final StubServer server = StubServer.startShared();
    /**
     * For example, remainder 123456 with seq 3 gives fin1234563.
     */
    public final String username = "fin" + System.nanoTime() % 1000000 + (++seq);
    public Activity host;

    /** Creates the account, inits the SDK on a host activity and logs in through the login screens. */
    public SdkLoginSupport login(String mobile) throws Exception {
        // The password is fixed at 123456; a null mobile gives an account with no bound phone.
        server.createAccount(username, "123456", mobile);
        // A bare activity serves as the host that WanApi.init needs.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        WanApi.init(host, "1", null);
        // A null listener is passed; the login is followed through UserManager and the screens
        // instead.
        WanApi.login(null);
        LoginActivity login = next(LoginActivity.class);
        type(login, "usernameEditText", username);
        type(login, "passwordEditText", "123456");
        click(login, "loginButton");
        Intent logining = nextIntent();
        // The logining screen is built by hand from the started intent; the wait below covers both
        // the login and the customer service data it loads.
        Robolectric.buildActivity(LoginingActivity.class, logining).setup();
        until(() -> UserManager.getInstance().isLogined() && UserProfile.getInstance().getCustomerService().getLogin() != null);
        // Result 10000 handed back to the login screen moves the flow on to the sub-account list.
        shadowOf(login).receiveResult(logining, 10000, null);
        SubAccountListActivity subs = next(SubAccountListActivity.class);
        ListView list = ResourceUtils.findView(subs, "listView");
        until(() -> list.getAdapter().getCount() > 0);
        // Enters with the first sub-account; the list fills only after it loads, which is why the
        // wait above comes first.
        list.getAdapter().getView(0, null, list).findViewById(ResourceUtils.getId(subs, "enterButton")).performClick();
        until(subs::isFinishing);
        return this;
    }

    /**
     * Assumes the view with this resource name is a TextView.
     */
    public static String text(Activity activity, String id) {
        return ((TextView) ResourceUtils.findView(activity, id)).getText().toString();
    }

    /**
     * Polls until the text matches exactly, for labels that are filled by asynchronous loads.
     */
    public static void waitText(Activity activity, String id, String expected) throws Exception {
        until(() -> expected.equals(text(activity, id)));
    }

    /** Records what the SDK reports to the game. */
    public static class PayRecorder implements OnPayListener {
        /**
         * Written by the SDK callbacks and polled by tests; each field holds only the latest call.
         */
        public PayResult success;
        public PayResult failure;
        public boolean cancelled;

        public void onPaySuccess(PayResult payResult) {
            success = payResult;
        }

        public void onPayCancel() {
            cancelled = true;
        }

        /**
         * The Throwable is dropped and only the result is kept.
         */
        public void onPayFailure(PayResult payResult, Throwable e) {
            failure = payResult;
        }
    }
}
