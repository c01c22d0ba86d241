/*
 * Handles login against the server and keeps the logged-in state in private SharedPreferences.
 * login and autoLogin2 post credentials, return the request's HttpHandler, and hand the parsed
 * ResultInfo, or null on a connection failure, straight to the listener passed in. They do not use
 * AbstractModel's registered listeners. saveData stores a LoginInfo, and the static readers then
 * let any screen check login state and fetch the user or shop with only a Context.
 */
package com.almetor.platform.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.almetor.platform.entity.LoginInfo;
import com.almetor.platform.entity.ResultInfo;
import com.almetor.platform.entity.ShopInfo;
import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.framework.model.AbstractModel;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.framework.utils.Md5Util;
import com.almetor.platform.json.ParseResult;
import com.almetor.platform.protocol.Protocol;
import com.almetor.platform.util.S;
import com.almetor.platform.util.StringFormatUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.HttpHandler;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

/**
 * 登录业务层: 登录, 自动登录, 保存与读取登录用户和店铺
 * (SharedPreferences "login": itel, sessiontoken, userInfo, shopInfo 为 JSON)
 */
public class LoginModel extends AbstractModel {

    /**
     * saveData and the static readers share one preferences file, so they must agree on these
     * names.
     */
    private static final String PREFS = "login";
    private static final String KEY_USER = "userInfo";
    private static final String KEY_SHOP = "shopInfo";

    /**
     * Needed by StringFormatUtil.isnewdata and for the preferences written in saveData.
     */
    private Activity activity;

    public LoginModel(Activity activity) {
        this.activity = activity;
    }

    /**
     * Empty: this model works through login, autoLogin2 and saveData instead.
     */
    @Override
    public void fetchData(Object... params) {

    }

    /**
     * 账号密码登录, 结果 (ResultInfo, 失败时为 null) 交给 listener
     */
    public HttpHandler login(IBusinessResponseListener<ResultInfo> listener, String itel, String password) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("itel", itel);
        // Chooses the hashing rule: the new rule sends MD5(MD5(password) + suffix) and the old
        // rule sends MD5(password). Both are 32 hex characters, so only the server can tell which
        // rule was used.
        if (StringFormatUtil.isnewdata(activity)) {
            params.addBodyParameter("password", Md5Util.MD5New(Md5Util.MD5(password)));
        } else {
            params.addBodyParameter("password", Md5Util.MD5(password));
        }
        return send(Protocol.LOGIN, params, listener);
    }

    /**
     * 用保存的 sessiontoken 自动登录
     */
    public HttpHandler autoLogin2(IBusinessResponseListener<ResultInfo> listener, String itel, String sessiontoken) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("itel", itel);
        // The stored token is sent as it is, without hashing.
        params.addBodyParameter("sessiontoken", sessiontoken);
        return send(Protocol.AUTO_LOGIN, params, listener);
    }

    private HttpHandler send(String url, RequestParams params, final IBusinessResponseListener<ResultInfo> listener) {
        // Each outcome calls the listener exactly once, so callers get one callback per request.
        return new HttpUtils_2().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply that is not JSON still arrives as a ResultInfo with ret -1, so null
                // means only a connection error.
                listener.onBusinessResponse(new ParseResult().parse(responseInfo.result));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                S.o("login conn_error: " + msg);
                listener.onBusinessResponse(null);
            }
        });
    }

    /**
     * 保存登录用户和店铺
     */
    public void saveData(LoginInfo loginInfo) {
        Gson gson = new Gson();
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // With no user, any itel, token and user saved earlier are left in place.
        UserInfo user = loginInfo.getUserInfo();
        if (user != null) {
            editor.putString("itel", user.getItel()).putString("sessiontoken", user.getSessiontoken())
                    .putString(KEY_USER, gson.toJson(user));
        }
        // A missing shop removes any saved one, so a user without a shop does not inherit the
        // previous user's shop.
        if (loginInfo.getShopInfo() != null) {
            editor.putString(KEY_SHOP, gson.toJson(loginInfo.getShopInfo()));
        } else {
            editor.remove(KEY_SHOP);
        }
        // commit writes synchronously, so the static readers see the new values as soon as this
        // returns.
        editor.commit();
    }

    /** 已登录返回 true */
    public static boolean checkLogin(Context context) {
        // Login state is simply whether a userInfo JSON that parses is saved.
        return getLoginUserInfo(context) != null;
    }

    /** 登录用户, 未登录时为 null */
    public static UserInfo getLoginUserInfo(Context context) {
        return read(context, KEY_USER, UserInfo.class);
    }

    /** 登录用户的店铺; 没有店铺时为空的 ShopInfo (title 为 null 表示未开店) */
    public static ShopInfo getLoginShopInfo(Context context) {
        ShopInfo shop = read(context, KEY_SHOP, ShopInfo.class);
        // Never returns null: an empty ShopInfo is returned instead, so getters can be called
        // directly, although getId and getShopId may still be null.
        return shop == null ? new ShopInfo() : shop;
    }

    private static <T> T read(Context context, String key, Class<T> type) {
        // A missing key gives null, which callers read as not logged in or no shop.
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            // Corrupt stored JSON counts as absent, so checkLogin returns false rather than
            // throwing.
            return null;
        }
    }
}
