/*
 * Replaces an upstream error with a value from a function. OnErrorReturnSubscriber passes results
 * through unchanged. On the first error it asks the function for a fallback, then sends that value
 * followed by completion, so a failed chain ends with one extra value instead.
 */
package com.zg.fusion.work.core.worker;

import com.zg.fusion.work.base.subscriber.IFusionWorkSubscriber;
import com.zg.fusion.work.base.worker.IFusionFunction;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.fusion.work.core.FusionWorkPlugin;
import com.zg.fusion.work.core.subscriber.FusionBaseWorkSubscriber;

final class WorkerOnErrorReturn<T> extends FusionAbstractWorker<T> {

    private final IFusionWorker<T> source;
    private final IFusionFunction<? super Throwable, ? extends T> function;

    WorkerOnErrorReturn(IFusionWorker<T> source, IFusionFunction<? super Throwable, ? extends T> function) {
        this.source = source;
        this.function = function;
    }

    @Override
    protected void subscribeActual(IFusionWorkSubscriber<? super T> subscriber) {
        source.subscribe(new OnErrorReturnSubscriber<T>(subscriber, function));
    }

    static final class OnErrorReturnSubscriber<T> extends FusionBaseWorkSubscriber<T, T> {

        private final IFusionFunction<? super Throwable, ? extends T> function;

        OnErrorReturnSubscriber(IFusionWorkSubscriber<? super T> downStream, IFusionFunction<? super Throwable, ? extends T> function) {
            super(downStream);
            this.function = function;
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            downStream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                FusionWorkPlugin.onError(t);
                return;
            }
            // Set first, so that a second error from the upstream goes to FusionWorkPlugin instead
            // of calling the function again.
            done = true;
            T value;
            try {
                value = function.apply(t);
            } catch (Throwable throwable) {
                // what the function throws (often the original error again) goes on downstream
                downStream.onError(throwable);
                return;
            }
            // Example: the upstream emits 1 and then fails, and the function maps any error to 0;
            // the downstream receives 1, then 0, then onComplete, and never onError.
            downStream.onNext(value);
            downStream.onComplete();
        }
    }
}
