/*
 * Plain data holder for one dialling-code entry: setters fill every field, and getters expose only
 * the id key and the Chinese name.
 */
package com.obvivan.sdk.bean;

/**
 * 短信配置里的一个国家/地区区号；countryIdKey 是列表里显示、提交时使用的标签，如 "+86"。
 */
public class CountryCodeBean {
    private String countryIdKey;
    private String countryNameEng;
    private String countryNameCn;
    private String countryCode;
    private int countryNum;
    private int length;

    public String getCountryIdKey() {
        // Null until setCountryIdKey is called.
        return countryIdKey;
    }

    public void setCountryIdKey(String countryIdKey) {
        this.countryIdKey = countryIdKey;
    }

    public void setCountryNameEng(String countryNameEng) {
        this.countryNameEng = countryNameEng;
    }

    public String getCountryNameCn() {
        return countryNameCn;
    }

    public void setCountryNameCn(String countryNameCn) {
        this.countryNameCn = countryNameCn;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryNum(int countryNum) {
        this.countryNum = countryNum;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
