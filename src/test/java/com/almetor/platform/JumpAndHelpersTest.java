/*
 * Checks screens that hand off to other apps, and a set of library demo fragments, under
 * Robolectric against the local test servers. The supply test logs in, opens supply 1 from the
 * Supplies tab, and checks that the phone and camera buttons either offer to download a missing or
 * outdated app or start that app with extras from the session and the supply. Installed apps are
 * faked by registering PackageInfo with the shadow package manager, and the downloaded APK is read
 * back from the path in the install intent. libraryFragments hosts each fragment in a bare
 * FragmentActivity and checks a database query, a download, an HTTP login and the screens they
 * start.
 */
package com.almetor.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.*;
import android.view.View;
import android.widget.*;

import com.almetor.platform.download.*;
import com.almetor.platform.entity.ProvideBean;
import com.almetor.platform.fragment.*;
import com.almetor.platform.ui.DownloadActivity;
import com.almetor.platform.ui.home.HomeActivity;
import com.almetor.platform.ui.provide.ProvideDetailedActivity;
import com.almetor.platform.ui.provide.ProvideFragment;
import com.almetor.platform.widget.JumpItelPhoneUtil;
import com.almetor.platform.widget.component.WidgetListviewDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JumpAndHelpersTest {

    /**
     * Registers the package with the given version name, so the app's installed and version checks
     * see it; the camera part registers 1.0, then 0.9 for the same package.
     */
    private static void install(Activity a, String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    /** Confirms the latest dialog and waits for the downloaded APK's install screen. */
    private static String confirmAndInstall(Activity a) throws Exception {
        // The positive button starts the download; the loop then polls until the activity starts
        // something, which must be an ACTION_VIEW intent with the APK MIME type, and the file at
        // its data path is returned as UTF-8 text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand back the intent it found.
        Servers.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        return new String(Files.readAllBytes(new File(next[0].getData().getPath()).toPath()), "UTF-8");
    }

    /** Supply 1 (shop 1, owner 13800000001, camera cam1) opened from the Supplies tab's list. */
    @Test
    public void supplyDetailJumpsToThePhoneAndCameraApps() throws Exception {
        Servers.start();
        Servers.login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.p_rb_2).performClick();
        // mFragments[1] is the fragment behind the second tab, clicked just above.
        ProvideFragment tab = (ProvideFragment) HomeActivity.mFragments[1];
        // Waits until the list holds 20 rows, with footer views left out of the count.
        Servers.await(() -> tab.multiColumnListView.getCount() - tab.multiColumnListView.getFooterViewsCount() == 20);
        // Switches to the single-column list, which is then searched for the row of supply "1".
        tab.iv_list_chage.performClick();
        int pos = 0;
        while (!((ProvideBean) tab.listview.getAdapter().getItem(pos)).getId().equals("1")) pos++;
        shadowOf(tab.listview).performItemClick(pos);
        ProvideDetailedActivity a = Robolectric.buildActivity(ProvideDetailedActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The camera button becomes visible only once the supply detail has loaded.
        Servers.await(() -> a.findViewById(R.id.provide_detailed_camera_btn).getVisibility() == View.VISIBLE);

        // 电话: without the phone app its download is offered; with it, the app opens on the shop owner's iTel
        a.findViewById(R.id.provide_detailed_phone_btn).performClick();
        assertEquals("stand-in phone apk", confirmAndInstall(a));
        // The latest-version lookup must have gone over TLS.
        assertTrue(Servers.backend.tlsPaths.contains("/Platform-ecommerce/version/queryLatestVersion.json"));
        // The helper used on its own gives the same download offer.
        JumpItelPhoneUtil phone = new JumpItelPhoneUtil(a);
        phone.jump("13800000001");
        confirmAndInstall(a);
        // With version 1.0 installed, the same button starts the phone app's WelcomeActivity, with
        // the shop owner as target, ME as itel and a non-empty session token.
        install(a, "com.almetor.androidclient", "1.0");
        a.findViewById(R.id.provide_detailed_phone_btn).performClick();
        Intent[] next = new Intent[1];
        Servers.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals("com.almetor.androidclient.ui.welcome.WelcomeActivity", next[0].getComponent().getClassName());
        assertEquals("13800000001", next[0].getStringExtra("targetItel"));
        assertEquals("13800000002", next[0].getStringExtra("itel"));
        assertTrue(next[0].getStringExtra("sessiontoken").length() > 0);
        // the helper that offered the download jumps too, once the app is there
        phone.jump("13800000001");
        Servers.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals("13800000001", next[0].getStringExtra("targetItel"));

        // 现场眼: the supply's camera, not the user's own, opens with the rights its camera row gives
        install(a, "com.itelland.itelcameraa", "1.0");
        // The camera app is started with the supply's camera serial, the shop owner and the rights
        // from its camera row, as the log line shows.
        a.findViewById(R.id.provide_detailed_camera_btn).performClick();
        Servers.await(() -> !ShadowLog.getLogsForTag("MipcCtrl").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MipcCtrl").get(0).msg.contains("sn=cam-sn-1 shopitel=13800000001"));
        assertTrue(ShadowLog.getLogsForTag("MipcCtrl").get(0).msg.contains("microphone=false snapshot=true record=false"));

        // Version 0.9 is below what the app accepts, so the click shows the new-version dialog and
        // downloads the camera APK.
        install(a, "com.itelland.itelcameraa", "0.9");
        a.findViewById(R.id.provide_detailed_camera_btn).performClick();
        Servers.await(() -> "发现新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("stand-in camera apk", confirmAndInstall(a));
    }

    /**
     * Gives the fragment a FrameLayout with a generated id as the whole content view;
     * executePendingTransactions commits at once, so getView is no longer null on return.
     */
    private static View add(FragmentActivity a, Fragment f) {
        FrameLayout box = new FrameLayout(a);
        box.setId(View.generateViewId());
        a.setContentView(box);
        a.getSupportFragmentManager().beginTransaction().add(box.getId(), f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        return f.getView();
    }

    @Test
    public void libraryFragments() throws Exception {
        Servers.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The database named after the package, with an Employee table and two rows, must exist
        // before FragmentDB reads it.
        SQLiteDatabase db = host.openOrCreateDatabase(host.getPackageName() + ".db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS \"Employee\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"name\" TEXT, \"homeAddr\" TEXT)");
        db.execSQL("INSERT INTO Employee (name, homeAddr) VALUES (?, ?)", new Object[]{"张三", "北京"});
        db.execSQL("INSERT INTO Employee (name, homeAddr) VALUES (?, ?)", new Object[]{"李四", "上海"});
        View dbView = add(host, new FragmentDB());
        TextView txt = dbView.findViewById(R.id.db_test_txt);
        // The list button shows both names; the query button below leaves only 张三.
        dbView.findViewById(R.id.db_test_btn).performClick();
        assertTrue(txt.getText().toString().contains("张三") && txt.getText().toString().contains("李四"));
        dbView.findViewById(R.id.btn_db_query).performClick();
        assertTrue(txt.getText().toString().contains("张三"));
        assertFalse(txt.getText().toString().contains("李四"));

        View http = add(host, new FragmentHttp());
        http.findViewById(R.id.btn_md_download).performClick();
        List<DownloadInfo> downloads = DownloadService.getDownloadManager(host).getDownloadInfoList();
        // The download just started is the last entry in the manager's list.
        DownloadInfo info = downloads.get(downloads.size() - 1);
        Servers.await(() -> info.getState() == DownloadInfo.State.SUCCESS);
        assertEquals("stand-in file explorer apk", new String(Files.readAllBytes(new File(info.getFileSavePath()).toPath()), "UTF-8"));

        // Standard output is captured to see the login callback's printout and restored in
        // finally, so a failing wait cannot leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            http.findViewById(R.id.btn_md_login).performClick();
            // Waiting for "++++> on" catches any callback whose name begins with "on"; the
            // assertion after the block then requires onSuccess.
            Servers.await(() -> printed.toString().contains("++++> on"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("++++> onSuccess"));

        http.findViewById(R.id.btn_md_share).performClick();
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.download_list);
        // The last row of DownloadActivity's list is the shared file, and its status must read as
        // finished.
        DownloadInfo shown = (DownloadInfo) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
        assertTrue(shown.getFileName().endsWith("力卓文件"));
        View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals("下载完成", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        http.findViewById(R.id.btn_md_master_listview).performClick();
        WidgetListviewDemoActivity demo = Robolectric.buildActivity(WidgetListviewDemoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The list demo must show 20 rows.
        assertEquals(20, ((ListView) demo.findViewById(R.id.widget_demo_list)).getAdapter().getCount());
    }
}
