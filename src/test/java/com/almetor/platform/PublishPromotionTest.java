package com.almetor.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.*;

import com.almetor.platform.adapter.FavorableListAdapter;
import com.almetor.platform.entity.FavorableListInfo;
import com.almetor.platform.entity.ProvideBean;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.model.FavorableModel;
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

    private static JsonObject row(String table, String col, String value) {
        for (JsonElement e : Servers.backend.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(col) && o.get(col).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static List<?> supplies(Object fragment) throws Exception {
        Field f = fragment.getClass().getDeclaredField("arrayList");
        f.setAccessible(true);
        return (List<?>) f.get(fragment);
    }

    @Test
    public void publishSupplyShowsInSuppliesTab() throws Exception {
        Servers.start();
        Servers.login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.p_rb_2).performClick();
        Object provide = HomeActivity.mFragments[1];
        Servers.await(() -> supplies(provide) != null);
        home.findViewById(R.id.p_rb_5).performClick();
        Servers.await(() -> ((android.widget.Spinner) home.findViewById(R.id.publish_area_spinner)).getAdapter() != null);

        // empty required fields are refused
        home.findViewById(R.id.publish_submit_btn).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        // a photo from the album is uploaded through FileModel
        home.findViewById(R.id.publish_photo_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File jpg = new File(home.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        TextView photoTxt = home.findViewById(R.id.publish_photo_txt);
        Servers.await(() -> "已添加1张图片".equals(photoTxt.getText().toString()));

        String title = "发布测试土豆" + System.nanoTime();
        ((EditText) home.findViewById(R.id.publish_title_edit)).setText(title);
        ((EditText) home.findViewById(R.id.publish_memo_edit)).setText("新挖的土豆");
        ((EditText) home.findViewById(R.id.publish_phone_edit)).setText("13911112222");
        home.findViewById(R.id.publish_submit_btn).performClick();
        Servers.await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject sup = row("supplies", "title", title);
        assertNotNull(sup);
        assertEquals("1", sup.get("shop_id").getAsString());
        assertEquals("5001", sup.get("area_treecode").getAsString());
        assertTrue(sup.get("photo_path").getAsString().contains("_publish_"));
        assertEquals(sup.get("buylatitude").getAsString(), sup.get("latitude").getAsString());

        home.findViewById(R.id.p_rb_2).performClick();
        Servers.await(() -> supplies(provide).stream().anyMatch(b -> title.equals(((ProvideBean) b).getTitle())));
    }

    @Test
    public void promotionsListEditAndDelete() throws Exception {
        Servers.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Servers.login(host, "13800000001", "123456");
        FavorableModel model = new FavorableModel(host);
        List<String> results = new ArrayList<String>();
        IBusinessResponseListener<String> done = results::add;

        model.addFavorable(done, 1, "满200减30", "1", new java.math.BigDecimal("200"), "3", "30", 0, 1,
                "2026-01-01 00:00:00", "2099-12-31 23:59:59");
        Servers.await(() -> results.size() == 1);
        assertEquals("add_favorable_success", results.get(0));

        List<ArrayList<FavorableListInfo>> lists = new ArrayList<ArrayList<FavorableListInfo>>();
        model.addBusinessResponseListener((IBusinessResponseListener<ArrayList<FavorableListInfo>>) lists::add);
        model.findFavorableList(1);
        Servers.await(() -> lists.size() == 1);
        FavorableListInfo mine = null;
        for (FavorableListInfo f : lists.get(0)) {
            if (f.getOnly_mermber() == 1 && f.getGift_supplys().size() == 1) mine = f;
        }
        assertNotNull(mine);

        // the adapter shows the marks: members only, no free shipping, a gift
        FavorableListAdapter adapter = new FavorableListAdapter(host, host);
        adapter.setData(lists.get(0));
        FrameLayout parent = new FrameLayout(host);
        int pos = lists.get(0).indexOf(mine);
        android.view.View item = adapter.getView(pos, null, parent);
        assertEquals(android.view.View.VISIBLE, item.findViewById(R.id.item_favorable_vip_img).getVisibility());
        assertEquals("[赠品]  有机大米3", ((TextView) ((android.view.ViewGroup) item.findViewById(R.id.favorable_list_zengpin_layout)).getChildAt(0)
                .findViewById(R.id.favorable_list_zengpin_title)).getText().toString());

        // browse mode: tapping opens the edit screen, which edits the range and ends the promotion
        item.findViewById(R.id.favorable_list_layout).performClick();
        ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
        assertTrue(open.intent.getBooleanExtra("update", false));
        SetFavorableFanWeiActivity edit = Robolectric.buildActivity(SetFavorableFanWeiActivity.class, open.intent).setup().get();
        EditText range = edit.findViewById(R.id.favorable_range_edit);
        Servers.await(() -> "满200减30".equals(range.getText().toString()));
        range.setText("满300减50");
        ((EditText) edit.findViewById(R.id.favorable_end_edit)).setText("2020-01-31 23:59:59");
        assertTrue(((CheckBox) edit.findViewById(R.id.favorable_member_cb)).isChecked());
        edit.findViewById(R.id.favorable_save_btn).performClick();
        Servers.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject stored = row("favorables", "id", String.valueOf(mine.getId()));
        assertEquals("满300减50", stored.get("range").getAsString());
        assertEquals("3", stored.getAsJsonArray("gift_supplys").get(0).getAsJsonObject().get("id").getAsString());

        // back on the list the promotion shows as expired
        model.findFavorableList(1);
        Servers.await(() -> lists.size() == 2);
        adapter.setData(lists.get(1));
        item = adapter.getView(lists.get(1).indexOf(mine), null, parent);
        assertEquals("己过期", ((TextView) item.findViewById(R.id.favorable_list_time)).getText().toString());

        model.deleteFavorable(done, String.valueOf(mine.getId()));
        Servers.await(() -> results.size() == 2);
        assertEquals("delete_favorable_success", results.get(1));
        assertEquals(null, row("favorables", "id", String.valueOf(mine.getId())));
    }
}
