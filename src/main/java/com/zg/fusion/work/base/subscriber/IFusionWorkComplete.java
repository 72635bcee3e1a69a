/*
 * No-argument callback, shaped for the completion signal of a chain.
 */
package com.zg.fusion.work.base.subscriber;

public interface IFusionWorkComplete {

    void onComplete();
}
