/*
 * Lists the logged-in user's cart items with their total, and on settle turns them into an order.
 * initialize sets the adapter, fetches SHOPCART_LIST, replaces items with the response's data
 * array and recomputes the total; the adapter reads items directly, so notifyDataSetChanged after
 * each replacement is what refreshes the list. settle sends every item's id to GENERATE_ORDER,
 * passes the returned data object as JSON text in the "result" extra to PayItelActivity, and
 * closes the cart.
 */
package com.almetor.platform.ui.shopcart;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.model.base.IGetBaseRequest;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.protocol.Protocol;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.ui.order.PayItelActivity;
import com.almetor.platform.util.T;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车: the logged-in user's cart items (data[]: id, supply_title, rules, buy_quantity,
 * buy_price). 结算 turns them into an order and opens the payment screen with its data.
 */
@ActivityFeature(layout = R.layout.activity_shopcart)
public class ShopCartActivity extends MBaseActivity {
    @ViewInject(R.id.shopcart_list)
    private ListView listView;
    @ViewInject(R.id.shopcart_total_txt)
    private TextView totalTxt;

    /**
     * Starts empty so the adapter and settle work before the list arrives; it is replaced whole,
     * never edited in place.
     */
    private JSONArray items = new JSONArray();
    /**
     * Null when no one is logged in; settle then refuses to build an order.
     */
    private UserInfo userInfo;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Counts live from items, so a replaced array shows once notifyDataSetChanged runs.
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            return items.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a new row is inflated; recycled rows are reused and all four text views are set
            // on every call, so no stale values remain.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_shopcart, parent, false);
            }
            JSONObject item = items.optJSONObject(position);
            ((TextView) convertView.findViewById(R.id.shopcart_item_title)).setText(item.optString("supply_title"));
            ((TextView) convertView.findViewById(R.id.shopcart_item_rules)).setText(item.optString("rules"));
            ((TextView) convertView.findViewById(R.id.shopcart_item_quantity)).setText("x" + item.optString("buy_quantity"));
            ((TextView) convertView.findViewById(R.id.shopcart_item_price)).setText("￥" + item.optString("buy_price"));
            return convertView;
        }
    };

    @Override
    public void initialize() {
        new TitleView(this).getTitleContentTV().setText("购物车");
        listView.setAdapter(adapter);
        userInfo = LoginModel.getLoginUserInfo(context);
        // Without login no request is sent, and the already attached adapter shows an empty list.
        if (userInfo == null) {
            T.s(context, "请先登录");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", "" + userInfo.getUserId());
        new IGetBaseRequest(context, new IRequestBasetListener() {
            @Override
            public void success(String jsonRsp) {
                try {
                    items = new JSONObject(jsonRsp).getJSONArray("data");
                } catch (JSONException e) {
                    // A response without a data array is treated as an empty cart instead of
                    // keeping old items.
                    items = new JSONArray();
                }
                double total = 0;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    // A missing price counts as 0 and a missing quantity as 1; items at 12.5 x2
                    // and 3 x1 give 28.0.
                    total += item.optDouble("buy_price", 0) * item.optInt("buy_quantity", 1);
                }
                // %.2f rounds to two decimals, so 28.0 shows as "合计: ￥28.00".
                totalTxt.setText(String.format("合计: ￥%.2f", total));
                adapter.notifyDataSetChanged();
                if (items.length() == 0) T.s(context, "购物车是空的");
            }

            @Override
            public void errorMsg(String msg, int code) {
                T.s(context, msg);
            }
        }, Protocol.SHOPCART_LIST, params).createHttpTask();
    }

    /** 结算: posts user_id and the item ids (comma separated) to GENERATE_ORDER. */
    @OnClick(R.id.shopcart_settle_btn)
    public void settle(View view) {
        // Also catches a tap before the list has loaded, when items is still empty.
        if (userInfo == null || items.length() == 0) {
            T.s(context, "购物车是空的");
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            // A comma goes before every id but the first: ids 7, 9, 12 give "7,9,12".
            if (i > 0) ids.append(',');
            ids.append(items.optJSONObject(i).optString("id"));
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", "" + userInfo.getUserId());
        params.addBodyParameter("shopping_cart_merchandise_ids", ids.toString());
        // The pressed button stays disabled until either callback re-enables it, blocking
        // duplicate orders.
        view.setEnabled(false);
        final View settleBtn = view;
        new IGetBaseRequest(context, new IRequestBasetListener() {
            @Override
            public void success(String jsonRsp) {
                settleBtn.setEnabled(true);
                JSONObject order = null;
                try {
                    order = new JSONObject(jsonRsp).getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Null when the response had no data object; the cart then stays open.
                if (order == null) {
                    T.s(context, "生成订单失败");
                    return;
                }
                Intent intent = new Intent(context, PayItelActivity.class);
                intent.putExtra("result", order.toString());
                animStart(intent);
                // Removes the cart from the back stack, so going back from payment does not land
                // on it.
                finish();
            }

            @Override
            public void errorMsg(String msg, int code) {
                settleBtn.setEnabled(true);
                T.s(context, msg);
            }
        }, Protocol.GENERATE_ORDER, params).createHttpTask();
    }

    @Override
    public void release() {
    }

    @Override
    public void onKeydown() {
        animFinish();
    }
}
