/*
 * Sends payments to the wallet endpoints and reads the wallet balance. doSubmit posts the orders,
 * the total and the payment choice, shows a toast on failure, and passes a PayEntity or null to
 * the registered listeners through OnMessageResponse. getBalance instead reports to the listener
 * passed in. Both take the user id from the saved login, so a user must be logged in.
 */
package com.almetor.platform.model;

import android.content.Context;
import android.view.View;

import com.almetor.platform.R;
import com.almetor.platform.entity.PayEntity;
import com.almetor.platform.entity.ResultInfo;
import com.almetor.platform.framework.model.AbstractModel;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.framework.utils.Md5Util;
import com.almetor.platform.json.ParseResult;
import com.almetor.platform.protocol.Protocol;
import com.almetor.platform.util.S;
import com.almetor.platform.util.T;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付业务层: 钱包余额, 提交支付 (钱包 / 支付宝 / 银联)
 */
public class PayModel extends AbstractModel {

    private Context context;

    public PayModel(Context context) {
        this.context = context;
    }

    @Override
    public void fetchData(Object... params) {

    }

    /**
     * 提交支付. 结果 PayEntity: body 为接口的 data, 即 "pay_success" (钱包已付清) 或第三方支付的订单信息; 失败为 null
     *
     * @param thirdType 第三方支付类型：0 未选，1 支付宝，2 银联
     */
    public void doSubmit(View view, String orderNos, String totalOrderNo, BigDecimal total, BigDecimal balance,
                         boolean useWallet, String payPwd, int thirdType) {
        RequestParams params = new RequestParams();
        // getLoginUserInfo is null when nobody is logged in, so this line needs a saved user.
        params.addBodyParameter("user_id", "" + LoginModel.getLoginUserInfo(context).getUserId());
        params.addBodyParameter("ordernos", orderNos);
        params.addBodyParameter("totalorderno", totalOrderNo);
        // toPlainString avoids exponent notation; for example 1E+2 is sent as 100.
        params.addBodyParameter("total_price", total.toPlainString());
        params.addBodyParameter("use_wallet", useWallet ? "1" : "0");
        // pay_pwd is sent, as a plain MD5 hash, only when the wallet is used.
        if (useWallet) {
            params.addBodyParameter("pay_pwd", Md5Util.MD5(payPwd));
        }
        // Sent even when it is 0, meaning no third-party payment.
        params.addBodyParameter("third_party_type", "" + thirdType);
        new HttpUtils_2().send(HttpRequest.HttpMethod.POST, Protocol.WALLET_PAY, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultInfo result = new ParseResult().parse(responseInfo.result);
                PayEntity payEntity = null;
                // Success needs ret 0, code "200" and some data; anything else, including a
                // non-JSON reply parsed to ret -1, shows a toast and gives a null result.
                if (result.getRet() == 0 && "200".equals(result.getCode()) && result.getData() != null) {
                    payEntity = new PayEntity(result.getData());
                } else {
                    // Falls back to a fixed message when the server sends none.
                    T.s(context, result.getMsg() == null ? "支付失败" : result.getMsg());
                }
                // Called after both branches, so listeners hear back exactly once per submit.
                OnMessageResponse(payEntity);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                S.o("pay conn_error: " + msg);
                T.s(context, context.getResources().getString(R.string.conn_error));
                OnMessageResponse(null);
            }
        });
    }

    /**
     * 钱包可用余额 (wallet_type 2), 失败为 null
     */
    public void getBalance(final IBusinessResponseListener<BigDecimal> listener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", "" + LoginModel.getLoginUserInfo(context).getUserId());
        params.addBodyParameter("wallet_type", "2");
        new HttpUtils_2().send(HttpRequest.HttpMethod.POST, Protocol.WALLET_BALANCE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultInfo result = new ParseResult().parse(responseInfo.result);
                BigDecimal money = null;
                // data is not checked for null here; null or malformed data, a missing
                // remain_money or a non-numeric value all reach the catch and give null.
                if (result.getRet() == 0 && "200".equals(result.getCode())) {
                    try {
                        // Example: data {"remain_money":"12.50"} gives the BigDecimal 12.50 with
                        // its two-digit scale kept.
                        money = new BigDecimal(new JSONObject(result.getData()).getString("remain_money"));
                    } catch (JSONException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                // Called once on every success path, with null when parsing failed.
                listener.onBusinessResponse(money);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                S.o("balance conn_error: " + msg);
                listener.onBusinessResponse(null);
            }
        });
    }

    /** 第三方支付的订单信息 */
    public String getOrderInfo(PayEntity payEntity) {
        // No null check: payEntity must be a non-null result from doSubmit.
        return payEntity.getBody();
    }
}
