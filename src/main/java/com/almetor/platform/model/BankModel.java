/*
 * Wraps the bank and bank-card requests and one local input check. Unlike AddressModel, each
 * request reports through the IBusinessResponseListener it is given. Queries deliver a list, or
 * null for any failure; changes deliver true or false. A reply succeeds only when ret is 0 and
 * code reads as the integer 200. Error replies to delBank and addBank also pass the server's msg
 * to T.s with the stored context. delBank and getMyBankList take the user id from
 * LoginModel.getLoginUserInfo on that same context.
 */
package com.almetor.platform.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.platform.entity.BankAddInfo;
import com.almetor.platform.entity.BankEntity;
import com.almetor.platform.entity.MyBankInfo;
import com.almetor.platform.framework.model.AbstractModel;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.framework.utils.Md5Util;
import com.almetor.platform.util.S;
import com.almetor.platform.util.T;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡相关请求
 */
public class BankModel extends AbstractModel {

    /**
     * Set once by the constructor. Used for T.s calls and for the LoginModel.getLoginUserInfo
     * lookups.
     */
    private Context context;

    public BankModel(Context mContext) {
        this.context=mContext;
    }

    /**
     * Left empty; requests start from the named methods instead.
     */
    @Override
    public void fetchData(Object... params) {

    }


