/*
 * Parses the login data into a LoginInfo with Gson and fills the shop's shopId from its id when
 * the server left shopId out.
 */
package com.almetor.platform.json;

import com.almetor.platform.entity.LoginInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 解析登录返回的 data: {"userInfo":{...},"shopInfo":{...}}
 */
public class ParseLogin {

    public LoginInfo parse(String data) {
        try {
            LoginInfo info = new Gson().fromJson(data, LoginInfo.class);
            // When the shop has no shopId it takes id, so callers can read getShopId after login.
            if (info != null && info.getShopInfo() != null && info.getShopInfo().getShopId() == null) {
                info.getShopInfo().setShopId(info.getShopInfo().getId());
            }
            return info;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
