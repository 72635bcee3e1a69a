/*
 * A generic callback that hands one result of type T back to its caller.
 */
package com.obvivan.sdk.listener;

public interface FkCallBack<T> {
    void onCallback(T result);
}
