/*
 * Subscribes to the source on a scheduler's thread. subscribeActual creates one WorkOnSubscriber,
 * hands it to the downstream as its cancel handle, and then schedules that same object as a
 * Runnable. When run executes, it subscribes the source with itself, so it also acts as the
 * upstream subscriber. The upstream handle is kept in its AtomicReference, and both cancel and run
 * work on that reference. onNext, onError and onComplete pass straight to the downstream on
 * whatever thread the source emits from.
 */
package com.zg.fusion.work.core.worker;

import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.fusion.work.base.source.IFusionWorkCancelAbleUpStream;
import com.zg.fusion.work.base.subscriber.IFusionWorkSubscriber;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.fusion.work.core.helper.SubscriptionHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 在调度器的线程上订阅（执行）上游
 */
final class WorkerWorkOn<T> extends FusionAbstractWorker<T> {

    private final IFusionWorker<T> source;
    private final IFusionSchedulers scheduler;

    WorkerWorkOn(IFusionWorker<T> source, IFusionSchedulers scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(IFusionWorkSubscriber<? super T> subscriber) {
        WorkOnSubscriber<T> parent = new WorkOnSubscriber<>(subscriber, source);
        // The downstream gets the cancel handle before anything is scheduled, so it can cancel
        // before run executes.
        subscriber.onSubscribe(parent);
        scheduler.schedule(parent);
    }

    static final class WorkOnSubscriber<T> extends AtomicReference<IFusionWorkCancelAbleUpStream>
            implements IFusionWorkSubscriber<T>, IFusionWorkCancelAbleUpStream, Runnable {

        private final IFusionWorkSubscriber<? super T> downStream;
        private final IFusionWorker<T> source;

        WorkOnSubscriber(IFusionWorkSubscriber<? super T> downStream, IFusionWorker<T> source) {
            this.downStream = downStream;
            this.source = source;
        }

        @Override
        public void run() {
            // cancelled before the scheduler got to it: the upstream never starts
            if (get() == SubscriptionHelper.CANCELLED) {
                return;
            }
            source.subscribe(this);
        }

        @Override
        public void onSubscribe(IFusionWorkCancelAbleUpStream upStream) {
            // The handle goes into the same reference that cancel and run work on, through
            // SubscriptionHelper.setOnce.
            SubscriptionHelper.setOnce(this, upStream);
        }

        @Override
        public void onNext(T t) {
            downStream.onNext(t);
        }

        @Override
        public void onError(Throwable throwable) {
            downStream.onError(throwable);
        }

        @Override
        public void onComplete() {
            downStream.onComplete();
        }

        @Override
        public void cancel() {
            SubscriptionHelper.cancel(this);
        }
    }
}
