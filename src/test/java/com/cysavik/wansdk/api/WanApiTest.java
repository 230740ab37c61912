/*
 * Robolectric tests of the WanApi entry points against StubServer. They cover start-up checks,
 * which screen login opens, the update flow, logout, and what follows entering a sub-account. Each
 * test resets the shared server with server() and configures it before initSdk, so init sees that
 * configuration. Screens are followed through the intents they start and then opened with those
 * intents.
 */
package com.cysavik.wansdk.api;

import static com.cysavik.wansdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cysavik.wansdk.floatwindow.FloatWindow;
import com.cysavik.wansdk.storage.UserProfile;
import com.cysavik.wansdk.update.UpdateActivity;
import com.cysavik.wansdk.user.LoginActivity;
import com.cysavik.wansdk.user.LoginingActivity;
import com.cysavik.wansdk.user.SubAccountListActivity;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.DeviceUtils;
import com.cysavik.wansdk.utils.ResourceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WanApiTest {
    /**
     * Set by the login listener and polled with until. JUnit creates a new test instance for each
     * test, so each test starts with it empty.
     */
    private final AtomicReference<Player> loggedIn = new AtomicReference<>();
    private final OnLoginListener loginListener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(Player player) {
            loggedIn.set(player);
        }

        @Override
        public void onLoginFailure(Throwable e) {
        }
    };

    @Test
    public void initReadsChannelFetchesInfoAndStopsCheatApps() throws Exception {
        StubServer server = server();
        server.setPlugPackages("com.cheat.tool", "");
        // The emulator list names one package that gets installed and one that does not.
        server.setEmulatorCheck("com.phone.only,com.emulator.tool", 1);
        // Installs both packages, so the plug list and the emulator list each find a match on the
        // device.
        for (String name : new String[]{"com.cheat.tool", "com.emulator.tool"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The app holds the permission but telephony refuses reads, and IMEI and carrier are then
        // expected to come back empty.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        initSdk();

        assertEquals("1001", WanApi.getChannelId());
        assertEquals("0", WanApi.getSubChannelId());
        assertEquals("", WanApi.getImei());
        assertEquals("", DeviceUtils.getCarrier(RuntimeEnvironment.getApplication()));
        // The float window exists as soon as init returns. The customer-service data below arrives
        // later from the server.
        assertNotNull(FloatWindow.get());
        until(() -> UserProfile.getInstance().getCustomerService().getLogin() != null);
        until(WanApi::isRunningInEmulator);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginEntryOpensLoginScreenOrAutoLogin() throws Exception {
        StubServer server = server();
        initSdk();
        WanApi.login(loginListener);
        started(LoginActivity.class);

        // One failed app_up check with an error message still leads login to LoginActivity.
        server.failNext("sdk/check/app_up", 1, "服务器错误");
        WanApi.login(loginListener);
        started(LoginActivity.class);

        // With auto-login saved as 2, login goes to LoginingActivity instead and passes login type
        // 1002.
        UserProfile.getInstance().setAutoLogin(2).save();
        WanApi.login(loginListener);
        assertEquals(1002, started(LoginingActivity.class).getIntExtra("login_type", 0));
    }

    @Test
    public void updateShowsNoteDownloadsAndInstallsOrSkipsToLogin() throws Exception {
        StubServer server = server();
        // The update package is served from the stub server's own port, so the download stays
        // local.
        String url = "http://127.0.0.1:" + server.getPort() + "/update/game.apk";
        server.setUpdate(1, 0, url, "修复问题");
        initSdk();
        WanApi.login(loginListener);
        Intent intent = started(UpdateActivity.class);
        assertEquals(url, intent.getStringExtra("url"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateActivity update = open(UpdateActivity.class, intent);
        assertEquals("修复问题", ((TextView) ResourceUtils.findView(update, "updateNotesTextView")).getText().toString());

        click(update, "updateButton");
        // Installing is an ACTION_VIEW intent with the package-archive MIME type and a URI from
        // the app's file provider.
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".fileProvider", install.getData().getAuthority());
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "yqwb/apps/update.apk");
        // The file saved under files/yqwb/apps must hold exactly the body the server sent for that
        // path.
        assertEquals("stand-in update package /update/game.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

        click(update, "closeButton");
        started(LoginActivity.class);
        // Closing goes on to the login screen and finishes the update screen.
        assertTrue(update.isFinishing());

        // The same intent with absolute set to 1 opens a screen whose close button is gone.
        intent.putExtra("absolute", 1);
        update = open(UpdateActivity.class, intent);
        assertEquals(View.GONE, ResourceUtils.findView(update, "closeButton").getVisibility());
    }

    @Test
    public void logoutEndsSessionButKeepsAutoLogin() throws Exception {
        server().createAccount("logoutuser", "123456", null);
        initSdk();
        login("logoutuser", "123456");
        boolean[] done = {false};
        WanApi.logout(new OnLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                done[0] = true;
            }

            @Override
            public void onLogoutFailure(Throwable e) {
            }
        });
        // Checked right after logout returns, so the success callback must run before logout
        // returns.
        assertTrue(done[0]);
        assertFalse(UserManager.getInstance().isLogined());
        // The saved auto-login value is still 2 after the session ends.
        assertEquals(2, UserProfile.getInstance().getAutoLogin());
    }

    @Test
    public void checkCodeAndRoleDataGoWithTheEnteredSubAccount() throws Exception {
        StubServer server = server();
        server.createAccount("codeuser", "123456", null);
        initSdk();
        WanApi.login(loginListener);
        started(LoginActivity.class);
        login("codeuser", "123456");
        // Opened directly with an empty intent. The list then loads the logged-in account's
        // sub-accounts from the server.
        SubAccountListActivity list = open(SubAccountListActivity.class, new Intent());
        until(() -> ((android.widget.ListView) ResourceUtils.findView(list, "listView")).getCount() == 1);
        child(row(list, 0), "enterButton").performClick();
        // Entering a sub-account is what finally calls the login listener passed to WanApi.login.
        until(() -> loggedIn.get() != null);
        String uid = loggedIn.get().getUid();
        // getPlay must return the very same Player object the listener received.
        assertSame(loggedIn.get(), WanApi.getPlay());

        AtomicReference<String> code = new AtomicReference<>();
        WanApi.getUserCheckCode(code::set);
        // The check code must be exactly six digits.
        until(() -> code.get() != null && code.get().matches("\\d{6}"));
        HashMap<String, Object> role = new HashMap<>();
        role.put("role_name", "勇者");
        WanApi.postRoleData(role);
        // Role data is stored on the server under the uid of the entered sub-account.
        until(() -> server.roleData(uid) != null && server.roleData(uid).contains("勇者"));
        // No phone-state permission is granted in this test, and IMEI is still expected to be
        // empty.
        assertEquals("", WanApi.getImei());
    }
}
