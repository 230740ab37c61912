/*
 * Helpers shared by the SDK's Robolectric tests. Each test takes the shared StubServer reset to a
 * clean state and initializes WanApi on a new host activity. It then drives screens by resource
 * name. Work runs on background threads and the main looper, so the waiting helpers alternate
 * idling the main looper with short sleeps. They give up after about ten seconds. Robolectric only
 * records started activities, so tests take those intents in order and build each screen
 * themselves with open.
 */
package com.cysavik.wansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.user.LoginingActivity;
import com.cysavik.wansdk.user.SubAccountListActivity;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.ResourceUtils;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared steps of the SDK tests: stand-in server, polling, following started screens. */
public final class SdkTestSupport {

    public static StubServer server() {
        // Started once and shared across tests. reset clears what the previous test left behind.
        StubServer server = StubServer.startShared();
        server.reset();
        return server;
    }

    public static Activity initSdk() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Tears down any earlier init first, so state from a previous test does not carry into
        // this one.
        WanApi.onDestroy();
        WanApi.init(host, "1", null);
        return host;
    }

    /** Polls the condition once per step, so a condition that takes something (an intent) may be used. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Checked once before any idling, so a condition that is already true costs no wait.
        boolean met = condition.call();
        // At most 200 rounds of 50 ms, about 10 seconds, before the assertion fails.
        for (int i = 0; i < 200 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            met = condition.call();
        }
        assertTrue(met);
    }

    public static void untilToast(String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static Intent started(Class<?> clazz) throws Exception {
        return started(clazz.getName());
    }

    /** Waits for the next started intent for this class name or with this action, skipping others. */
    public static Intent started(String classOrAction) throws Exception {
        // Each round takes one intent off the queue, so intents that do not match are dropped for
        // good. Only an empty queue causes a sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            } else if (classOrAction.equals(next.getAction()) || next.getComponent() != null
                    && next.getComponent().getClassName().equals(classOrAction)) {
                // Matches either the intent's action, such as Intent.ACTION_VIEW, or the class
                // name of its explicit component.
                return next;
            }
        }
        fail("not started: " + classOrAction);
        // fail throws, so this line is only here to satisfy the compiler.
        return null;
    }

    /** Waits for the next started intent, whatever it is. */
    public static Intent nextIntent() throws Exception {
        // A one-element array lets the lambda keep the intent it took off the queue, since a
        // lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next started activity, checks its class and builds it with that intent. */
    public static <T extends Activity> T next(Class<T> cls) throws Exception {
        Intent intent = nextIntent();
        // An intent without a component fails here with an exception rather than an assertion
        // message.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    public static <T extends Activity> T open(Class<T> clazz, Intent intent) {
        // setup runs create, start and resume, so the screen's views exist when this returns.
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    public static void type(Activity activity, String name, String text) {
        ((TextView) ResourceUtils.findView(activity, name)).setText(text);
    }

    public static void click(Activity activity, String name) {
        ResourceUtils.findView(activity, name).performClick();
    }

    /** Password login through LoginingActivity (login_type 1000). */
    public static void login(String username, String password) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginingActivity.class)
                .putExtra("username", username).putExtra("password", password).putExtra("login_type", 1000);
        open(LoginingActivity.class, intent);
        // Waits for UserManager to report a session rather than for any particular screen.
        until(() -> UserManager.getInstance().isLogined());
    }

    /** Row i of the sub-account list of an open SubAccountListActivity. */
    public static View row(SubAccountListActivity activity, int i) {
        ListView listView = ResourceUtils.findView(activity, "listView");
        // Asks the adapter to build a new view for row i instead of finding the one on screen, so
        // it works before the list has been laid out.
        return listView.getAdapter().getView(i, null, listView);
    }

    public static View child(View row, String name) {
        // The name is turned into an id using the row's own context.
        return row.findViewById(ResourceUtils.getId(row.getContext(), name));
    }
}
