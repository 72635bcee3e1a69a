/*
 * Receiver used between operators: upstream handle first, then values, then error or completion.
 */
package com.zg.fusion.work.base.subscriber;

import com.zg.fusion.work.base.source.IFusionWorkCancelAbleUpStream;

public interface IFusionWorkSubscriber<T> {

    void onSubscribe(IFusionWorkCancelAbleUpStream upStream);

    void onNext(T t);

    void onError(Throwable throwable);

    void onComplete();
}
