/*
 * Drives the app under Robolectric against the backend that Servers starts, then checks the
 * backend's tables as well as the screens. The first test covers publishing a supply: it logs in,
 * attaches one camera photo and one album photo through the picture popup, submits, checks the
 * stored row, and checks that the supply appears in the supplies tab. The second test covers
 * promotions from the mine tab: listing, adding, editing into an expired state, and deleting in
 * select mode, and then it calls FavorableModel directly. Servers.await runs the main looper
 * between steps so that asynchronous replies land before each assertion.
 */
package com.almetor.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.almetor.platform.entity.FavorableListInfo;
import com.almetor.platform.entity.GiftSupplyTitles;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.model.FavorableModel;
import com.almetor.platform.entity.ProvideBean;
import com.almetor.platform.ui.favorable.FavorableListActivity;
import com.almetor.platform.ui.favorable.SetFavorableFanWeiActivity;
import com.almetor.platform.ui.home.HomeActivity;
import com.google.gson.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishPromotionTest {

    /**
     * Scans the whole table and returns the first record whose column, read as a string, equals
     * the value, or null when none matches. Because of the null return, assertNull on this result
     * shows that a record was deleted.
     */
    private static JsonObject row(String table, String col, String value) {
        for (JsonElement e : Servers.backend.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(col) && o.get(col).getAsString().equals(value)) return o;
        }
        return null;
    }

    /**
     * Clicks a button inside the most recently shown popup window, so it must come right after the
     * click that opened that popup.
     */
    private static void choose(int button) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /**
     * Creates the parent directories first, because the camera's output path may point into a
     * folder that does not exist yet. The text is then written as UTF-8, replacing any earlier
     * content.
     */
    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the fragment's private "arrayList" field by reflection. The field is null until the
     * fragment's first load, which is why the test waits for it to become non-null.
     */
    private static List<?> supplies(Object fragment) throws Exception {
        Field f = fragment.getClass().getDeclaredField("arrayList");
        f.setAccessible(true);
        return (List<?>) f.get(fragment);
    }

    @Test
    public void publishSupplyWithPhotosShowsInSuppliesTab() throws Exception {
        // Servers.start must run before any activity is built, so that the proxy and IM properties
        // are already set when the app makes requests.
        Servers.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only a Context is needed here, so a bare Activity performs the login. This saves the
        // session before HomeActivity reads it.
        Servers.login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.p_rb_2).performClick();
        // Opening the supplies tab first gives that fragment its initial list, which the final
        // step later waits to see grow.
        Object provide = HomeActivity.mFragments[1];
        Servers.await(() -> supplies(provide) != null);
        home.findViewById(R.id.p_rb_5).performClick();
        // The spinner adapter is filled by an area request; waiting for it keeps the submit from
        // running before the area data exists.
        Servers.await(() -> ((android.widget.Spinner) home.findViewById(R.id.publish_area_spinner)).getAdapter() != null);

        // empty required fields are refused
        home.findViewById(R.id.publish_submit_btn).performClick();
        // With every field empty, the title check is the one whose toast appears.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        // a photo taken and one from the album, through the picture popup; each is uploaded through FileModel
        TextView photoTxt = home.findViewById(R.id.publish_photo_txt);
        home.findViewById(R.id.publish_photo_btn).performClick();
        choose(R.id.pop_take_photo_btn);
        // The test acts as the camera: it writes a file at the EXTRA_OUTPUT path and returns
        // RESULT_OK with null data, so the app has to read the file from the path it chose itself.
        ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        write(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "photo");
        shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The counter text changes only after the upload reply arrives, so waiting on it also
        // waits for the upload.
        Servers.await(() -> "已添加1张图片".equals(photoTxt.getText().toString()));

        home.findViewById(R.id.publish_photo_btn).performClick();
        choose(R.id.pop_choose_album_btn);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        File album = new File(home.getCacheDir(), "album.jpg");
        write(album, "album");
        // The album pick hands back the chosen file as the result intent's data Uri, unlike the
        // camera result.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        Servers.await(() -> "已添加2张图片".equals(photoTxt.getText().toString()));

        // The nanoTime suffix keeps the title unique. The backend lives for the whole JVM, so
        // without the suffix row() could match a supply left by an earlier run.
        String title = "发布测试土豆" + System.nanoTime();
        ((EditText) home.findViewById(R.id.publish_title_edit)).setText(title);
        ((EditText) home.findViewById(R.id.publish_memo_edit)).setText("新挖的土豆");
        ((EditText) home.findViewById(R.id.publish_phone_edit)).setText("13911112222");
        home.findViewById(R.id.publish_submit_btn).performClick();
        Servers.await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject sup = row("supplies", "title", title);
        assertNotNull(sup);
        // The shop_id is the shop of user 13800000001, who is logged in above.
        assertEquals("1", sup.get("shop_id").getAsString());
        assertEquals("5001", sup.get("area_treecode").getAsString());
        // photo_path holds a JSON array stored as a string, with one entry per uploaded picture in
        // the order they were added.
        JsonArray photos = JsonParser.parseString(sup.get("photo_path").getAsString()).getAsJsonArray();
        assertEquals(2, photos.size());
        assertTrue(Servers.backend.tlsPaths.contains("/Platform-ecommerce/commonUploadMultiplePictures.do"));
        // The second entry came from the album, and its origin keeps the picked file's name as a
        // suffix.
        assertTrue(photos.get(1).getAsJsonObject().get("origin").getAsString().endsWith("_album.jpg"));
        assertEquals(sup.get("buylatitude").getAsString(), sup.get("latitude").getAsString());

        home.findViewById(R.id.p_rb_2).performClick();
        // Clicking the tab again reloads the list; the wait ends once a bean carrying this run's
        // title appears.
        Servers.await(() -> supplies(provide).stream().anyMatch(b -> title.equals(((ProvideBean) b).getTitle())));
    }

    @Test
    public void promotionsAreListedAddedEditedAndDeletedFromTheMineTab() throws Exception {
        Servers.start();
        // HomeActivity is built before anyone logs in, and the mine tab is opened so that fragment
        // 3 has a view to click in.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.p_rb_4).performClick();
        View mine = HomeActivity.mFragments[3].getView();
        // a user without a shop has no promotions
        Servers.login(home, "13800000002", "123456");
        mine.findViewById(R.id.mine_favorable).performClick();
        assertEquals("请先开通店铺", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        Servers.login(home, "13800000001", "123456");
        mine.findViewById(R.id.mine_favorable).performClick();
        FavorableListActivity screen = Robolectric.buildActivity(FavorableListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.favorable_list);
        // Counts the seeded promotions of shop 1. The value is copied into count so the lambdas
        // can use it, and count > 0 keeps the wait from passing on an empty table.
        int seeded = 0;
        for (JsonElement e : Servers.backend.table("favorables")) if (e.getAsJsonObject().get("shop_id").getAsString().equals("1")) seeded++;
        int count = seeded;
        Servers.await(() -> list.getAdapter().getCount() == count && count > 0);
        assertTrue(Servers.backend.tlsPaths.contains("/Platform-ecommerce/shop/favorableList.json"));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("[赠品]  手工面条2", ((TextView) ((android.view.ViewGroup) first.findViewById(R.id.favorable_list_zengpin_layout)).getChildAt(0)
                .findViewById(R.id.favorable_list_zengpin_title)).getText().toString());

        // 新增: the add screen, without extras; the list reloads on its return
        screen.findViewById(R.id.rightBtn).performClick();
        // The add screen is started for a result with no extras, which separates it from the edit
        // path that passes request code 1.
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertNull(add.intent.getExtras());
        SetFavorableFanWeiActivity form = Robolectric.buildActivity(SetFavorableFanWeiActivity.class, add.intent).setup().get();
        type(form, R.id.favorable_range_edit, "全店");
        type(form, R.id.favorable_way_edit, "1");
        type(form, R.id.favorable_filled_edit, "200");
        type(form, R.id.favorable_gift_money_edit, "30");
        // An end date far in the future keeps the new promotion from showing as expired. The
        // member checkbox is what makes the VIP image visible below.
        type(form, R.id.favorable_start_edit, "2026-01-01 00:00:00");
        type(form, R.id.favorable_end_edit, "2099-12-31 23:59:59");
        form.findViewById(R.id.favorable_member_cb).performClick();
        form.findViewById(R.id.favorable_save_btn).performClick();
        Servers.await(form::isFinishing);
        // Activities built by Robolectric are not linked to each other, so the form's result code
        // is passed to the list screen by hand; this triggers the reload.
        shadowOf(screen).receiveResult(add.intent, shadowOf(form).getResultCode(), null);
        Servers.await(() -> list.getAdapter().getCount() == count + 1);
        // The new promotion is listed after the seeded ones. For example, with 3 seeded rows it
        // sits at position 3 and the count becomes 4.
        int pos = count;
        FavorableListInfo added = (FavorableListInfo) list.getAdapter().getItem(pos);
        View item = list.getAdapter().getView(pos, null, list);
        // The title is built from the filled amount and the gift money: 200 and 30 give "满200减30".
        assertEquals("满200减30", ((TextView) item.findViewById(R.id.favorable_list_title)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_favorable_vip_img).getVisibility());

        // a tapped row opens the edit screen (request 1); ended, it shows as expired after the reload
        item.findViewById(R.id.favorable_list_layout).performClick();
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, open.requestCode);
        SetFavorableFanWeiActivity edit = Robolectric.buildActivity(SetFavorableFanWeiActivity.class, open.intent).setup().get();
        EditText range = edit.findViewById(R.id.favorable_range_edit);
        // The edit screen loads the promotion asynchronously. Typing before the range field is
        // filled would be overwritten when the loaded values arrive.
        Servers.await(() -> "全店".equals(range.getText().toString()));
        type(edit, R.id.favorable_gift_money_edit, "50");
        // A past end date makes the row show the expired label after the reload, and the title is
        // rebuilt from the new amount of 50.
        type(edit, R.id.favorable_end_edit, "2020-01-31 23:59:59");
        edit.findViewById(R.id.favorable_save_btn).performClick();
        Servers.await(edit::isFinishing);
        shadowOf(screen).receiveResult(open.intent, shadowOf(edit).getResultCode(), null);
        Servers.await(() -> "己过期".equals(((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.favorable_list_time)).getText().toString()));
        assertEquals("满200减50", ((FavorableListInfo) list.getAdapter().getItem(pos)).getTitle());

        // select mode: the chosen promotion is deleted and the list reloads
        Button delete = screen.findViewById(R.id.favorable_delete_btn);
        // Outside select mode, clicking delete leaves the button gone.
        delete.performClick();
        assertEquals(View.GONE, delete.getVisibility());
        screen.findViewById(R.id.favorable_select_btn).performClick();
        delete.performClick();
        // In select mode with nothing chosen, delete only shows the toast.
        assertEquals("请选择要删除的优惠", ShadowToast.getTextOfLatestToast());
        // In select mode, tapping a row selects it instead of opening the edit screen.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.favorable_list_layout).performClick();
        delete.performClick();
        // After the delete, the list returns to the seeded count, the backend row is gone by id,
        // and the button hides again.
        Servers.await(() -> list.getAdapter().getCount() == count);
        assertNull(row("favorables", "id", String.valueOf(added.getId())));
        assertEquals(View.GONE, delete.getVisibility());

        // the shop's supplies for a gift, both lookups hand on what they parsed
        FavorableModel model = new FavorableModel(home);
        List<Object> got = new ArrayList<Object>();
        // The listener collects every parsed reply. Each call is awaited on its own, so got[0]
        // belongs to the first lookup and got[1] to the second.
        model.addBusinessResponseListener((IBusinessResponseListener<Object>) got::add);
        model.getshopProvideByShopId(null, 1, 0, 10);
        Servers.await(() -> got.size() == 1);
        model.getSupplyFavorableList(1);
        Servers.await(() -> got.size() == 2);
        for (Object o : got) {
            assertTrue(((List<?>) o).get(0) instanceof GiftSupplyTitles);
        }
    }
}
