/*
 * Starts a chain from a guide: each subscription gets its own GuideDispatcher, which passes items,
 * completion and errors to the subscriber and stops after the first terminal event or a cancel.
 * Cancelling the dispatcher disposes the guide when the guide supports it. A shared instance,
 * whose guide finishes at once, carries a FusionWorkClient.
 */
package com.zg.common.base.work;

import com.zg.fusion.work.base.IFusionWorkClient;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.source.IFusionWorkCancelAbleUpStream;
import com.zg.fusion.work.base.source.IFusionWorkDispatcher;
import com.zg.fusion.work.base.source.IFusionWorkGuide;
import com.zg.fusion.work.base.subscriber.IFusionWorkSubscriber;
import com.zg.fusion.work.core.FusionWorkClient;
import com.zg.fusion.work.core.FusionWorkPlugin;
import com.zg.fusion.work.core.worker.FusionAbstractWorker;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务链的起点：每次 work 时在当前（或 workOn 指定的）线程上执行一次 guide。
 * guide 同时是 {@link IFusionDisposable}（如 {@link FusionDisposedWorkGuide}）时，下游 dispose 会 dispose 它。
 */
public class FusionWork<T> extends FusionAbstractWorker<T> {

    private final IFusionWorkGuide<T> guide;

    public static <T> FusionWork<T> create(IFusionWorkGuide<T> guide) {
        if (guide == null) {
            throw new NullPointerException("guide is null");
        }
        return new FusionWork<>(guide);
    }

    private FusionWork(IFusionWorkGuide<T> guide) {
        this.guide = guide;
    }

    @Override
    protected void subscribeActual(IFusionWorkSubscriber<? super T> subscriber) {
        // A new dispatcher per subscription keeps done and cancelled separate for each subscriber.
        GuideDispatcher<T> dispatcher = new GuideDispatcher<>(subscriber, guide);
        // onSubscribe comes first so the subscriber can cancel before any work; in that case the
        // guide is never run.
        subscriber.onSubscribe(dispatcher);
        if (dispatcher.isCancelled()) {
            return;
        }
        try {
            guide.guideWork(dispatcher);
        } catch (Throwable throwable) {
            // A throw from the guide becomes an error event; if the guide had already finished, it
            // goes to FusionWorkPlugin instead of the subscriber.
            dispatcher.error(throwable);
        }
    }

    //region work client

    private final IFusionWorkClient workClient = new FusionWorkClient();

    public IFusionWorkClient getWorkClient() {
        return workClient;
    }

    private static final class Holder {
        /**
         * Its guide calls finish straight away, so working this instance completes with no items.
         */
        private static final FusionWork<Object> instance = new FusionWork<>(IFusionWorkDispatcher::finish);
    }

    public static FusionWork getInstance() {
        return Holder.instance;
    }
    //endregion

    static final class GuideDispatcher<T> implements IFusionWorkDispatcher<T>, IFusionWorkCancelAbleUpStream {

        private final IFusionWorkSubscriber<? super T> downStream;
        private final IFusionWorkGuide<T> guide;
        private final AtomicBoolean cancelled = new AtomicBoolean();
        private volatile boolean done;

        GuideDispatcher(IFusionWorkSubscriber<? super T> downStream, IFusionWorkGuide<T> guide) {
            this.downStream = downStream;
            this.guide = guide;
        }

        boolean isCancelled() {
            return cancelled.get();
        }

        @Override
        public void dispatch(T t) {
            // Items after finish, error or cancel are dropped silently.
            if (done || cancelled.get()) {
                return;
            }
            downStream.onNext(t);
        }

        @Override
        public void finish() {
            if (done || cancelled.get()) {
                return;
            }
            done = true;
            downStream.onComplete();
        }

        @Override
        public void error(Throwable throwable) {
            // Errors arriving after a terminal event or a cancel go to FusionWorkPlugin.onError
            // instead of being dropped.
            if (done || cancelled.get()) {
                FusionWorkPlugin.onError(throwable);
                return;
            }
            done = true;
            downStream.onError(throwable);
        }

        @Override
        public void cancel() {
            // compareAndSet lets only the first cancel dispose the guide, even with concurrent
            // callers.
            if (cancelled.compareAndSet(false, true) && guide instanceof IFusionDisposable) {
                ((IFusionDisposable) guide).dispose();
            }
        }
    }
}
