/*
 * Robolectric tests for app start and HomeActivity. They cover the update check that opens the
 * download screen, auto-login from saved preferences, tab state after recreation, and the
 * double-back exit that closes the IM socket. row finds backend rows by a string field. It is used
 * both to change the version row temporarily and to read a valid session token.
 */
package com.almetor.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.almetor.platform.entity.VersionInfo;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.ui.StartActivity;
import com.almetor.platform.ui.home.HomeActivity;
import com.almetor.platform.ui.login.LoginActivity;
import com.almetor.platform.ui.version.DownloadNewVersionActivity;
import com.google.gson.JsonElement;
import com.im.manager.MessageManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    /**
     * Returns the first row of the table whose key field equals value as a string, and fails the
     * test naming the table and value when no row matches.
     */
    private static JsonObject row(String table, String key, String value) {
        for (JsonElement e : Servers.backend.table(table)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(table + " " + value);
    }

    @Test
    public void olderVersionOpensDownloadScreen() {
        Servers.start();
        // Raises the ver_num of the app_type "01" row to 9.9, so home's version check at start
        // finds a newer version.
        JsonObject version = row("versions", "app_type", "01");
        String old = version.get("ver_num").getAsString();
        version.addProperty("ver_num", "9.9");
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Servers.await(() -> shadowOf(home).peekNextStartedActivity() != null);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(DownloadNewVersionActivity.class.getName(), next.getComponent().getClassName());
            VersionInfo info = (VersionInfo) next.getSerializableExtra("versionInfo");
            assertEquals(0, info.getIs_latest());
            assertEquals("9.9", info.getVer_num());
        } finally {
            // Restored in finally, so the row regains its old ver_num even when an assertion above
            // fails.
            version.addProperty("ver_num", old);
        }
    }

    /** A bad token still reaches home, logged out; a good one logs in, connects the IM and binds the push ids. */
    @Test
    public void autoLoginWithSavedSession() {
        Servers.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // A saved token of "bad" still leads to home and finishes the start screen, but leaves the
        // app logged out.
        ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("itel", "13800000002").putString("sessiontoken", "bad").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Servers.await(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertFalse(LoginModel.checkLogin(ctx));

        // A valid token is read straight from the backend users row of the account.
        String token = row("users", "itel", "13800000001").get("sessiontoken").getAsString();
        ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("itel", "13800000001").putString("sessiontoken", token).commit();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        Servers.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LoginModel.checkLogin(ctx));
        assertEquals("13800000001", LoginModel.getLoginUserInfo(ctx).getItel());
        // Home must be set up from that intent before the IM connection and the push binding can
        // be awaited. The push user id saved in the pushservice preferences must then appear as
        // android_user_id in pushbinds.
        Robolectric.buildActivity(HomeActivity.class, next).setup();
        Servers.await(() -> Servers.im.isOnline("13800000001"));
        String pushUser = ctx.getSharedPreferences("pushservice", Context.MODE_PRIVATE).getString("user_id", null);
        Servers.await(() -> Servers.backend.table("pushbinds").toString().contains("\"android_user_id\":\"" + pushUser + "\""));
    }

    /** Recreated (as on rotation), home holds its five tabs once, one of them shown. */
    @Test
    public void recreatedHomeHoldsEachTabOnce() {
        Servers.start();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // p_rb_2 selects a tab before recreation, and after recreation mFragments[2] is expected
        // to be the visible one.
        c.get().findViewById(R.id.p_rb_2).performClick();
        c.recreate();
        // Runs the main-looper work queued during recreation before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = c.get().findViewById(R.id.content);
        // Exactly five children, one of them visible, shows that recreation did not add a second
        // copy of any tab.
        assertEquals(5, content.getChildCount());
        int shown = 0;
        for (int i = 0; i < 5; i++) {
            shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        assertTrue(HomeActivity.mFragments[2].isVisible());
    }

    /** Logged in, so the IM socket is open: the exit closes it. */
    @Test
    public void backTwiceWithinTwoSecondsExitsAndClosesTheImSocket() {
        Servers.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_itel_edit)).setText("13800000003");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // The test waits for both the IM server and MessageManager to report the socket open, so
        // the close at exit can be observed.
        Servers.await(() -> Servers.im.isOnline("13800000003") && MessageManager.getInstance().isOpenSocket());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        // The first back only toasts "再按一次退出程序" and does not finish.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Advancing 2100 ms, past the two-second window, makes the next back count as a first
        // press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // A second back inside the window finishes home, closes the socket and takes the account
        // offline on the IM server.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertFalse(MessageManager.getInstance().isOpenSocket());
        Servers.await(() -> !Servers.im.isOnline("13800000003"));
    }
}
