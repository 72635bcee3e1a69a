/*
 * Plain holder for one device-identifier lookup: a support flag and three identifier strings. They
 * are set through the four-argument constructor or the setters, and the no-argument constructor
 * lets the object be rebuilt from its stored JSON form.
 */
package com.zg.common.base.bean.oaid;

public class CommonOaidResultInfo {

    /**
     * FusionOaidManager treats a result as usable only when this is true and oaid is non-empty,
     * both for the cached copy and for a fresh proxy answer.
     */
    private boolean isSupport;
    private String oaid;
    private String vaid;
    private String aaid;

    public void setSupport(boolean support) {
        isSupport = support;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public CommonOaidResultInfo() {
    }

    public CommonOaidResultInfo(boolean isSupport, String oaid, String vaid, String aaid) {
        this.isSupport = isSupport;
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
    }

    public boolean isSupport() {
        return isSupport;
    }

    public String getOaid() {
        return oaid;
    }

    public String getVaid() {
        return vaid;
    }

    public String getAaid() {
        return aaid;
    }
}
