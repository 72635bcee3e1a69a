/*
 * Applies a function to each upstream result and passes the outcome downstream. Subscribing wraps
 * the downstream subscriber in a MapSubscriber and subscribes that wrapper to the source.
 * MapSubscriber overrides only onNext, so every other signal is handled by
 * FusionBaseWorkSubscriber.
 */
package com.zg.fusion.work.core.worker;

import com.zg.fusion.work.base.subscriber.IFusionWorkSubscriber;
import com.zg.fusion.work.base.worker.IFusionFunction;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.fusion.work.core.subscriber.FusionBaseWorkSubscriber;

final class WorkerMap<T, R> extends FusionAbstractWorker<R> {

    private final IFusionWorker<T> source;
    private final IFusionFunction<? super T, ? extends R> mapper;

    WorkerMap(IFusionWorker<T> source, IFusionFunction<? super T, ? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(IFusionWorkSubscriber<? super R> subscriber) {
        source.subscribe(new MapSubscriber<T, R>(subscriber, mapper));
    }

    static final class MapSubscriber<T, R> extends FusionBaseWorkSubscriber<T, R> {

        private final IFusionFunction<? super T, ? extends R> mapper;

        MapSubscriber(IFusionWorkSubscriber<? super R> downStream, IFusionFunction<? super T, ? extends R> mapper) {
            super(downStream);
            this.mapper = mapper;
        }

        @Override
        public void onNext(T t) {
            // Values that arrive after done is set are dropped without calling the mapper.
            if (done) {
                return;
            }
            R result;
            try {
                result = mapper.apply(t);
            } catch (Throwable throwable) {
                // A throwing mapper goes to fail, and the value is not passed on.
                fail(throwable);
                return;
            }
            // A null mapper result is forwarded as null without any check.
            downStream.onNext(result);
        }
    }
}
