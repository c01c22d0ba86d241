/*
 * Plain holder for the service certification agreement: two agreement texts, a title and an
 * integer type, set and read through accessors with no checks.
 */
package com.almetor.platform.entity;

/**
 * 服务认证协议
 */
public class Agreement {

    private String addAreement;
    private String outAreement;
    private String title;
    private int type;

    public String getAddAreement() {
        return addAreement;
    }

    public void setAddAreement(String addAreement) {
        this.addAreement = addAreement;
    }

    public String getOutAreement() {
        return outAreement;
    }

    public void setOutAreement(String outAreement) {
        this.outAreement = outAreement;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
