package com.almetor.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.*;
import android.view.View;
import android.widget.*;

import com.almetor.platform.download.*;
import com.almetor.platform.entity.CameraBean;
import com.almetor.platform.fragment.*;
import com.almetor.platform.ui.DownloadActivity;
import com.almetor.platform.ui.common.GetPictureNotCropUtil;
import com.almetor.platform.util.GetPictureBack;
import com.almetor.platform.widget.*;
import com.almetor.platform.widget.component.WidgetListviewDemoActivity;
import com.almetor.platform.widget.image.ImageUploadGetUrl;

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

    public static class Host extends FragmentActivity implements GetPictureBack {
        final List<String> paths = new ArrayList<String>();

        @Override
        public void getBack(String path) {
            paths.add(path);
        }
    }

    private static void install(Activity a, String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    /** Confirms the latest dialog and waits for the downloaded APK's install screen. */
    private static String confirmAndInstall(Activity a) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        Servers.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        return new String(Files.readAllBytes(new File(next[0].getData().getPath()).toPath()), "UTF-8");
    }

    @Test
    public void jumpsToOtherApps() throws Exception {
        Servers.start();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Servers.login(a, "13800000001", "123456");

        new JumpItelPhoneUtil(a).jump("13800000002");
        assertEquals("stand-in phone apk", confirmAndInstall(a));

        install(a, "com.almetor.androidclient", "1.0");
        new JumpItelPhoneUtil(a).jump("13800000002");
        Intent[] next = new Intent[1];
        Servers.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals("com.almetor.androidclient.ui.welcome.WelcomeActivity", next[0].getComponent().getClassName());
        assertEquals("13800000002", next[0].getStringExtra("targetItel"));
        assertEquals("13800000001", next[0].getStringExtra("itel"));
        assertTrue(next[0].getStringExtra("sessiontoken").length() > 0);

        CameraBean cam = new CameraBean();
        cam.setAccount("cam-sn-1");
        cam.setShopitel("13800000001");
        cam.setIstalk("0");
        cam.setIstakepic("1");
        cam.setIsreplay("0");
        install(a, "com.itelland.itelcameraa", "1.0");
        new JumpCameraUtil().jump(a, cam, false);
        Servers.await(() -> !ShadowLog.getLogsForTag("MipcCtrl").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MipcCtrl").get(0).msg.contains("sn=cam-sn-1 shopitel=13800000001"));
        // a camera that isn't the user's own opens with the rights its CameraBean gives
        assertTrue(ShadowLog.getLogsForTag("MipcCtrl").get(0).msg.contains("microphone=false snapshot=true record=false"));

        install(a, "com.itelland.itelcameraa", "0.9");
        new JumpCameraUtil().jump(a, cam, false);
        Servers.await(() -> "发现新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("stand-in camera apk", confirmAndInstall(a));
    }

    private static File jpeg(Uri uri, String text) throws Exception {
        File f = new File(uri.getPath());
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    private static void choose(int button) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @Test
    public void pictureHelpersHandBackPaths() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View anchor = host.getWindow().getDecorView();

        GetPictureNotCropUtil notCrop = new GetPictureNotCropUtil();
        notCrop.showPicture(host, anchor, host);
        choose(R.id.pop_take_photo_btn);
        ShadowActivity.IntentForResult shot = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        File photo = jpeg((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "photo");
        notCrop.onActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), host.paths.get(0));

        notCrop.showPicture(host, anchor, host);
        choose(R.id.pop_choose_album_btn);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        File album = jpeg(Uri.fromFile(new File(host.getCacheDir(), "album.jpg")), "album");
        notCrop.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        assertEquals(album.getPath(), host.paths.get(1));

        ComponentName cropper = new ComponentName("com.android.camera", "com.android.camera.CropImage");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(cropper, filter);
        ImageUploadGetUrl crop = new ImageUploadGetUrl(host);
        crop.showdiaViewwithAspect(host, anchor, 1, 1);
        choose(R.id.pop_take_photo_btn);
        shot = shadowOf(host).getNextStartedActivityForResult();
        jpeg((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "photo2");
        crop.onActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult cut = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1, cut.intent.getIntExtra("aspectX", 0));
        File cropped = jpeg((Uri) cut.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "cropped");
        crop.onActivityResult(cut.requestCode, Activity.RESULT_OK, null);
        assertEquals(cropped.getPath(), host.paths.get(2));
        assertEquals("cropped", new String(Files.readAllBytes(new File(host.paths.get(2)).toPath()), "UTF-8"));
    }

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
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SQLiteDatabase db = host.openOrCreateDatabase(host.getPackageName() + ".db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS \"Employee\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"name\" TEXT, \"homeAddr\" TEXT)");
        db.execSQL("INSERT INTO Employee (name, homeAddr) VALUES (?, ?)", new Object[]{"张三", "北京"});
        db.execSQL("INSERT INTO Employee (name, homeAddr) VALUES (?, ?)", new Object[]{"李四", "上海"});
        View dbView = add(host, new FragmentDB());
        TextView txt = dbView.findViewById(R.id.db_test_txt);
        dbView.findViewById(R.id.db_test_btn).performClick();
        assertTrue(txt.getText().toString().contains("张三") && txt.getText().toString().contains("李四"));
        dbView.findViewById(R.id.btn_db_query).performClick();
        assertTrue(txt.getText().toString().contains("张三"));
        assertFalse(txt.getText().toString().contains("李四"));

        View http = add(host, new FragmentHttp());
        http.findViewById(R.id.btn_md_download).performClick();
        List<DownloadInfo> downloads = DownloadService.getDownloadManager(host).getDownloadInfoList();
        DownloadInfo info = downloads.get(downloads.size() - 1);
        Servers.await(() -> info.getState() == DownloadInfo.State.SUCCESS);
        assertEquals("stand-in file explorer apk", new String(Files.readAllBytes(new File(info.getFileSavePath()).toPath()), "UTF-8"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            http.findViewById(R.id.btn_md_login).performClick();
            Servers.await(() -> printed.toString().contains("++++> on"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("++++> onSuccess"));

        http.findViewById(R.id.btn_md_share).performClick();
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.download_list);
        DownloadInfo shown = (DownloadInfo) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
        assertTrue(shown.getFileName().endsWith("力卓文件"));
        View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals("下载完成", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        http.findViewById(R.id.btn_md_master_listview).performClick();
        WidgetListviewDemoActivity demo = Robolectric.buildActivity(WidgetListviewDemoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(20, ((ListView) demo.findViewById(R.id.widget_demo_list)).getAdapter().getCount());
    }
}
