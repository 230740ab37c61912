/*
 * Checks when the SDK's floating icon is added, shown, hidden and removed, and how it reacts to
 * taps and drags. setUp clears earlier SDK state with WanApi.onDestroy and then re-inits on a new
 * host activity, so each test starts with a fresh float window. Each test sets overlay permission
 * through ShadowSettings. The icon is found as the first ImageView registered with the shadow
 * window manager, and touches are sent straight to it as single-pointer MotionEvents.
 */
package com.cysavik.wansdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cysavik.wansdk.api.OnLogoutListener;
import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.finance.SdkLoginSupport;
import com.cysavik.wansdk.mine.MineActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        StubServer.startShared();
        app = RuntimeEnvironment.getApplication();
        // Runs before init so that a float window left by an earlier test is removed and rebuilt.
        WanApi.onDestroy();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        WanApi.init(host, "1", null);
    }

    /** WanApi.login through the login and sub-account screens against the stand-in server. */
    private void login() throws Exception {
        new SdkLoginSupport().login(null);
    }

    private ImageView icon() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Returns null when no ImageView has been added to the window manager, that is, when the
        // icon was never built or has been removed.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof ImageView) {
                return (ImageView) v;
            }
        }
        return null;
    }

    private boolean shown() {
        // An icon that exists but is INVISIBLE counts as not shown.
        return icon() != null && icon().getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsAfterLoginHidesOnPayLogoutStopAndRebuildsAfterDestroy() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        WanApi.showFloatWindow();
        // Before login, the request to show the window adds nothing.
        assertNull(icon());
        login();
        WanApi.onResume();
        assertTrue(shown());
        WanApi.pay("o1", "钻石", 600, 1, "1", null, null);
        // Starting a payment hides the icon, and onResume followed by onStop keeps it hidden; only
        // the next onResume shows it again.
        assertEquals(View.INVISIBLE, icon().getVisibility());
        WanApi.onResume();
        WanApi.onStop();
        assertEquals(View.INVISIBLE, icon().getVisibility());
        WanApi.onResume();
        assertTrue(shown());
        WanApi.logout(new OnLogoutListener() {
            public void onLogoutSuccess() {
            }

            public void onLogoutFailure(Throwable e) {
            }
        });
        // After logout the icon stays hidden, even across onResume.
        assertEquals(View.INVISIBLE, icon().getVisibility());
        WanApi.onResume();
        assertEquals(View.INVISIBLE, icon().getVisibility());

        // Keeps the old instance to show that init builds a new one after onDestroy has cleared
        // the singleton.
        FloatWindowImpl old = FloatWindow.get();
        WanApi.onDestroy();
        assertNull(icon());
        assertNull(FloatWindow.get());
        WanApi.init(host, "1", null);
        assertNotNull(FloatWindow.get());
        assertNotSame(old, FloatWindow.get());
    }

    @Test
    public void tapOpensMineAndDragSlidesToEdge() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        login();
        WanApi.onResume();
        ImageView icon = icon();
        // Runs pending main-looper work first, so intents started during login are flushed before
        // the list is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();

        // A down and an up at the same point count as a tap and start MineActivity.
        touch(icon, MotionEvent.ACTION_DOWN, 20, 20);
        touch(icon, MotionEvent.ACTION_UP, 20, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MineActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        int y = lp.y;
        touch(icon, MotionEvent.ACTION_DOWN, 20, 20);
        // The half-pixel move is an intermediate step; the icon follows the total offset from the
        // down point, so x moves by 221 - 20 = 201, from -48 to 153, and y moves by 101 - 20 = 81.
        touch(icon, MotionEvent.ACTION_MOVE, 120.5f, 60.5f);
        touch(icon, MotionEvent.ACTION_MOVE, 221, 101);
        assertEquals(-48 + 201, lp.x);
        assertEquals(y + 81, lp.y);
        touch(icon, MotionEvent.ACTION_UP, 221, 101);
        // After release the icon slides to the side over time; one second of looper time lets it
        // settle at screenWidth - 144 with y unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth - 144, lp.x);
        assertEquals(y + 81, lp.y);
        // A drag must not count as a tap.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void touch(View v, int action, float x, float y) {
        // Uses one timestamp for both down time and event time, and the event is recycled right
        // after dispatch.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void withoutOverlayPermissionAsksOnceAndStaysHidden() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        login();
        shadowOf(app).clearNextStartedActivities();
        WanApi.onResume();
        // The first onResume without permission opens the system overlay settings for this
        // package.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        // A second onResume does not ask again and still adds no icon.
        WanApi.onResume();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(icon());
    }
}
