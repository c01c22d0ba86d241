/*
 * Tests the shops tab, which is fragment 2 of HomeActivity, together with shop search, against the
 * seeded shops table. The flows covered are city display from location, paging by scrolling,
 * pull-to-refresh, opening a shop, location fallback to a saved city, trade, area, certification
 * and distance filters, changing the city, and keyword search. The location.city system property
 * decides which city a location result reports, and tearDown clears it so later tests do not
 * inherit it. Filtered results are checked through all(), which compares each listed shop with its
 * seed record, inside Servers.await so each check retries until the reload lands.
 */
package com.almetor.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.platform.entity.CityBean;
import com.almetor.platform.entity.RealShopBean;
import com.almetor.platform.ui.choose.city.ChangeCityActivity;
import com.almetor.platform.ui.choose.screen.ScreenListBaseActivity;
import com.almetor.platform.ui.entityshop.EntityShopFragment;
import com.almetor.platform.ui.home.HomeActivity;
import com.almetor.platform.ui.home.search.SearchInputActivity;
import com.almetor.platform.ui.shop.ShopIndexActivity;
import com.almetor.platform.util.LocationBaiduUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopsTabTest {
    /**
     * Both fields are set by open() and used by the helpers below.
     */
    private HomeActivity home;
    private EntityShopFragment shops;

    /**
     * Opening waits for the first page, which holds 20 shops.
     */
    private void open() {
        Servers.start();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shops = (EntityShopFragment) HomeActivity.mFragments[2];
        Servers.await(() -> rows(shops.listview).size() == 20);
    }

    @After
    public void tearDown() {
        System.clearProperty("location.city");
    }

    /**
     * The list has header or footer views, so its adapter is a HeaderViewListAdapter; unwrapping
     * it yields only the shop rows.
     */
    static List<RealShopBean> rows(ListView list) {
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<RealShopBean> r = new ArrayList<RealShopBean>();
        for (int i = 0; i < a.getCount(); i++) {
            r.add((RealShopBean) a.getItem(i));
        }
        return r;
    }

    /**
     * Throws instead of returning null, so a listed shop with no seed record fails the test at
     * once.
     */
    private static JsonObject seed(int id) {
        for (JsonElement e : Servers.backend.table("shops")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("shop " + id);
    }

    /**
     * Returns true only when every listed shop has the given seed value and the list holds exactly
     * count rows. With count 0, an empty list passes.
     */
    private boolean all(int count, String key, String value) {
        List<RealShopBean> r = rows(shops.listview);
        for (RealShopBean b : r) {
            if (!value.equals(seed(b.getId()).get(key).getAsString())) {
                return false;
            }
        }
        return r.size() == count;
    }

    /**
     * Selects the last row and idles the looper so layout runs. The listener's idle-state callback
     * is then called directly, through the private mOnScrollListener field, because no
     * scroll-state event is delivered here.
     */
    private void scrollToEnd() {
        ListView lv = shops.listview;
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Runs the screen the fragment started, taps a row of its list and feeds the result back. */
    private void answer(Class<? extends Activity> screen, int listId, int row) {
        // The intent must name the expected screen. That screen finishes itself on a row click,
        // and its result code and intent are passed back to home by hand.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, started.intent).setup().get();
        ((ListView) a.findViewById(listId)).performItemClick(null, row, row);
        assertTrue(a.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    @Test
    public void locatesPagesRefreshesAndOpensShop() {
        // Set before open() so that the first location result reports this city.
        System.setProperty("location.city", "北京市");
        open();
        TextView city = shops.mParent.findViewById(R.id.tv_qccity);
        Servers.await(() -> "北京市".equals(city.getText().toString()));
        // a second stop at the bottom before the page arrives asks for it no second time
        scrollToEnd();
        scrollToEnd();
        Servers.await(() -> rows(shops.listview).size() == 25);
        // A third stop, followed by a full second of looper work, leaves the list at 25, so no
        // further page is loaded.
        scrollToEnd();
        long t = System.currentTimeMillis() + 1000;
        Servers.await(() -> System.currentTimeMillis() > t);
        assertEquals(25, rows(shops.listview).size());

        // A refresh starts again from the first page, so the list drops back to 20 rows.
        shops.ptrClassicFrameLayout01.autoRefresh(true);
        Servers.await(() -> rows(shops.listview).size() == 20);

        RealShopBean first = rows(shops.listview).get(0);
        // Row 0 opens ShopIndexActivity, and its title must match the shop that was tapped.
        shops.listview.performItemClick(null, 0, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopIndexActivity.class.getName(), next.getComponent().getClassName());
        ShopIndexActivity shop = Robolectric.buildActivity(ShopIndexActivity.class, next).setup().get();
        TextView title = shop.findViewById(R.id.shop_index_title);
        Servers.await(() -> first.getTitle().equals(title.getText().toString()));
    }

    /**
     * The handler runs on the main looper, which await drives. A null msg.obj is stored as "" so
     * the wait ends even when no city comes back; anything other than a CityBean is returned as
     * null.
     */
    private static CityBean locate(Context ctx) {
        final Object[] got = new Object[1];
        LocationBaiduUtil.getInstance().initLocation(ctx).start(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg.obj == null ? "" : msg.obj;
            }
        }, 7);
        Servers.await(() -> got[0] != null);
        return got[0] instanceof CityBean ? (CityBean) got[0] : null;
    }

    /** A fix in a city the data lacks gives the saved city and leaves it saved; with no row for that either, null. */
    @Test
    public void unknownCityFixKeepsTheSavedLocation() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences saved = ctx.getSharedPreferences("location", Context.MODE_PRIVATE);
        // The saved city and latitude are the values this test expects to come back unchanged.
        saved.edit().putString("cityname", "北京").putString("latitude", "39.9").commit();
        System.setProperty("location.city", "火星");
        // The location city has no row in the data, so the result is the saved city, resolved to
        // its full name "北京市".
        assertEquals("北京市", locate(ctx).getName());
        assertEquals("北京", saved.getString("cityname", null));
        assertEquals("39.9", saved.getString("latitude", null));
        saved.edit().putString("cityname", "火星").commit();
        // Once the saved city also has no row, the result is null.
        assertNull(locate(ctx));
    }

    /** Trade 02, then district 江北区, then all trades, then 已认证, then 附近1km: each reloads the list filtered. */
    @Test
    public void filtersReloadTheList() {
        open();
        View p = shops.mParent;
        p.findViewById(R.id.hc_trade_tab).performClick();
        ListView trades = p.findViewById(R.id.hc_trade_list);
        assertEquals(View.VISIBLE, trades.getVisibility());
        // Choosing trade row 2 hides the list, and the reload shows the 2 shops with trade code
        // 02.
        trades.performItemClick(null, 2, 2);
        assertEquals(View.GONE, trades.getVisibility());
        Servers.await(() -> all(2, "trade_treecode", "02"));

        p.findViewById(R.id.hc_area_tab).performClick();
        ((ListView) p.findViewById(R.id.hc_area_left_list)).performItemClick(null, 1, 1);
        Servers.await(() -> all(1, "area_treecode", "500105"));
        p.findViewById(R.id.hc_trade_tab).performClick();
        trades.performItemClick(null, 0, 0);
        Servers.await(() -> all(5, "area_treecode", "500105"));

        p.findViewById(R.id.screen_choose_tab).performClick();
        p.findViewById(R.id.screen_authenticate_txt).performClick();
        // Row 1 of the certification list sets the label. The reload runs only after the confirm
        // button, and then keeps the area filter, which leaves 3 shops.
        answer(ScreenListBaseActivity.class, R.id.screenlistbase_list, 1);
        assertEquals("认证状态：已认证", ((TextView) p.findViewById(R.id.screen_authenticate_txt)).getText().toString());
        p.findViewById(R.id.screen_confirm_btn).performClick();
        Servers.await(() -> all(3, "authenticate", "1") && all(3, "area_treecode", "500105"));

        // 附近1km of the location (shops 1 and 2), still 已认证: only shop 2
        p.findViewById(R.id.hc_area_tab).performClick();
        ((ListView) p.findViewById(R.id.hc_area_right_list)).performItemClick(null, 1, 1);
        Servers.await(() -> all(1, "id", "2"));
    }

    @Test
    public void changeCityShowsTheChosenCity() {
        open();
        shops.mParent.findViewById(R.id.tv_qccity).performClick();
        // Row 2 of the city list gives "上海市", and the reloaded list is empty because no seeded
        // shop lies in that city.
        answer(ChangeCityActivity.class, R.id.change_city_list, 2);
        Servers.await(() -> "上海市".equals(((TextView) shops.mParent.findViewById(R.id.tv_qccity)).getText().toString()));
        Servers.await(() -> rows(shops.listview).isEmpty());
    }

    @Test
    public void searchShowsMatchingShops() {
        Servers.start();
        SearchInputActivity search = Robolectric.buildActivity(SearchInputActivity.class).setup().get();
        search.findViewById(R.id.search_input_btn).performClick();
        // An empty keyword only shows the toast, and no result fragment is added.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertNull(search.getSupportFragmentManager().findFragmentById(R.id.search_result_content));

        ((EditText) search.findViewById(R.id.search_input_edit)).setText("火锅");
        search.findViewById(R.id.search_input_btn).performClick();
        // The result fragment is tagged with the keyword and hides the home top bar. Its list
        // holds the 2 shops whose titles contain the keyword.
        EntityShopFragment found = (EntityShopFragment) search.getSupportFragmentManager().findFragmentByTag("火锅");
        assertEquals(View.GONE, found.mParent.findViewById(R.id.home_top).getVisibility());
        Servers.await(() -> rows(found.listview).size() == 2);
        for (RealShopBean b : rows(found.listview)) {
            assertTrue(b.getTitle().contains("火锅"));
        }
    }
}
