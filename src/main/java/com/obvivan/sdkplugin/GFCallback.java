/*
 * Result callback handed from the game to the GF plugin layer: code 100 is a login success or a
 * paid order, 101 a logout or an order not paid; data carries the user, the message or the pay info.
 */
package com.obvivan.sdkplugin;

public interface GFCallback<T> {
    void callback(int code, T data);
}
