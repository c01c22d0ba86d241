/*
 * Robolectric tests that drive account screens through real activities after Servers.start. They
 * cover the mine tab before and after login, the settings screen (cache size and clearing, version
 * check, about, share, feedback), downloading a newer version, and resetting a forgotten password
 * through a security question. Checks read the intents Robolectric records as started, the latest
 * toast, or rows in Servers.backend tables. Results that arrive after a server reply are waited
 * for with Servers.await on a condition instead of being asserted straight after the click.
 */
package com.almetor.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almetor.platform.entity.VersionInfo;
import com.almetor.platform.framework.model.VersionModel;
import com.almetor.platform.ui.about.AboutActivity;
import com.almetor.platform.ui.about.SettingActivity;
import com.almetor.platform.ui.home.HomeActivity;
import com.almetor.platform.ui.login.AgainSetPasswordActivity;
import com.almetor.platform.ui.login.LoginActivity;
import com.almetor.platform.ui.login.VerificationSecretsecurityActivity;
import com.almetor.platform.ui.setting.set.YiJianActivity;
import com.almetor.platform.ui.version.DownloadNewVersionActivity;
import com.almetor.platform.widget.probutton.SubmitProcessButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Takes the most recent started intent from `from`, consuming it. It checks that the intent
     * targets `type`, then builds and sets up that activity from the same intent so its extras
     * reach it.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits for the latest toast text instead of checking it once, because some toasts follow a
     * server reply; if the latest toast already has this text the wait ends at once.
     */
    private static void awaitToast(String text) {
        Servers.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mineTabOpensItsScreensAfterLogin() {
        Servers.start();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The rows clicked below are looked up in the view of HomeActivity.mFragments[3], a static
        // array, read after the p_rb_4 click.
        home.findViewById(R.id.p_rb_4).performClick();
        View mine = HomeActivity.mFragments[3].getView();
        // While logged out, the wallet row starts LoginActivity for a result with request code 100
        // instead of the wallet, whereas settings opens without login.
        mine.findViewById(R.id.mine_wallet).performClick();
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);
        mine.findViewById(R.id.mine_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Pausing before login and resuming after result code 200 is delivered for the login
        // request runs the resume path, after which the user text must already be refreshed.
        controller.pause();
        Servers.login(home, "13800000001", "123456");
        shadowOf(home).receiveResult(login.intent, 200, null);
        controller.resume();
        assertEquals("iTel: 13800000001", ((TextView) mine.findViewById(R.id.mine_user_txt)).getText().toString());
        // rows[i] and screens[i] pair up by index; now that the user is logged in, the most recent
        // activity started after each click must be screens[i], the wallet included.
        int[] rows = {R.id.mine_message, R.id.mine_wallet, R.id.mine_address, R.id.mine_certification};
        String[] screens = {"com.im.ui.MessageListActivity", "com.almetor.platform.ui.wallet.MyWalletActivity",
                "com.almetor.platform.ui.address.ManagerAddressActivity",
                "com.almetor.platform.ui.servicecertification.ServiceCertificationShopInputActivity"};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals(screens[i], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsCheckUpdateAboutShareCacheAndFeedback() throws Exception {
        Servers.start();
        // Marks external storage as mounted so the root directory below is usable and the settings
        // screen measures the files written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File a = new File(root, "iTel/voice/a.amr");
        File b = new File(root, "Android/data/com.almetor.platform/cache/b.dat");
        a.getParentFile().mkdirs();
        b.getParentFile().mkdirs();
        // 2048 + 1024 bytes = 3072 bytes, shown as 3.00KB. The files sit in two different folders,
        // so the figure proves both are counted.
        Files.write(a.toPath(), new byte[2048]);
        Files.write(b.toPath(), new byte[1024]);
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView used = set.findViewById(R.id.setting_delete_cache_ysy_text);
        assertEquals("己使用 3.00KB", used.getText().toString());
        // One tap deletes both files, toasts success and drops the shown size to 0B.
        set.findViewById(R.id.setting_cache_layout).performClick();
        assertFalse(a.exists() || b.exists());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("己使用 0B", used.getText().toString());

        View check = set.findViewById(R.id.about_setting_check_version_btn);
        // The button is disabled while the version check runs and is enabled again once the
        // up-to-date toast appears.
        check.performClick();
        assertFalse(check.isEnabled());
        awaitToast("当前是最新版本");
        assertTrue(check.isEnabled());

        set.findViewById(R.id.setting_about_layout).performClick();
        AboutActivity about = open(set, AboutActivity.class);
        assertEquals("版本号:1.0", ((TextView) about.findViewById(R.id.about_version_txt)).getText().toString());

        set.findViewById(R.id.setting_share_layout).performClick();
        // Share starts a chooser that wraps the send intent in EXTRA_INTENT, and the download page
        // text is read from that inner intent.
        Intent chooser = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://server.example/download/app/index.html", share.getStringExtra(Intent.EXTRA_TEXT));

        set.findViewById(R.id.setting_yijianfankui_layout).performClick();
        YiJianActivity yijian = open(set, YiJianActivity.class);
        // before is taken first so the check counts exactly one new feedback row. The empty submit
        // only toasts and adds none; the typed text must then appear in the table.
        int before = Servers.backend.table("feedback").size();
        yijian.findViewById(R.id.yijian_submit_btn).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(yijian, R.id.yijian_content_edit, "列表加载太慢");
        yijian.findViewById(R.id.yijian_submit_btn).performClick();
        awaitToast("提交成功");
        assertEquals(before + 1, Servers.backend.table("feedback").size());
        assertTrue(Servers.backend.table("feedback").toString().contains("列表加载太慢"));

        // an older installed version: the check opens the download screen
        shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionName = "0.9";
        // With versionName lowered to 0.9, the same button opens DownloadNewVersionActivity after
        // the reply. peekNextStartedActivity waits without consuming, so the next line can still
        // take the intent.
        check.performClick();
        Servers.await(() -> shadowOf(set).peekNextStartedActivity() != null);
        assertEquals(DownloadNewVersionActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertTrue(check.isEnabled());
    }

    @Test
    public void newVersionDownloadsApkWithProgressAndOffersInstall() throws Exception {
        Servers.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An installed versionName of 0.9 makes the check below report an update, so getIs_latest
        // is 0.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).versionName = "0.9";
        // A one-element array lets the lambda store the callback result, since a lambda may only
        // capture effectively final locals.
        final VersionInfo[] info = new VersionInfo[1];
        new VersionModel(host, null).check(r -> info[0] = r);
        Servers.await(() -> info[0] != null);
        assertEquals(0, info[0].getIs_latest());
        // The VersionInfo returned by check is passed under the versionInfo key, and its
        // description is shown on the download screen.
        DownloadNewVersionActivity dl = Robolectric.buildActivity(DownloadNewVersionActivity.class,
                new Intent().putExtra("versionInfo", info[0])).setup().get();
        assertEquals("修复已知问题", ((TextView) dl.findViewById(R.id.download_version_desc)).getText().toString());
        SubmitProcessButton btn = dl.findViewById(R.id.download_version_btn);
        // The download is complete when the button text turns to the install label, and at that
        // point progress must read 100.
        btn.performClick();
        Servers.await(() -> "立即安装".contentEquals(btn.getText()));
        assertEquals(100, btn.getProgress());
        // The install intent carries the package-archive MIME type and a file Uri, and the saved
        // file's bytes are compared as UTF-8 text.
        Intent install = shadowOf(dl).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("stand-in apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // not a package signed like this app: never installed from the local copy
        VersionModel model = new VersionModel(host, null);
        // Both the downloaded file and a path that does not exist are refused.
        assertFalse(model.canInstallLocalApk(apk.getPath()));
        assertFalse(model.canInstallLocalApk(apk.getPath() + ".missing"));
    }

    @Test
    public void forgottenPasswordIsResetThroughTheSecurityQuestion() throws Exception {
        Servers.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The itel number must be filled in before tapping forgot-password, and the next screen
        // starts only later, hence the peek wait.
        type(login, R.id.login_itel_edit, "13800000004");
        login.findViewById(R.id.login_forget_txt).performClick();
        Servers.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        VerificationSecretsecurityActivity verify = open(login, VerificationSecretsecurityActivity.class);
        // The verify screen shows the security question of the typed account.
        assertEquals("我的家乡？", ((TextView) verify.findViewById(R.id.verify_security_key_txt)).getText().toString());
        // A wrong answer only toasts "回答错误" and stays on the screen; the right answer then opens
        // the reset screen.
        type(verify, R.id.verify_security_value_edit, "北京");
        verify.findViewById(R.id.verify_security_btn).performClick();
        awaitToast("回答错误");
        type(verify, R.id.verify_security_value_edit, "成都");
        verify.findViewById(R.id.verify_security_btn).performClick();
        Servers.await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        AgainSetPasswordActivity reset = open(verify, AgainSetPasswordActivity.class);
        // Both password fields hold the same new value, and success is shown by toast.
        type(reset, R.id.again_password_edit, "abc789");
        type(reset, R.id.again_password_repeat_edit, "abc789");
        reset.findViewById(R.id.again_password_submit_btn).performClick();
        awaitToast("密码重置成功，请重新登录");

        // A fresh login with the new password finishes with result code 200, showing that the
        // reset took effect on the server.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.login_itel_edit, "13800000004");
        type(again, R.id.login_password_edit, "abc789");
        again.findViewById(R.id.login_btn).performClick();
        Servers.await(again::isFinishing);
        assertEquals(200, shadowOf(again).getResultCode());
    }
}
