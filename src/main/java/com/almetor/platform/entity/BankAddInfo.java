/*
 * Input for binding a bank card: user id, bank name, card number, holder name and payment
 * password, set through accessors.
 */
package com.almetor.platform.entity;

/**
 * 绑定银行卡的输入
 */
public class BankAddInfo {

    /**
     * An Integer rather than an int, so it stays null rather than 0 until it is set.
     */
    private Integer user_id;
    private String bank_name;
    private String card_no;
    private String cardholder;
    private String pay_pwd;

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public String getPay_pwd() {
        return pay_pwd;
    }

    public void setPay_pwd(String pay_pwd) {
        this.pay_pwd = pay_pwd;
    }
}
