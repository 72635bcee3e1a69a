/*
 * Holds the two scheduler singletons that IFusionSchedulers exposes as io and main. IO hands each
 * task to a cached thread pool of daemon threads. MAIN posts each task to a Handler bound to the
 * main Looper, which is built on first use.
 */
package com.zg.fusion.work.core.scheduler;

import android.os.Handler;
import android.os.Looper;

import com.zg.fusion.work.base.scheduler.IFusionSchedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IFusionSchedulers.io / IFusionSchedulers.main 的实现
 */
public final class FusionSchedulers {

    /**
     * 后台线程池（按需建线程，空闲线程 60 秒后回收）
     */
    public static final IFusionSchedulers IO = new IFusionSchedulers() {
        private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "fusion-work-io-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive; the names count up as
                // fusion-work-io-1, fusion-work-io-2, and so on.
                thread.setDaemon(true);
                return thread;
            }
        });

        @Override
        public void schedule(Runnable task) {
            executor.execute(task);
        }

        @Override
        public String toString() {
            return "io";
        }
    };

    /**
     * Android 主线程：任务按提交顺序 post 到 main Looper
     */
    public static final IFusionSchedulers MAIN = new IFusionSchedulers() {
        private volatile Handler handler;

        @Override
        public void schedule(Runnable task) {
            Handler h = handler;
            // The Handler is created lazily on the first schedule; two threads racing here may
            // each build one, and both post to the same main Looper.
            if (h == null) {
                h = new Handler(Looper.getMainLooper());
                handler = h;
            }
            h.post(task);
        }

        @Override
        public String toString() {
            return "main";
        }
    };

    private FusionSchedulers() {
    }
}
