/*
 * Lists the user's income and expense records. initialize fetches them once from the wallet
 * income/expense protocol behind a loading dialog. Each element of the response's data array is
 * kept as a raw JSONObject in records, and the adapter formats it when its row is drawn. Nothing
 * reloads the list, so it reflects the single request made when the screen opens.
 */
package com.almetor.platform.ui.wallet;

import android.view.LayoutInflater;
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
import com.almetor.platform.util.T;
import com.almetor.platform.widget.DialogLoadingUtil;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 收支明细
 */
@ActivityFeature(layout = R.layout.activity_income_expense)
public class IncomeExpenseActivity extends MBaseActivity {

    @ViewInject(R.id.income_expense_list)
    private ListView listView;
    @ViewInject(R.id.income_expense_empty)
    private TextView emptyTxt;

    /**
     * Raw records from the response's data array, in server order; only the adapter reads them.
     */
    private final ArrayList<JSONObject> records = new ArrayList<JSONObject>();
    private DialogLoadingUtil loadingUtil;

    @Override
    public void initialize() {
        TitleView titleView = new TitleView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        titleView.getTitleContentTV().setText("收支明细");
        listView.setAdapter(adapter);
        UserInfo userInfo = LoginModel.getLoginUserInfo(context);
        // Unlike the other wallet screens, this one stays open without a login; no request is made
        // and no loading dialog is shown.
        if (userInfo == null) {
            T.s(context, "请先登录");
            return;
        }
        loadingUtil = new DialogLoadingUtil(this, R.style.MDialog_load, "请稍后...");
        loadingUtil.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userInfo.getUserId() + "");
        new IGetBaseRequest(context, new IRequestBasetListener() {
            @Override
            public void success(String jsonRsp) {
                loadingUtil.dismiss();
                records.clear();
                // A missing data array gives an empty list without a toast. A parse failure keeps
                // any records added before it and shows the failure toast.
                try {
                    JSONArray array = new JSONObject(jsonRsp).optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        records.add(array.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    T.s(context, "获取收支明细失败");
                }
                emptyTxt.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void errorMsg(String msg, int code) {
                loadingUtil.dismiss();
                emptyTxt.setVisibility(View.VISIBLE);
                // The server's own message is shown only for code 404; every other failure gets
                // the generic text.
                T.s(context, code == 404 ? msg : "获取收支明细失败");
            }
        }, Protocol.WALLET_INCOME_EXPENSE, params).createHttpTask();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_income_expense, parent, false);
            }
            JSONObject record = records.get(position);
            // type 1 收入, 2 支出
            boolean income = record.optInt("type") == 1;
            // isNull covers both a missing key and JSON null, so the type label shows instead of
            // the text "null". For example, type 1 with no remark shows 收入 and "+" before the
            // money value.
            String remark = record.isNull("remark") ? "" : record.optString("remark");
            ((TextView) convertView.findViewById(R.id.item_ie_type)).setText(
                    remark.length() > 0 ? remark : (income ? "收入" : "支出"));
            ((TextView) convertView.findViewById(R.id.item_ie_amount)).setText(
                    (income ? "+" : "-") + record.optString("money"));
            ((TextView) convertView.findViewById(R.id.item_ie_time)).setText(record.optString("create_time"));
            return convertView;
        }
    };

    @Override
    public void onKeydown() {
        animFinish();
    }

    @Override
    public void release() {
    }
}
