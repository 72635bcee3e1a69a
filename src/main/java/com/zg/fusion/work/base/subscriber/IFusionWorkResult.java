/*
 * Single-value callback; work uses it for results and for errors.
 */
package com.zg.fusion.work.base.subscriber;

public interface IFusionWorkResult<T> {

    void onResult(T t);
}
