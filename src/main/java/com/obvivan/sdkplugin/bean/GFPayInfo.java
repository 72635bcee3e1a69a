/*
 * One payment request of the game. cpOrderNo is the game's own order number; orderNo is the
 * platform order that the pay plugin creates for it before paying.
 */
package com.obvivan.sdkplugin.bean;

/**
 * Plain holder of one payment; Api.createOrder sends every field except orderNo, while getCoupons,
 * confirmOrder and unionpay take only the orderNo string.
 */
public class GFPayInfo {
    private String userId;
    /**
     * createOrder sends this as String.valueOf(amount), so 6 goes out as "6.0" and 0.1f as "0.1";
     * a float cannot hold every decimal amount exactly.
     */
    private float amount;
    private String cpOrderNo;
    /**
     * Stays null until set; createOrder does not read it.
     */
    private String orderNo;
    private String productId;
    private String subject;
    private String body;
    private String zoneId;
    private String roleId;
    /**
     * Sent as notify_url; Api.fields turns a null into "", so the server gets an empty string
     * rather than no key.
     */
    private String notifyUrl;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
    public String getCpOrderNo() { return cpOrderNo; }
    public void setCpOrderNo(String cpOrderNo) { this.cpOrderNo = cpOrderNo; }
    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getNotifyUrl() { return notifyUrl; }
    public void setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; }

    @Override
    public String toString() {
        // Like the other beans, prints unset fields as null and shows notifyUrl and the order
        // numbers in full.
        return "GFPayInfo{userId='" + userId + "', amount=" + amount + ", cpOrderNo='" + cpOrderNo
                + "', orderNo='" + orderNo + "', productId='" + productId + "', subject='" + subject
                + "', body='" + body + "', zoneId='" + zoneId + "', roleId='" + roleId
                + "', notifyUrl='" + notifyUrl + "'}";
    }
}
