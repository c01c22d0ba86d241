/*
 * One bank from the bank list response: a numeric id and a display name, read-only after Gson
 * fills them.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 银行 (Gson: dic/bankList.do 的 data.bank_list[])
 */
public class BankEntity implements Serializable {

    private int id;
    private String bank_name;

    public int getId() {
        return id;
    }

    public String getBank_name() {
        return bank_name;
    }
}
