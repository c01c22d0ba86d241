/*
 * Fetches wallet figures for the logged-in user and passes a BalanceInfo, or null on any failure,
 * to the registered listeners through OnMessageResponse. The wallet type is sent unchanged, and
 * the user id comes from the saved login.
 */
package com.almetor.platform.model;

import android.content.Context;

import com.almetor.platform.entity.BalanceInfo;
import com.almetor.platform.entity.ResultInfo;
import com.almetor.platform.framework.model.AbstractModel;
import com.almetor.platform.json.ParseResult;
import com.almetor.platform.protocol.Protocol;
import com.almetor.platform.util.S;
import com.google.gson.Gson;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

/**
 * 钱包业务层
 */
public class WalletModel extends AbstractModel {

    private Context context;

    public WalletModel(Context context) {
        this.context = context;
    }

    @Override
    public void fetchData(Object... params) {

    }

    /**
     * 钱包余额, 收入, 支出. 结果 BalanceInfo, 失败为 null
     */
    public void getBalance(String walletType) {
        RequestParams params = new RequestParams();
        // Needs a saved login, because getLoginUserInfo is null otherwise.
        params.addBodyParameter("user_id", "" + LoginModel.getLoginUserInfo(context).getUserId());
        params.addBodyParameter("wallet_type", walletType);
        new HttpUtils_2().send(HttpRequest.HttpMethod.POST, Protocol.WALLET_BALANCE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultInfo result = new ParseResult().parse(responseInfo.result);
                BalanceInfo info = null;
                // The same success test as the pay calls: ret 0, code "200" and non-null data.
                if (result.getRet() == 0 && "200".equals(result.getCode()) && result.getData() != null) {
                    try {
                        info = new Gson().fromJson(result.getData(), BalanceInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Listeners get one call per request either way; a server error and a network
                // error both reach them as null.
                OnMessageResponse(info);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                S.o("wallet conn_error: " + msg);
                OnMessageResponse(null);
            }
        });
    }
}