    /**
     * 银行列表
     * @param responseListener
     */
    public void getBankList(final IBusinessResponseListener<ArrayList<BankEntity>> responseListener){
        // Asks for the bank dictionary with a fixed updatetime value. Passes the parsed bank_list
        // to the listener, or null when ret or code fail, when parsing throws, or when the request
        // fails.
        HttpUtils_2 http = new HttpUtils_2();
        RequestParams param = new RequestParams();

        param.addBodyParameter("updatetime", "1900-01-04 00:00:00");

        http.send(HttpRequest.HttpMethod.POST,
                "https://api.shop-platform.example/Platform-ecommerce/dic/bankList.do",
                param,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        try {
                            JSONObject json = new JSONObject(stringResponseInfo.result);
                            // getInt reads code as an integer, so both 200 and "200" pass. A
                            // missing ret or code throws and ends in the catch path with null.
                            if(json.getInt("ret")==0&&json.getInt("code")==200){
                                // Here bank_list sits inside a nested data object, while
                                // getMyBankList reads its array straight from data.
                                JSONObject dataJson = json.getJSONObject("data");
                                Type listType = new TypeToken<ArrayList<BankEntity>>() {
                                }.getType();
                                ArrayList<BankEntity> bankInfos = new Gson().fromJson(dataJson.getString("bank_list"),listType);
                                responseListener.onBusinessResponse(bankInfos);
                            }else{
                                //获取银行列表失败
                                responseListener.onBusinessResponse(null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //获取银行列表失败
                            responseListener.onBusinessResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                                S.o("<<onFailure>>" + s);
                        //获取银行列表失败
                        responseListener.onBusinessResponse(null);
                    }
                });
    }


    /**
     * 检查输入
     * @param bankAddInfo
     * @param againCardNo
     * @return
     */
    public boolean checkInput(BankAddInfo bankAddInfo,String againCardNo){
        // Stops at the first problem, passes its message to T.s and returns false. The two card
        // numbers are compared only after all four fields are known to be non-empty, so equals
        // never sees null. For example, card_no "123" with againCardNo "124" passes the empty
        // checks and fails on the mismatch.
        if(TextUtils.isEmpty(bankAddInfo.getCardholder())) {
            T.s(context,"持卡人不能为空");
            return false;
        }else if(TextUtils.isEmpty(bankAddInfo.getCard_no())) {
            T.s(context,"卡号不能为空");
            return false;
        }else if(TextUtils.isEmpty(againCardNo)) {
            T.s(context,"请再次输入卡号");
            return false;
        }else if(TextUtils.isEmpty(bankAddInfo.getPay_pwd())) {
            T.s(context,"请输入支付密码");
            return false;
        }else if(!againCardNo.equals(bankAddInfo.getCard_no())) {
            T.s(context,"两次输入的卡号不一致");
            return false;
        }
        return true;
    }


    /**
     * 删除银行卡
     * @param responseListener
     * @param cardId
     */
    public void delBank(final IBusinessResponseListener<Boolean> responseListener,int cardId){
        // The user id comes from the logged-in user, not from a parameter, so the card is removed
        // for whoever getLoginUserInfo returns for this context. The listener gets true only when
        // ret is 0 and code is 200.
        HttpUtils_2 http = new HttpUtils_2();
        RequestParams param = new RequestParams();
        param.addBodyParameter("user_id",""+ LoginModel.getLoginUserInfo(context).getUserId());
        param.addBodyParameter("card_id", cardId+"");
        http.send(HttpRequest.HttpMethod.POST,
                "https://api.shop-platform.example/Platform-ecommerce/money/delBankCard.do",
                param,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        try {
                            JSONObject json = new JSONObject(stringResponseInfo.result);
                            if(json.getInt("ret")==0&&json.getInt("code")==200){
                                responseListener.onBusinessResponse(true);
                            }else{
                                // msg is read before T.s and the listener are called, so an error
                                // reply without msg throws here, skips T.s and still reaches false
                                // through the catch block.
                                T.s(context,json.getString("msg"));
                                responseListener.onBusinessResponse(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //删除失败
                            responseListener.onBusinessResponse(false);
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        S.o("<<onFailure>>" + s);
                        //删除失败
                        responseListener.onBusinessResponse(false);
                    }
                });
    }


    /**
     * 添加银行卡
     * @param responseListener
     * @param bankAddInfo
     */
    public void addBank(final IBusinessResponseListener<Boolean> responseListener,BankAddInfo bankAddInfo){
        HttpUtils_2 http = new HttpUtils_2();
        RequestParams param = new RequestParams();
        // Every field is joined with empty text, so a null field is sent as "null". The pay
        // password is passed through Md5Util.MD5, and that result is sent in place of the raw
        // text.
        param.addBodyParameter("user_id",bankAddInfo.getUser_id()+"");
        param.addBodyParameter("bank_name",bankAddInfo.getBank_name()+"");
        param.addBodyParameter("card_no",bankAddInfo.getCard_no()+"");
        param.addBodyParameter("cardholder",bankAddInfo.getCardholder()+"");
        param.addBodyParameter("pay_pwd", Md5Util.MD5(bankAddInfo.getPay_pwd())+"");
        http.send(HttpRequest.HttpMethod.POST,
                "https://api.shop-platform.example/Platform-ecommerce/money/addBankCard.do",
                param,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        try {
                            JSONObject json = new JSONObject(stringResponseInfo.result);
                            if(json.getInt("ret")==0&&json.getInt("code")==200){
                                responseListener.onBusinessResponse(true);
                            }else{
                                // Same order as in delBank: a missing msg throws before T.s, and
                                // the catch path still reports false.
                                T.s(context,json.getString("msg"));
                                responseListener.onBusinessResponse(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //添加失败
                            responseListener.onBusinessResponse(false);
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        S.o("<<onFailure>>" + s);
                        //添加失败
                        responseListener.onBusinessResponse(false);
                    }
                });
    }


    /**
     * 得到我的银行卡列表
     * @param responseListener
     */
    public void getMyBankList(final IBusinessResponseListener<ArrayList<MyBankInfo>> responseListener){
        // Lists the cards of the logged-in user. The data field is read as text and parsed by Gson
        // into MyBankInfo items, and the listener gets null on any failure.
        HttpUtils_2 http = new HttpUtils_2();
        RequestParams param = new RequestParams();
        param.addBodyParameter("user_id",""+ LoginModel.getLoginUserInfo(context).getUserId());
        http.send(HttpRequest.HttpMethod.POST,
                "https://api.shop-platform.example/Platform-ecommerce/money/bankCardList.do",
                param,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        try {
                            JSONObject json = new JSONObject(stringResponseInfo.result);
                            if(json.getInt("ret")==0&&json.getInt("code")==200){
                                Type listType = new TypeToken<ArrayList<MyBankInfo>>() {
                                }.getType();
                                // If data is absent, getString throws JSONException and the
                                // listener gets null, the same result as an error reply.
                                ArrayList<MyBankInfo> myBankInfos = new Gson().fromJson(json.getString("data"),listType);
                                responseListener.onBusinessResponse(myBankInfos);
                                //数据返回成功
                            }else{
                                //返回数据错误
                                responseListener.onBusinessResponse(null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //返回数据错误
                            responseListener.onBusinessResponse(null);
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A transport failure also gives null, so the listener cannot tell it
                        // apart from a rejected or malformed reply.
                        S.o("<<onFailure>>"+s);
                        //请求失败
                        responseListener.onBusinessResponse(null);
                    }
                });
    }





}
