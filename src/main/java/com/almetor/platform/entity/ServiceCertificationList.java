/*
 * Plain holder for a service certification result: a status string plus the certification entries,
 * an image URL, the bzj value and an Agreement. Each field has its own getter and setter pair, and
 * nothing here parses or checks values. Every field stays null until it is set.
 */
package com.almetor.platform.entity;

import java.util.ArrayList;

/**
 * 服务认证结果: 状态 results 及数据
 */
public class ServiceCertificationList {

    private String results;
    private ArrayList<AuthInfBean> authInfBeans;
    private String imgUrl;
    private String bzj;
    private Agreement agreement;

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }

    public ArrayList<AuthInfBean> getAuthInfBeans() {
        return authInfBeans;
    }

    public void setAuthInfBeans(ArrayList<AuthInfBean> authInfBeans) {
        this.authInfBeans = authInfBeans;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBzj() {
        return bzj;
    }

    public void setBzj(String bzj) {
        this.bzj = bzj;
    }

    public Agreement getAgreement() {
        return agreement;
    }

    public void setAgreement(Agreement agreement) {
        this.agreement = agreement;
    }
}
