/*
 * Mutable bean with no logic: each field is read and written only through its accessors, and the
 * discount and batch amounts are floats, so arithmetic on them carries float rounding.
 */
package com.obvivan.sdk.bean;

import android.widget.Button;

/**
 * 订单确认页的一张优惠券，连同它那一行的选择按钮和选中状态。
 */
public class Coupon {
    /**
     * Zero until setId is called.
     */
    private int id;
    private float discount;
    private String batchName;
    private String batchValidAt;
    private String batchInValidAt;
    private int batchType;
    private float batchValue;
    private float batchAmount;
    private float batchMaxDiscount;
    /**
     * The row's Button is kept on the bean so the selection state and its view travel together;
     * null until setCouponBtn.
     */
    private Button couponBtn;
    /**
     * Starts false; nothing here syncs it with the Button, so whoever changes one must update the
     * other.
     */
    private boolean couponBtnCheck;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public void setBatchValidAt(String batchValidAt) {
        this.batchValidAt = batchValidAt;
    }

    public String getBatchInValidAt() {
        return batchInValidAt;
    }

    public void setBatchInValidAt(String batchInValidAt) {
        this.batchInValidAt = batchInValidAt;
    }

    public int getBatchType() {
        return batchType;
    }

    public void setBatchType(int batchType) {
        this.batchType = batchType;
    }

    public float getBatchValue() {
        return batchValue;
    }

    public void setBatchValue(float batchValue) {
        this.batchValue = batchValue;
    }

    public float getBatchAmount() {
        return batchAmount;
    }

    public void setBatchAmount(float batchAmount) {
        this.batchAmount = batchAmount;
    }

    public void setBatchMaxDiscount(float batchMaxDiscount) {
        this.batchMaxDiscount = batchMaxDiscount;
    }

    public Button getCouponBtn() {
        return couponBtn;
    }

    public void setCouponBtn(Button couponBtn) {
        this.couponBtn = couponBtn;
    }

    public boolean isCouponBtnCheck() {
        return couponBtnCheck;
    }

    public void setCouponBtnCheck(boolean couponBtnCheck) {
        this.couponBtnCheck = couponBtnCheck;
    }
}
