/*
 * Drives the trade and area tabs of the home filter bar and the drop-down panels under them.
 * Opening a tab first closes every panel, including the screen panel of ScreenChooseView. It then
 * reloads that tab's rows from the trade or city database and shows the panel, and a second tap on
 * the same tab only closes it. A pick updates the tab label and posts a LoadDataBen to the task
 * handler. The city in use is resolved by currentCityTreecode from cityTreecode, the fragment's
 * base_treecode or the top-bar label. setOnActivityResult handles a changed city and passes all
 * other results on to ScreenChooseView.
 */
package com.almetor.platform.ui.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.database.city.CityDbMgr;
import com.almetor.platform.database.trade.TradeDbDownload;
import com.almetor.platform.entity.CityBean;
import com.almetor.platform.entity.LoadDataBen;
import com.almetor.platform.entity.TradeBean;
import com.almetor.platform.ui.adapter.CityLeftHcChooseAdapter;
import com.almetor.platform.ui.adapter.CityNearbyMyAdapter;
import com.almetor.platform.ui.home.HomeBaseFragment;

import java.util.ArrayList;

/**
 * The trade and area tabs of the home filter bar (fragment_base_home). A picked trade goes to the
 * task handler as what 123 (trade_treecode), a picked area or distance as what 124
 * (area_treecode, distance in km); a city from ChangeCityActivity goes to the city handler as what 100 (name).
 */
public class HcChooseView implements View.OnClickListener {
    private final FragmentActivity activity;
    private final View parent;
    private final HomeBaseFragment fragment;
    /**
     * Receives the filter messages 123 and 124. city receives only the city-name message 100.
     */
    private final Handler task;
    private final Handler city;
    private final TextView tradeTab, areaTab;
    private final ListView tradeList;
    private final View areaLayout;
    private final CityLeftHcChooseAdapter areaAdapter;
    private final CityNearbyMyAdapter nearbyAdapter;
    /**
     * Reloaded each time the trade tab opens. List row i shows trades.get(i - 1), because row 0 is
     * the "all trades" entry.
     */
    private ArrayList<TradeBean> trades = new ArrayList<TradeBean>();
    /**
     * The districts of the current city, reloaded each time the area tab opens.
     */
    private ArrayList<CityBean> areas = new ArrayList<CityBean>();
    /**
     * Index of the picked district in areas, or -1 when the whole city or a distance is in use.
     */
    private int areaSel = -1;
    /** treecode of the city picked in ChangeCityActivity, null until then */
    private String cityTreecode;

