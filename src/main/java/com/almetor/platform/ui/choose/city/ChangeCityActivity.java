/*
 * Shows every city from the city database as a plain text list. Tapping one ends the screen with
 * RESULT_OK, carrying that city's name and treecode. initialize builds the names in database
 * order, and onCityClick maps the tapped position back to the same CityBean.
 */
package com.almetor.platform.ui.choose.city;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almetor.platform.R;
import com.almetor.platform.database.city.CityDbMgr;
import com.almetor.platform.entity.CityBean;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

/**
 * 选择城市: the tapped city goes back as RESULT_OK with "cityName" and "treecode"
 * (HcChooseView.setOnActivityResult reads them).
 */
@ActivityFeature(layout = R.layout.activity_change_city)
public class ChangeCityActivity extends MBaseActivity {
    @ViewInject(R.id.change_city_list)
    private ListView cityList;

    /**
     * Kept after the names are built, so a tapped position can be mapped back to the full bean
     * along with its treecode.
     */
    private ArrayList<CityBean> cities;

    @Override
    public void initialize() {
        new TitleView(this).getTitleContentTV().setText("选择城市");
        cities = CityDbMgr.getInstance(context).getCities();
        // The names list follows the order of cities, so list positions and bean indexes always
        // match.
        ArrayList<String> names = new ArrayList<String>();
        for (CityBean city : cities) {
            names.add(city.getName());
        }
        cityList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @OnItemClick(R.id.change_city_list)
    public void onCityClick(AdapterView<?> parent, View view, int position, long id) {
        CityBean city = cities.get(position);
        Intent data = new Intent();
        data.putExtra("cityName", city.getName());
        data.putExtra("treecode", city.getTreecode());
        // Only a tap sets a result. Leaving through onKeydown sets none, so the caller receives no
        // "cityName" and keeps its current city.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void release() {
    }

    @Override
    public void onKeydown() {
        animFinish();
    }
}
