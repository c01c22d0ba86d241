/*
 * Loads the bundled city list once into a JSON array held by a lazily created singleton, and
 * answers each lookup by scanning that array in file order. getCity tries city names first and
 * only then district names, giving a found district its city's coordinates. getCities and getAreas
 * turn the entries into CityBean objects with Gson. If the asset can't be read, the array stays
 * empty, so lookups return null or an empty list instead of failing.
 */
package com.almetor.platform.database.city;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.almetor.platform.database.trade.TradeDbDownload;
import com.almetor.platform.entity.CityBean;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 城市数据(随程序发布的 assets/city.json): 每个城市 treecode、name、lontitude、latitude,
 * areas 为其下各区(treecode 以城市的 treecode 开头)。每次返回新的 CityBean, 调用方可随意修改。
 */
public class CityDbMgr {

    private static CityDbMgr instance;
    private final Gson gson = new Gson();
    /**
     * Starts empty so that a failed read in the constructor still leaves a usable, empty array.
     */
    private JSONArray cities = new JSONArray();

    private CityDbMgr(Context context) {
        try {
            cities = new JSONArray(TradeDbDownload.readAsset(context, "city.json"));
        } catch (Exception e) {
            Log.e("CityDbMgr", "city.json", e);
        }
    }

    public static synchronized CityDbMgr getInstance(Context context) {
        if (instance == null) {
            // The context is used only during construction to read the asset, and later calls
            // ignore their argument.
            instance = new CityDbMgr(context.getApplicationContext());
        }
        return instance;
    }

    /** 按名称查城市, "重庆" 与 "重庆市" 都能找到; 没有此城市时查各区(坐标取所属城市的); 都没有时返回 null */
    public CityBean getCity(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            String n = c.optString("name");
            // The first city in file order whose name starts with the query wins. For example, the
            // query "北" returns whichever city starting with 北 comes first in city.json.
            if (n.equals(name) || n.startsWith(name)) {
                return gson.fromJson(c.toString(), CityBean.class);
            }
        }
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            JSONArray areas = c.optJSONArray("areas");
            for (int j = 0; areas != null && j < areas.length(); j++) {
                // Districts are searched only after every city name failed, so a city always takes
                // precedence over a district with the same prefix.
                if (areas.optJSONObject(j).optString("name").startsWith(name)) {
                    CityBean area = gson.fromJson(areas.optJSONObject(j).toString(), CityBean.class);
                    // The parent city's lontitude and latitude strings overwrite whatever the
                    // district's own JSON supplied.
                    area.setLontitude(c.optString("lontitude"));
                    area.setLatitude(c.optString("latitude"));
                    return area;
                }
            }
        }
        return null;
    }

    /** 全部城市 */
    public ArrayList<CityBean> getCities() {
        ArrayList<CityBean> list = new ArrayList<CityBean>();
        for (int i = 0; i < cities.length(); i++) {
            list.add(gson.fromJson(cities.optJSONObject(i).toString(), CityBean.class));
        }
        return list;
    }

    /** 城市下的各区, 城市不存在时为空列表 */
    public ArrayList<CityBean> getAreas(String cityTreecode) {
        ArrayList<CityBean> list = new ArrayList<CityBean>();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            // The treecode must match exactly. If several entries share a code, their areas are
            // all added to the list.
            if (c.optString("treecode").equals(cityTreecode)) {
                JSONArray areas = c.optJSONArray("areas");
                for (int j = 0; areas != null && j < areas.length(); j++) {
                    list.add(gson.fromJson(areas.optJSONObject(j).toString(), CityBean.class));
                }
            }
        }
        return list;
    }
}
