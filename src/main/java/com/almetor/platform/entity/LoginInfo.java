package com.almetor.platform.entity;

/**
 * 登录返回的 data: userInfo 和 shopInfo (未开店时可为 null)
 */
public class LoginInfo {

    private UserInfo userInfo;
    private ShopInfo shopInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }
}
