/*
 * A bound bank card from the card list response: id, bank name, card number and holder, read-only
 * after Gson fills them. card_no is returned exactly as received.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 我的银行卡 (Gson: money/bankCardList.do 的 data[])
 */
public class MyBankInfo implements Serializable {

    private int id;
    private String bank_name;
    private String card_no;
    private String cardholder;

    public int getId() {
        return id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getCardholder() {
        return cardholder;
    }
}
