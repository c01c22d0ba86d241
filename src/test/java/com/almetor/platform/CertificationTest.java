/*
 * A Robolectric test that fills in the shop certification form one field at a time. Each submit is
 * expected to refuse with the message for the first field still invalid. The address comes back
 * from ManagerAddressActivity. The licence photo comes from the album. The shop-front photo comes
 * from the camera and then a crop app registered with the package manager. PNG bytes are written
 * wherever the pickers expect a file. The last submit finishes the form, and the auths row it
 * creates in the backend is inspected.
 */
package com.almetor.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.platform.entity.AddressBean;
import com.almetor.platform.ui.address.ManagerAddressActivity;
import com.almetor.platform.ui.servicecertification.ServiceCertificationShopInputActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    /**
     * Fixed PNG bytes written to every file the pickers read, so the form always receives a
     * decodable picture.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps submit and returns the toast it shows. */
    private static String submit(Activity a) {
        // Returns the latest toast. If this click showed none, an older toast is returned instead.
        a.findViewById(R.id.shop_input_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Creates the parent folders, writes the PNG bytes and returns the same file, so a call can be
     * nested in another expression.
     */
    private static File png(File f) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), PNG);
        return f;
    }

    /** Taps a photo slot, picks camera or album in the popup, and returns the picker's request. */
    private static ShadowActivity.IntentForResult photo(Activity a, int slot, int button) {
        a.findViewById(slot).performClick();
        // The photo-source popup is found as the application's latest popup window, and its button
        // starts the camera or album for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Waits until the 1x1 picture replaces the placeholder. */
    private static void shown(ImageView img) {
        // The image is set after the pick is handled, so this waits; the cast assumes the drawable
        // is a BitmapDrawable.
        Servers.await(() -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 1);
    }

    @Test
    public void shopIsCertifiedWithAgreementAddressAndTwoUploadedPhotos() throws Exception {
        Servers.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Certification needs a logged-in account, since the submitted row is checked for shop_id
        // "1".
        Servers.login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001", "123456");
        ServiceCertificationShopInputActivity shop = Robolectric.buildActivity(ServiceCertificationShopInputActivity.class).setup().get();
        TextView agreement = shop.findViewById(R.id.shop_input_txt);
        // The agreement text arrives from the server, so the test waits for it before typing.
        Servers.await(() -> agreement.getText().toString().equals("申请实体店认证，须如实填写店铺信息并上传营业执照和门头照。"));

        // A surrogate-pair emoji in the name is refused before anything else, while "!" passes
        // that check, so the empty shop title is reported next.
        type(shop, R.id.shop_input_name, "张三\uD83D\uDE00");
        assertEquals("法人名称不能包含表情符号", submit(shop));
        type(shop, R.id.shop_input_name, "张三!");
        assertEquals("店铺名称不能为空", submit(shop));
        type(shop, R.id.shop_input_title, "渝中区老火锅1号");
        assertEquals("地址不能为空", submit(shop));

        // the address: added in the picker's form, then tapped
        shop.findViewById(R.id.shop_input_address_layout).performClick();
        // The address screen is opened for a result with gototype 1; tapping a row then finishes
        // it with result code 11, which is passed back to the form.
        ShadowActivity.IntentForResult toPick = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(1, toPick.intent.getIntExtra("gototype", 0));
        ManagerAddressActivity pick = Robolectric.buildActivity(ManagerAddressActivity.class, toPick.intent).setup().get();
        ListView list = pick.findViewById(R.id.manager_address_list);
        pick.findViewById(R.id.rightBtn).performClick();
        type(pick, R.id.address_name_edit, "张三");
        type(pick, R.id.address_phone_edit, "13800000001");
        type(pick, R.id.address_code_edit, "400010");
        type(pick, R.id.address_area_edit, "重庆市");
        type(pick, R.id.address_detail_edit, "解放路10号");
        pick.findViewById(R.id.address_save_btn).performClick();
        // Waits until the saved address is the last adapter item, then taps that last position.
        Servers.await(() -> list.getAdapter().getCount() > 0
                && "解放路10号".equals(((AddressBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getAddress()));
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertEquals(11, shadowOf(pick).getResultCode());
        shadowOf(shop).receiveResult(toPick.intent, 11, shadowOf(pick).getResultIntent());
        // The chosen address is shown as area and detail joined by one space.
        assertEquals("重庆市 解放路10号", ((TextView) shop.findViewById(R.id.shop_input_addrress)).getText().toString());

        assertEquals("联系电话不能为空", submit(shop));
        // "123456" brings up the special-symbol message, which clears once the name has no "!"
        // left, so the message is about the name. The six digits then fail the 7-digit minimum.
        type(shop, R.id.shop_input_phone, "123456");
        assertEquals("不能包含特殊符号", submit(shop));
        type(shop, R.id.shop_input_name, "张三");
        assertEquals("联系方式不能低于7位", submit(shop));
        type(shop, R.id.shop_input_phone, "13800000001");
        assertEquals("请上传营业执照！", submit(shop));

        // licence from the album (no crop app: used as picked)
        ShadowActivity.IntentForResult album = photo(shop, R.id.img_yyzz, R.id.pop_choose_album_btn);
        // The album result carries the PNG's file Uri as its data.
        File licence = png(new File(shop.getCacheDir(), "licence.png"));
        shadowOf(shop).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence)));
        shown(shop.findViewById(R.id.img_yyzz));
        assertEquals("请上传店铺门头照！", submit(shop));

        // shop front from the camera, cropped 1:1 by a crop app
        ComponentName cropper = new ComponentName("com.android.camera", "com.android.camera.CropImage");
        shadowOf(shop.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(shop.getPackageManager()).addIntentFilterForActivity(cropper, filter);
        ShadowActivity.IntentForResult camera = photo(shop, R.id.img_dpmtz, R.id.pop_take_photo_btn);
        // The camera and crop results carry no data, so the picture is written to the EXTRA_OUTPUT
        // Uri each request names.
        png(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(shop).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(shop).getNextStartedActivityForResult();
        png(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(shop).receiveResult(crop.intent, Activity.RESULT_OK, null);
        shown(shop.findViewById(R.id.img_dpmtz));

        // before is the index the new auths row will take, so the row read afterwards is the one
        // this submit created.
        int before = Servers.backend.table("auths").size();
        shop.findViewById(R.id.shop_input_btn).performClick();
        Servers.await(shop::isFinishing);
        // Success finishes the form with result code 4 and a toast, and the row stores the joined
        // address, area_id 5001 and both uploaded picture names.
        assertEquals(4, shadowOf(shop).getResultCode());
        assertEquals("实体店认证申请成功", ShadowToast.getTextOfLatestToast());
        JsonObject auth = Servers.backend.table("auths").get(before).getAsJsonObject();
        assertEquals("1", auth.get("shop_id").getAsString());
        assertEquals("重庆市 解放路10号", auth.get("address").getAsString());
        assertEquals("5001", auth.get("area_id").getAsString());
        assertTrue(auth.get("business_license").getAsString().endsWith("_licence.png"));
        assertTrue(auth.get("door_first_photo").getAsString().startsWith(com.almetor.stubserver.BackendServer.FILE_HOST));
    }
}
