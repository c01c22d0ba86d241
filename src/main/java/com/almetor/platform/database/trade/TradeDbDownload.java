/*
 * Keeps the trade category list current. updateCheckDb posts to the tradeList endpoint, and when
 * the response has ret 0 and code "200" it stores the data array string in the "trade"
 * preferences. getTrades parses that stored string with Gson and falls back to the bundled
 * trade.json until a download has succeeded. The two methods meet only through the stored
 * preference, so a failed or malformed response leaves the previous list in place. readAsset is
 * also what CityDbMgr uses to load city.json.
 */
package com.almetor.platform.database.trade;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.almetor.platform.entity.TradeBean;
import com.almetor.platform.protocol.Protocol;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 行业分类: 启动时从服务端更新(Protocol.tradeList, data 为 [{treecode,name}]),
 * 保存在 SharedPreferences "trade"; 未下载成功前使用 assets/trade.json。
 */
public class TradeDbDownload {

    private static final String PREFS = "trade";
    private static final String KEY = "list";

    public void updateCheckDb(Activity activity) {
        // Captures the application context, so the asynchronous callback keeps no reference to the
        // activity.
        final Context context = activity.getApplicationContext();
        new HttpUtils_2().send(HttpRequest.HttpMethod.POST, Protocol.tradeList, new RequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // Both checks must pass: for example, ret 0 with code "500" is
                            // ignored. If a key is missing, getInt or getString throws, and the
                            // catch below logs it without saving anything.
                            if (json.getInt("ret") == 0 && "200".equals(json.getString("code"))) {
                                JSONArray data = json.getJSONArray("data");
                                // commit() writes synchronously on the callback's thread. The
                                // stored value is the data array re-serialised, not the whole
                                // response.
                                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                        .putString(KEY, data.toString()).commit();
                            }
                        } catch (Exception e) {
                            Log.e("TradeDbDownload", "tradeList", e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i("TradeDbDownload", "tradeList failed: " + msg);
                    }
                });
    }

    /** 行业列表: 已下载的, 否则随程序发布的默认列表 */
    public static ArrayList<TradeBean> getTrades(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        try {
            // A saved list always takes precedence over the asset, even when it is an empty array
            // "[]".
            if (json == null) {
                json = readAsset(context, "trade.json");
            }
            ArrayList<TradeBean> list = new Gson().fromJson(json, new TypeToken<ArrayList<TradeBean>>() {
            }.getType());
            // Gson returns null for an empty document, so this guard keeps the result non-null. A
            // parse or I/O error also yields an empty list.
            return list == null ? new ArrayList<TradeBean>() : list;
        } catch (Exception e) {
            Log.e("TradeDbDownload", "trade list", e);
            return new ArrayList<TradeBean>();
        }
    }

    /** 读取 assets 下的 UTF-8 文本 */
    public static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads in 4 KB chunks until read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The whole asset is buffered in memory and decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading throws, and the IOException still reaches the
            // caller.
            in.close();
        }
    }
}
