/*
 * Turns each upstream result into an inner worker and merges what all the inners emit.
 * FlatMapSubscriber sits between the upstream and the downstream, and each inner reports back to
 * it through innerNext, innerError and innerComplete. An active counter, which starts at one for
 * the upstream, decides when completion may be sent, and terminated lets only one terminal event
 * through. Downstream calls are made under the FlatMapSubscriber's monitor, because inners can run
 * on different threads.
 */
package com.zg.fusion.work.core.worker;

import com.zg.fusion.work.base.source.IFusionWorkCancelAbleUpStream;
import com.zg.fusion.work.base.subscriber.IFusionWorkSubscriber;
import com.zg.fusion.work.base.worker.IFusionFunction;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.fusion.work.core.FusionWorkPlugin;
import com.zg.fusion.work.core.helper.SubscriptionHelper;
import com.zg.fusion.work.core.subscriber.FusionBaseWorkSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 每个结果开启一个内层 worker，内层的结果向下游分发；上游和全部内层都结束后才结束，任一出错即整体出错
 */
final class WorkerFlatMap<T, R> extends FusionAbstractWorker<R> {

    private final IFusionWorker<T> source;
    private final IFusionFunction<? super T, ? extends IFusionWorker<? extends R>> mapper;

    WorkerFlatMap(IFusionWorker<T> source, IFusionFunction<? super T, ? extends IFusionWorker<? extends R>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(IFusionWorkSubscriber<? super R> subscriber) {
        source.subscribe(new FlatMapSubscriber<T, R>(subscriber, mapper));
    }

    static final class FlatMapSubscriber<T, R> extends FusionBaseWorkSubscriber<T, R> {

        private final IFusionFunction<? super T, ? extends IFusionWorker<? extends R>> mapper;
        /**
         * the upstream counts as one
         */
        private final AtomicInteger active = new AtomicInteger(1);
        /**
         * Set by whichever wins, completion or the first error; after that innerNext drops values
         * and later errors go to FusionWorkPlugin.
         */
        private final AtomicBoolean terminated = new AtomicBoolean();
        /**
         * Inners that are still running, guarded by their own lock so cancel can reach them; an
         * inner removes itself when it completes.
         */
        private final List<InnerSubscriber<R>> inners = new ArrayList<>();
        private volatile boolean cancelled;

        FlatMapSubscriber(IFusionWorkSubscriber<? super R> downStream,
                          IFusionFunction<? super T, ? extends IFusionWorker<? extends R>> mapper) {
            super(downStream);
            this.mapper = mapper;
        }

        @Override
        public void onNext(T t) {
            // Once the upstream has terminated or the chain is cancelled, no new inner is started.
            if (done || cancelled) {
                return;
            }
            IFusionWorker<? extends R> inner;
            try {
                inner = mapper.apply(t);
                // A throwing mapper or a null inner goes to fail, and nothing is subscribed.
                if (inner == null) {
                    throw new NullPointerException("flatMap function returned a null worker");
                }
            } catch (Throwable throwable) {
                fail(throwable);
                return;
            }
            InnerSubscriber<R> innerSubscriber = new InnerSubscriber<>(this);
            synchronized (inners) {
                // Checked again under the lock, because a cancel between the mapper call and here
                // would otherwise leave an inner that cancelInners never sees.
                if (cancelled) {
                    return;
                }
                inners.add(innerSubscriber);
            }
            // Counted before subscribing, because an inner may complete inside subscribe itself:
            // with active at 1, 1 + 1 - 1 leaves 1, whereas counting afterwards would let it reach
            // 0 early.
            active.incrementAndGet();
            inner.subscribe(innerSubscriber);
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                FusionWorkPlugin.onError(t);
                return;
            }
            done = true;
            // An upstream error takes the same path as an inner error, so it competes with them
            // through terminated.
            innerError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            // Drops the upstream's share of active; completion is sent only when no inner is still
            // running.
            completeOne();
        }

        @Override
        public void cancel() {
            if (cancelled) {
                return;
            }
            cancelled = true;
            // The flag turns repeat calls into no-ops; after the base cancel, every inner
            // registered so far is cancelled as well.
            super.cancel();
            cancelInners();
        }

        private void cancelInners() {
            List<InnerSubscriber<R>> list;
            synchronized (inners) {
                list = new ArrayList<>(inners);
                inners.clear();
            }
            for (InnerSubscriber<R> inner : list) {
                inner.cancel();
            }
        }

        void innerNext(R value) {
            // The monitor serialises downStream.onNext across inners on different threads, and the
            // check stops values from following a terminal event.
            synchronized (this) {
                if (terminated.get() || cancelled) {
                    return;
                }
                downStream.onNext(value);
            }
        }

        void innerError(Throwable throwable) {
            // Only the first terminal event gets past this point; later errors, from the upstream
            // or from other inners, are logged instead.
            if (!terminated.compareAndSet(false, true)) {
                FusionWorkPlugin.onError(throwable);
                return;
            }
            // Everything still running is stopped before the error is delivered.
            super.cancel();
            cancelInners();
            synchronized (this) {
                downStream.onError(throwable);
            }
        }

        void innerComplete(InnerSubscriber<R> inner) {
            synchronized (inners) {
                inners.remove(inner);
            }
            completeOne();
        }

        private void completeOne() {
            // Example: the upstream emits two values, so active goes from 1 to 3; both inners
            // complete (3 to 1), then the upstream completes (1 to 0) and onComplete is sent,
            // unless an error already set terminated.
            if (active.decrementAndGet() == 0 && terminated.compareAndSet(false, true)) {
                synchronized (this) {
                    downStream.onComplete();
                }
            }
        }
    }

    /**
     * Uses itself as an AtomicReference to its own upstream handle, so SubscriptionHelper can set
     * it and cancel it.
     */
    static final class InnerSubscriber<R> extends AtomicReference<IFusionWorkCancelAbleUpStream>
            implements IFusionWorkSubscriber<R>, IFusionWorkCancelAbleUpStream {

        private final FlatMapSubscriber<?, R> parent;
        private boolean done;

        InnerSubscriber(FlatMapSubscriber<?, R> parent) {
            this.parent = parent;
        }

        @Override
        public void onSubscribe(IFusionWorkCancelAbleUpStream upStream) {
            // A cancel that arrives before onSubscribe leaves CANCELLED in place, so setOnce
            // cancels the late upstream at once.
            SubscriptionHelper.setOnce(this, upStream);
        }

        @Override
        public void onNext(R r) {
            if (done) {
                return;
            }
            // done guards only this inner; the parent decides whether the value still reaches the
            // downstream.
            parent.innerNext(r);
        }

        @Override
        public void onError(Throwable throwable) {
            if (done) {
                FusionWorkPlugin.onError(throwable);
                return;
            }
            done = true;
            parent.innerError(throwable);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            parent.innerComplete(this);
        }

        @Override
        public void cancel() {
            SubscriptionHelper.cancel(this);
        }
    }
}
