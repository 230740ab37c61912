package com.cysavik.wansdk.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared steps of the finance and mine tests: SDK init, login through the login screens, waiting. */
public class SdkTestSupport {
    private static int seq;

    public final StubServer server = StubServer.startShared();
    public final String username = "fin" + System.nanoTime() % 1000000 + (++seq);
    public Activity host;

    /** Creates the account, inits the SDK on a host activity and logs in through the login screens. */
    public SdkTestSupport login(String mobile) throws Exception {
        server.createAccount(username, "123456", mobile);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        WanApi.init(host, "1", null);
        WanApi.login(null);
        LoginActivity login = next(LoginActivity.class);
        ((EditText) ResourceUtils.findView(login, "usernameEditText")).setText(username);
        ((EditText) ResourceUtils.findView(login, "passwordEditText")).setText("123456");
        ResourceUtils.findView(login, "loginButton").performClick();
        Intent logining = nextIntent();
        Robolectric.buildActivity(LoginingActivity.class, logining).setup();
        waitUntil(() -> UserManager.getInstance().isLogined() && UserProfile.getInstance().getCustomerService() != null);
        shadowOf(login).receiveResult(logining, 10000, null);
        SubAccountListActivity subs = next(SubAccountListActivity.class);
        ListView list = ResourceUtils.findView(subs, "listView");
        waitUntil(() -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(ResourceUtils.getId(subs, "enterButton")).performClick();
        waitUntil(() -> UserManager.getInstance().getPlayer().getUid() != null);
        return this;
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        for (int i = 0; i < 200 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            met = condition.call();
        }
        assertTrue(met);
    }

    public static Intent nextIntent() throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = startedIntent()) != null);
        return next[0];
    }

    private static Intent startedIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next started activity, checks its class and builds it with that intent. */
    public static <T extends Activity> T next(Class<T> cls) throws Exception {
        Intent intent = nextIntent();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void click(Activity activity, String id) {
        View view = ResourceUtils.findView(activity, id);
        assertNotNull(id, view);
        view.performClick();
    }

    public static void type(Activity activity, String id, String text) {
        ((EditText) ResourceUtils.findView(activity, id)).setText(text);
    }

    public static String text(Activity activity, String id) {
        return ((TextView) ResourceUtils.findView(activity, id)).getText().toString();
    }

    public static void waitText(Activity activity, String id, String expected) throws Exception {
        waitUntil(() -> expected.equals(text(activity, id)));
    }

    public static void waitToast(String expected) throws Exception {
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Records what the SDK reports to the game. */
    public static class PayRecorder implements OnPayListener {
        public PayResult success;
        public PayResult failure;
        public boolean cancelled;

        public void onPaySuccess(PayResult payResult) {
            success = payResult;
        }

        public void onPayCancel() {
            cancelled = true;
        }

        public void onPayFailure(PayResult payResult, Throwable e) {
            failure = payResult;
        }
    }
}
