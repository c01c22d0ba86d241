/*
 * Drives the supplies tab of the home screen in Robolectric against the backend's supply rows. The
 * helpers work out what the tab should list straight from the backend table. They compare that
 * with the rows the grid's adapter holds, both as sorted id lists, so the order of rows on screen
 * never counts. One test walks paging, pull-to-refresh, the grid/list toggle and the detail
 * screens, one applies the filters in turn, and one checks the demand tab. Loads end
 * asynchronously, so checks read the views only after Servers.await or settle().
 */
package com.almetor.platform;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.almetor.platform.entity.ProvideBean;
import com.almetor.platform.ui.adapter.DemanMyAdapter;
import com.almetor.platform.ui.choose.screen.ScreenListBaseActivity;
import com.almetor.platform.ui.demand.DemandFragment;
import com.almetor.platform.ui.home.HomeActivity;
import com.almetor.platform.ui.provide.ProvideDetailedActivity;
import com.almetor.platform.ui.provide.ProvideFragment;
import com.almetor.platform.ui.provide.ProvideMoreDetailedActivity;
import com.almetor.platform.widget.listview.lib.MultiColumnListView;
import com.almetor.platform.widget.listview.lib.PLA_AbsListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuppliesTabTest {

    /**
     * Adapter count less the footer views, so only supply rows are counted.
     */
    private static int items(MultiColumnListView grid) {
        return grid.getCount() - grid.getFooterViewsCount();
    }

    private static void idle(int ms) {
        // Advances the main looper's clock by ms, running the tasks that fall due in that span,
        // such as posted UI updates and delayed animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the second load of a refresh (autoRefresh) arrive and the refresh header close. */
    private static void settle() throws InterruptedException {
        // 25 rounds give 5 s of looper time. The 20 ms real sleep in each round, about half a
        // second in all, gives work done outside the main looper real time to finish and post its
        // result.
        for (int i = 0; i < 25; i++) {
            idle(200);
            Thread.sleep(20);
        }
    }

    /** The supplies the backend holds that pass the test, as the tab should list them. */
    private static List<String> expected(Predicate<JsonObject> test) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : Servers.backend.table("supplies")) {
            JsonObject r = e.getAsJsonObject();
            // Drops rows with state 1, as the backend's list() does, keeps area codes under 5001
            // and then applies the test's own filter. A missing area_treecode reads as "", so such
            // a row is never expected.
            if (!"1".equals(s(r, "state")) && s(r, "area_treecode").startsWith("5001") && test.test(r)) {
                ids.add(s(r, "id"));
            }
        }
        // Sorted so the comparison with shown() ignores the order in which the grid lays rows out.
        Collections.sort(ids);
        return ids;
    }

    private static String s(JsonObject r, String key) {
        // Absent keys and JSON nulls become "", so the startsWith and matches calls on the result
        // never meet null.
        return r.has(key) && !r.get(key).isJsonNull() ? r.get(key).getAsString() : "";
    }

    private static List<String> shown(MultiColumnListView grid) {
        List<String> ids = new ArrayList<String>();
        // Reads each data row's ProvideBean id. Positions from items(grid) on are footers and are
        // never read.
        for (int i = 0; i < items(grid); i++) ids.add(String.valueOf(((ProvideBean) grid.getAdapter().getItem(i)).getId()));
        Collections.sort(ids);
        return ids;
    }

    private static ProvideFragment openTab(HomeActivity home) {
        // Tapping the second bottom button shows fragment index 1 of the static mFragments array.
        home.findViewById(R.id.p_rb_2).performClick();
        return (ProvideFragment) HomeActivity.mFragments[1];
    }

    @Test
    public void gridPagesRefreshesSwitchesToListAndOpensDetail() throws Exception {
        Servers.start();
        // a supply without photos is listed with the others
        Servers.backend.table("supplies").add(JsonParser.parseString("{\"id\":\"9200\",\"shop_id\":\"3\",\"user_id\":\"3\","
                + "\"title\":\"无图供应\",\"area_treecode\":\"500106\",\"trade_treecode\":\"01\",\"discountsrange\":\"\",\"state\":\"0\"}"));
        // The added row has state 0 and area 500106, so expected() counts it among the supplies
        // the tab must show.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ProvideFragment f = openTab(home);
        final MultiColumnListView grid = f.multiColumnListView;
        // The first load stops at 20 rows, fewer than all expected supplies, which leaves a
        // further page for the scroll below.
        Servers.await(() -> items(grid) == 20);
        settle();
        // a tile reused for a supply without a price range shows no price
        int ranged = 0, plain = 0;
        // Keeps the last index with a price range and the last without. The reuse check relies on
        // both kinds appearing among the first 20 rows.
        for (int i = 0; i < 20; i++) {
            if (((ProvideBean) grid.getAdapter().getItem(i)).getDiscountsrange().isEmpty()) plain = i; else ranged = i;
        }
        View tile = grid.getAdapter().getView(ranged, null, grid);
        assertEquals("￥9.00", ((TextView) tile.findViewById(R.id.tv_provide_price)).getText().toString());
        // The ranged tile is passed back as convertView, so the empty text shows that the old
        // ￥9.00 is cleared on reuse rather than left behind.
        grid.getAdapter().getView(plain, tile, grid);
        assertEquals("", ((TextView) tile.findViewById(R.id.tv_provide_price)).getText().toString());

        // scrolling the grid to its end loads the rest of the 25 supplies
        ScrollView scroll = (ScrollView) grid.getChildAt(0);
        // ScrollView clamps scrollTo to its content, so 100000 lands at the bottom.
        scroll.scrollTo(0, 100000);
        idle(200);
        // a second stop at the bottom before the page arrives asks for it no second time
        PLA_AbsListView.OnScrollListener l = ReflectionHelpers.getField(grid, "mOnScrollListener");
        // The grid's own listener is fired again by hand while the page asked for by the scroll is
        // still on its way, so the two triggers overlap.
        l.onScrollStateChanged(grid, PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Servers.await(() -> shown(grid).equals(expected(r -> true)));
        // Sorted lists already matched; the count also shows that no extra rows were added after
        // the list reached the expected ids.
        assertEquals(expected(r -> true).size(), items(grid));
        // isLoadOver is the fragment's flag for having received the last page.
        assertTrue(f.isLoadOver);
        // at the end, scrolling again adds nothing
        scroll.scrollTo(0, 0);
        // A settle between the two scrolls lets each scroll's handling run to its end before the
        // next.
        settle();
        scroll.scrollTo(0, 100000);
        settle();
        assertEquals(expected(r -> true), shown(grid));

        // back at the top, pulling the grid down reloads the first page
        scroll.scrollTo(0, 0);
        settle();
        View frame = f.ptrClassicFrameLayout02;
        long t = SystemClock.uptimeMillis();
        // A down at y 10, moves in 50 px steps up to 610, then an up there make a 600 px downward
        // drag on the pull frame. All events carry the same time stamps.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 610, 0));
        // The refresh brings the grid back to 20 rows, the first page alone, from the full list it
        // held.
        Servers.await(() -> items(grid) == 20);

        // the toggle shows the same supplies as a list
        f.iv_list_chage.performClick();
        // After the toggle the grid is GONE and the list adapter holds the same 20 rows plus its
        // own footers.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, f.listview.getVisibility());
        assertEquals(20 + f.listview.getFooterViewsCount(), f.listview.getAdapter().getCount());
        // and a list row reused likewise shows no price either
        View row = f.listview.getAdapter().getView(ranged, null, f.listview);
        // ranged and plain are indices taken from the grid's adapter. They are reused on the list
        // adapter, which holds the same rows.
        assertEquals("￥9.00", ((TextView) row.findViewById(R.id.tv_provide_price)).getText().toString());
        f.listview.getAdapter().getView(plain, row, f.listview);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_provide_price)).getText().toString());

        // tapping a row opens its detail, whose 更多 shows the memo
        shadowOf(f.listview).performItemClick(0);
        // The row tap starts ProvideDetailedActivity. Its intent carries the title and goodsId
        // that the detail screen is checked against.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ProvideDetailedActivity.class.getName(), detail.getComponent().getClassName());
        String title = detail.getStringExtra("title");
        ProvideDetailedActivity d = Robolectric.buildActivity(ProvideDetailedActivity.class, detail).setup().get();
        final TextView memo = d.findViewById(R.id.provide_detailed_memo);
        // The memo fills in after the screen opens and ends with 编号 followed by the goodsId extra.
        Servers.await(() -> memo.getText().toString().endsWith("编号" + detail.getExtras().get("goodsId")));
        assertEquals(title, ((TextView) d.findViewById(R.id.provide_detailed_title)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.provide_detailed_price)).getText().toString().startsWith("标准装  ￥"));
        // The 更多 button's intent builds ProvideMoreDetailedActivity, whose text view must repeat
        // the memo already loaded.
        d.findViewById(R.id.provide_detailed_more_btn).performClick();
        Intent more = shadowOf(d).getNextStartedActivity();
        ProvideMoreDetailedActivity m = Robolectric.buildActivity(ProvideMoreDetailedActivity.class, more).setup().get();
        assertEquals(memo.getText().toString(), ((TextView) m.findViewById(R.id.tv)).getText().toString());
    }

    /** 附近1km, then trade 02, then district 江北区, then price 50-100: each reloads the grid with the filters so far. */
    @Test
    public void filtersReloadTheGrid() throws Exception {
        Servers.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ProvideFragment f = openTab(home);
        MultiColumnListView grid = f.multiColumnListView;
        Servers.await(() -> items(grid) == 20);
        settle();
        // mParent is the fragment's root view, which holds the filter tabs and their lists.
        View p = f.mParent;
        // 附近1km of the location: the supplies of shops 1 and 2
        p.findViewById(R.id.hc_area_tab).performClick();
        ((ListView) p.findViewById(R.id.hc_area_right_list)).performItemClick(null, 1, 1);
        // The backend drops rows whose shop lies farther than distance × 1000 m, so the 1 km
        // choice becomes a 1000 m limit.
        Servers.await(() -> shown(grid).equals(expected(r -> s(r, "shop_id").matches("[12]"))));
        // Settling here lets this filter's reload end before the next filter is chosen.
        settle();

        p.findViewById(R.id.hc_trade_tab).performClick();
        ((ListView) p.findViewById(R.id.hc_trade_list)).performItemClick(null, 2, 2);
        // Trade codes work as prefixes: the backend keeps rows whose trade_treecode starts with
        // the chosen code, so 02 also takes in a code such as 0201.
        Predicate<JsonObject> trade = r -> s(r, "trade_treecode").startsWith("02");
        Servers.await(() -> shown(grid).equals(expected(trade)));
        settle();

        p.findViewById(R.id.hc_area_tab).performClick();
        ((ListView) p.findViewById(R.id.hc_area_left_list)).performItemClick(null, 1, 1);
        // The backend matches area_treecode by prefix, while this predicate asks for exactly
        // 500105. The two agree only while no row has a longer code that starts with it.
        Predicate<JsonObject> area = trade.and(r -> s(r, "area_treecode").equals("500105"));
        Servers.await(() -> shown(grid).equals(expected(area)));
        settle();

        p.findViewById(R.id.screen_choose_tab).performClick();
        p.findViewById(R.id.screen_price_txt).performClick();
        // The price entry opens ScreenListBaseActivity for a result. The test plays that screen
        // itself and hands its result code and intent back through receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        ScreenListBaseActivity list = Robolectric.buildActivity(ScreenListBaseActivity.class, started.intent).setup().get();
        ((ListView) list.findViewById(R.id.screenlistbase_list)).performItemClick(null, 2, 2);
        shadowOf(home).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        p.findViewById(R.id.screen_confirm_btn).performClick();
        // Both bounds are inclusive, as in the backend, which drops a row only below start_price
        // or above end_price.
        Predicate<JsonObject> price = area.and(r -> Double.parseDouble(s(r, "price")) >= 50 && Double.parseDouble(s(r, "price")) <= 100);
        Servers.await(() -> shown(grid).equals(expected(price)));
        // The four filters together leave exactly two supplies.
        assertEquals(2, items(grid));
    }

    @Test
    public void demandTabShowsItsList() {
        Servers.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.p_rb_1).performClick();
        // idle(0) runs the tasks already due, so the fragment switch posted by the tap has
        // happened before the checks.
        idle(0);
        DemandFragment demand = (DemandFragment) HomeActivity.mFragments[0];
        assertFalse(demand.isHidden());
        assertTrue(HomeActivity.mFragments[1].isHidden());
        assertTrue(demand.listview.isShown());
        // The demand list is on screen and is backed by DemanMyAdapter.
        assertTrue(demand.listview.getAdapter() instanceof DemanMyAdapter);
    }
}
