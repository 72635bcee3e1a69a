/*
 * Value mapping used by map, flatMap and onErrorReturn; may throw.
 */
package com.zg.fusion.work.base.worker;

public interface IFusionFunction<T, R> {

    R apply(T t) throws Throwable;
}