    public HcChooseView(FragmentActivity activity, View parent, HomeBaseFragment fragment, Handler task, Handler city) {
        this.activity = activity;
        this.parent = parent;
        this.fragment = fragment;
        this.task = task;
        this.city = city;
        tradeTab = (TextView) parent.findViewById(R.id.hc_trade_tab);
        areaTab = (TextView) parent.findViewById(R.id.hc_area_tab);
        tradeList = (ListView) parent.findViewById(R.id.hc_trade_list);
        areaLayout = parent.findViewById(R.id.hc_area_layout);
        ListView areaList = (ListView) parent.findViewById(R.id.hc_area_left_list);
        ListView nearbyList = (ListView) parent.findViewById(R.id.hc_area_right_list);
        areaAdapter = new CityLeftHcChooseAdapter(activity);
        nearbyAdapter = new CityNearbyMyAdapter(activity);
        areaList.setAdapter(areaAdapter);
        nearbyList.setAdapter(nearbyAdapter);
        tradeTab.setOnClickListener(this);
        areaTab.setOnClickListener(this);
        tradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id) {
                // row 0 is 全部行业: an empty treecode lifts the trade filter
                TradeBean trade = position == 0 ? null : trades.get(position - 1);
                tradeTab.setText(trade == null ? "行业" : trade.getName());
                LoadDataBen ben = new LoadDataBen();
                ben.setTrade_treecode(trade == null ? "" : trade.getTreecode());
                closeShow();
                send(123, ben);
            }
        });
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id) {
                areaSel = position;
                areaAdapter.refresh(areas, areaSel);
                // Clears any distance choice, so a district and a distance are never shown as
                // picked together.
                nearbyAdapter.refresh(-1);
                areaTab.setText(areas.get(position).getName());
                LoadDataBen ben = new LoadDataBen();
                ben.setArea_treecode(areas.get(position).getTreecode());
                closeShow();
                send(124, ben);
            }
        });
        nearbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id) {
                // 全城/附近1km/3km/5km: the whole current city
                areaSel = -1;
                areaAdapter.refresh(areas, areaSel);
                nearbyAdapter.refresh(position);
                // The label and distance arrays share positions with the right-hand list. Position
                // 2, for example, shows "3km" and sends distance 3, while position 0 shows the
                // plain "区域" label with distance 0.
                areaTab.setText(position == 0 ? "区域" : new String[]{"", "1km", "3km", "5km"}[position]);
                LoadDataBen ben = new LoadDataBen();
                // May be null if no city can be resolved.
                ben.setArea_treecode(currentCityTreecode());
                ben.setDistance(new int[]{0, 1, 3, 5}[position]);
                closeShow();
                send(124, ben);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tapped view selects its panel. Anything other than the trade tab is handled as the
        // area tab.
        View panel = v == tradeTab ? tradeList : areaLayout;
        // Read before closeShow hides everything, so a tap on an open tab closes it without
        // reopening it.
        boolean wasOpen = panel.getVisibility() == View.VISIBLE;
        closeShow();
        if (wasOpen) return;
        if (v == tradeTab) {
            trades = TradeDbDownload.getTrades(activity);
            ArrayList<String> names = new ArrayList<String>();
            names.add("全部行业");
            for (TradeBean trade : trades) names.add(trade.getName());
            tradeList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        } else {
            String treecode = currentCityTreecode();
            // With no city resolved, the district list is empty instead of a database query.
            areas = treecode == null ? new ArrayList<CityBean>() : CityDbMgr.getInstance(activity).getAreas(treecode);
            areaAdapter.refresh(areas, areaSel);
        }
        panel.setVisibility(View.VISIBLE);
    }

    /** The picked city, else the located one, else the city named on the top bar. */
    private String currentCityTreecode() {
        // The order decides which city wins: the one picked in ChangeCityActivity, then the
        // fragment's base_treecode, then a lookup by the name shown on the top bar. The result is
        // null if that name is not in the database.
        if (cityTreecode != null) return cityTreecode;
        if (fragment.base_treecode != null) return fragment.base_treecode;
        TextView label = (TextView) parent.findViewById(R.id.tv_qccity);
        CityBean bean = CityDbMgr.getInstance(activity).getCity(label.getText().toString());
        return bean == null ? null : bean.getTreecode();
    }

    private void send(int what, LoadDataBen ben) {
        // obtainMessage puts the bean in the message's obj field, with what as the message type.
        task.sendMessage(task.obtainMessage(what, ben));
    }

    /** Hides the open trade, area and screen panels. */
    public void closeShow() {
        tradeList.setVisibility(View.GONE);
        areaLayout.setVisibility(View.GONE);
        // The screen panel is closed too, so at most one drop-down from either view is open at a
        // time.
        if (fragment.screenChooseView != null) {
            fragment.screenChooseView.closeShow();
        }
    }

    /**
     * Results of the screens started from the home fragment: ChangeCityActivity (RESULT_OK,
     * "cityName", "treecode") here; ScreenListBaseActivity (resultCode 1..6) to ScreenChooseView.
     */
    public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent is dropped on both routes, so neither this view nor ScreenChooseView sees
        // it.
        if (data == null) return;
        // The "cityName" extra marks a ChangeCityActivity result. Any other result goes to the
        // screen view.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("cityName")) {
            cityTreecode = data.getStringExtra("treecode");
            // Also written to the fragment, so both this view and the fragment use the new city.
            fragment.base_treecode = cityTreecode;
            city.sendMessage(city.obtainMessage(100, data.getStringExtra("cityName")));
            // The filter resets to the whole new city: no district, distance row 0 and the default
            // label. A message 124 then reloads with the new treecode.
            areaSel = -1;
            nearbyAdapter.refresh(0);
            areaTab.setText("区域");
            LoadDataBen ben = new LoadDataBen();
            ben.setArea_treecode(cityTreecode);
            send(124, ben);
        } else if (fragment.screenChooseView != null) {
            fragment.screenChooseView.setOnActivityResult(requestCode, resultCode, data);
        }
    }
}
