/*
 * Moves delivery onto a scheduler's thread. ReportOnSubscriber queues each upstream value and
 * records completion or error in fields. The wip counter ensures that only one drain task is
 * scheduled at a time. The drain sends the queued values in order and then the terminal event,
 * after which nothing more is delivered.
 */
package com.zg.fusion.work.core.worker;

import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.fusion.work.base.subscriber.IFusionWorkSubscriber;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.fusion.work.core.FusionWorkPlugin;
import com.zg.fusion.work.core.subscriber.FusionBaseWorkSubscriber;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在调度器的线程上向下游分发：结果按到达顺序排队，同一时刻只有一个任务在分发
 */
final class WorkerReportOn<T> extends FusionAbstractWorker<T> {

    private final IFusionWorker<T> source;
    private final IFusionSchedulers scheduler;

    WorkerReportOn(IFusionWorker<T> source, IFusionSchedulers scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(IFusionWorkSubscriber<? super T> subscriber) {
        source.subscribe(new ReportOnSubscriber<T>(subscriber, scheduler));
    }

    static final class ReportOnSubscriber<T> extends FusionBaseWorkSubscriber<T, T> implements Runnable {

        /**
         * stands for a null result in the queue
         */
        private static final Object NULL = new Object();

        private final IFusionSchedulers scheduler;
        private final ConcurrentLinkedQueue<Object> queue = new ConcurrentLinkedQueue<>();
        /**
         * Counts schedule requests that the drain has not yet accounted for; only the step from 0
         * to 1 schedules a run.
         */
        private final AtomicInteger wip = new AtomicInteger();
        private volatile boolean terminated;
        private volatile boolean cancelled;
        /**
         * A plain field, written before the volatile terminated and read after it, so the drain
         * sees the error as soon as it sees terminated.
         */
        private Throwable error;

        ReportOnSubscriber(IFusionWorkSubscriber<? super T> downStream, IFusionSchedulers scheduler) {
            super(downStream);
            this.scheduler = scheduler;
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            // ConcurrentLinkedQueue rejects null, so a null result travels as NULL and is turned
            // back into null in run.
            queue.offer(t == null ? NULL : t);
            schedule();
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                FusionWorkPlugin.onError(t);
                return;
            }
            done = true;
            error = t;
            terminated = true;
            schedule();
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            terminated = true;
            schedule();
        }

        @Override
        public void cancel() {
            if (cancelled) {
                return;
            }
            cancelled = true;
            super.cancel();
            // If no drain is running, the queue is emptied here; otherwise the running drain sees
            // cancelled and clears it. wip never returns to zero afterwards, so no further drain
            // is scheduled.
            if (wip.getAndIncrement() == 0) {
                queue.clear();
            }
        }

        private void schedule() {
            if (wip.getAndIncrement() == 0) {
                scheduler.schedule(this);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // missed is the number of requests this pass covers: if two values arrive while
            // draining, wip goes from 1 to 3, the pass ends with addAndGet(-1) = 2, loops once
            // more, and then addAndGet(-2) = 0 returns.
            int missed = 1;
            for (; ; ) {
                for (; ; ) {
                    if (cancelled) {
                        queue.clear();
                        return;
                    }
                    // Read before polling: if terminated was already set and the poll then finds
                    // nothing, every value queued before the terminal event has been sent.
                    boolean isTerminated = terminated;
                    Object value = queue.poll();
                    if (value == null) {
                        if (isTerminated) {
                            // delivered once: nothing follows a terminal event
                            cancelled = true;
                            Throwable throwable = error;
                            if (throwable != null) {
                                downStream.onError(throwable);
                            } else {
                                downStream.onComplete();
                            }
                            // Returns without lowering wip, so later schedule calls never start
                            // another run.
                            return;
                        }
                        break;
                    }
                    downStream.onNext(value == NULL ? null : (T) value);
                }
                missed = wip.addAndGet(-missed);
                if (missed == 0) {
                    return;
                }
            }
        }
    }
}
