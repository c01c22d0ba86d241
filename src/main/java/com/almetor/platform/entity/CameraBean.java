/*
 * Camera access details for a shop: account, password, the shop's iTel number and three permission
 * flags.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 摄像头; istalk/istakepic/isreplay 为 "1" 时允许
 */
public class CameraBean implements Serializable {

    private String account;
    private String password;
    private String shopitel;
    /**
     * The three flags are stored as strings, not booleans, and a flag that was never set is null.
     */
    private String istalk;
    private String istakepic;
    private String isreplay;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getShopitel() {
        return shopitel;
    }

    public void setShopitel(String shopitel) {
        this.shopitel = shopitel;
    }

    public String getIstalk() {
        return istalk;
    }

    public void setIstalk(String istalk) {
        this.istalk = istalk;
    }

    public String getIstakepic() {
        return istakepic;
    }

    public void setIstakepic(String istakepic) {
        this.istakepic = istakepic;
    }

    public String getIsreplay() {
        return isreplay;
    }

    public void setIsreplay(String isreplay) {
        this.isreplay = isreplay;
    }
}
