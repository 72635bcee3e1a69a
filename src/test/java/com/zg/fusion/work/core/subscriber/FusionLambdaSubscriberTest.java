/*
 * Checks how a FusionWork chain delivers to FusionLambdaSubscriber: thread hops with workOn and
 * reportOn, ordering through map and flatMap, how errors end a chain, and disposal. Each
 * subscriber writes into the shared log and tags values that arrive off the main looper, so each
 * test compares the log with an exact list. Results reported to main wait until a test idles that
 * looper. Tests therefore sleep to let io work finish, then idle to deliver. The Config runs these
 * tests under a plain Application instead of the manifest's.
 */
package com.zg.fusion.work.core.subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zg.common.base.work.FusionDisposedWorkGuide;
import com.zg.common.base.work.FusionWork;
import com.zg.common.base.work.helper.ThreadTransform;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.fusion.work.base.source.IFusionWorkDispatcher;
import com.zg.fusion.work.base.worker.IFusionWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The work chain (FusionWork and its operators) ending in FusionLambdaSubscriber. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FusionLambdaSubscriberTest {

    /**
     * A thread-safe list is used because the guide runs on an io thread, the subscriber writes on
     * the main thread, and the test thread reads it.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    @Test
    public void chainRunsOnIoAndReportsInOrderOnTheMainLooper() throws Exception {
        CountDownLatch guided = new CountDownLatch(1);
        Thread[] guideThread = new Thread[1];
        FusionWork.<Integer>create(d -> {
            guideThread[0] = Thread.currentThread();
            d.dispatch(1);
            d.dispatch(2);
            d.finish();
            guided.countDown();
        })
                .map(i -> i * 10)
                .flatMap(i -> FusionWork.<String>create(d -> {
                    d.dispatch(i + "a");
                    d.dispatch(i + "b");
                    d.finish();
                }))
                .workOn(IFusionSchedulers.io)
                .reportOn(IFusionSchedulers.main)
                .subscribe(subscriber());
        assertTrue(guided.await(5, TimeUnit.SECONDS));
        // This shows the guide ran on an io thread, not the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), guideThread[0]);
        // reported only when the main looper runs
        assertEquals(Collections.emptyList(), log);
        shadowOf(Looper.getMainLooper()).idle();
        // Both inner values for 10 come before those for 20, and done follows the last one.
        assertEquals(Arrays.asList("10a", "10b", "20a", "20b", "done"), log);
    }

    @Test
    public void errorsEndTheChainAtTheErrorConsumer() throws Exception {
        // After the error, the late dispatch and finish are dropped. The output a1 shows map ran
        // off the main thread.
        assertEquals(Arrays.asList("a1", "error down"), run(FusionWork.<String>create(d -> {
            d.dispatch("a");
            d.error(new IOException("down"));
            d.dispatch("late");
            d.finish();
        }).map(s -> Looper.myLooper() == Looper.getMainLooper() ? "mapped on main" : s + "1")));

        IFusionWorker<String> badMap = FusionWork.<String>create(d -> {
            d.dispatch("1");
            d.dispatch("2");
            d.finish();
        }).map(s -> {
            if (s.equals("1")) throw new IllegalStateException("bad " + s);
            return s;
        });
        assertEquals(Collections.singletonList("error bad 1"), run(badMap));
        // onErrorReturn turns the map failure into one value followed by completion; the second
        // source item is never seen.
        assertEquals(Arrays.asList("fallback bad 1", "done"), run(badMap.onErrorReturn(t -> "fallback " + t.getMessage())));

        // An inner chain's error ends the outer chain, with nothing delivered before it.
        assertEquals(Collections.singletonList("error inner"), run(FusionWork.<Integer>create(d -> {
            d.dispatch(1);
            d.dispatch(2);
            d.finish();
        }).flatMap(i -> FusionWork.<Integer>create(d -> d.error(new IOException("inner"))))));

        // a guide that throws, and a consumer that throws, both reach the error consumer once
        assertEquals(Collections.singletonList("error thrown"), run(FusionWork.create(d -> {
            throw new IOException("thrown");
        })));
        log.clear();
        // There is no workOn or reportOn here, so everything runs on the test thread and the log
        // is complete when work returns.
        FusionWork.<Integer>create(d -> {
            d.dispatch(1);
            d.dispatch(2);
            d.finish();
        }).work(v -> {
            log.add("next " + v);
            throw new IllegalStateException("consumer");
        }, e -> log.add("error " + e.getMessage()));
        // The consumer's throw stops further values: 2 is never delivered.
        assertEquals(Arrays.asList("next 1", "error consumer"), log);
    }

    @Test
    public void disposeStopsDeliveryAndDisposesTheGuide() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The guide is disposable so the test can check that disposing the chain reaches it.
        FusionDisposedWorkGuide<String> guide = new FusionDisposedWorkGuide<String>() {
            @Override
            protected void guideWorkActual(IFusionWorkDispatcher<? super String> d) throws Throwable {
                started.countDown();
                // This blocks the io thread until released, so dispose happens while the guide is
                // still running.
                release.await(5, TimeUnit.SECONDS);
                d.dispatch("late");
                d.finish();
            }
        };
        IFusionDisposable running = FusionWork.create(guide).map(s -> s + "!")
                .workOn(IFusionSchedulers.io).reportOn(IFusionSchedulers.main)
                .work(log::add, e -> log.add("error " + e));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        running.dispose();
        assertTrue(running.isDisposed());
        assertTrue(guide.isDisposed());
        // After release the guide dispatches late. The empty log checked at the end shows that
        // value was dropped too.
        release.countDown();

        // results already posted to the main looper are dropped too
        IFusionDisposable posted = FusionWork.<String>create(d -> {
            d.dispatch("x");
            d.finish();
        }).workOn(IFusionSchedulers.io).reportOn(IFusionSchedulers.main).work(log::add, e -> log.add("error " + e));
        // This waits, without idling, until the io thread has posted to the main looper, so the
        // delivery is pending when dispose is called.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        posted.dispose();
        // This gives any remaining io work time to post before the looper runs.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), log);
    }

    /**
     * The subscriber logs values as text, tagged when off the main looper. It logs errors by
     * message and completion as done.
     */
    private FusionLambdaSubscriber<Object> subscriber() {
        return new FusionLambdaSubscriber<>(
                v -> log.add(Looper.myLooper() == Looper.getMainLooper() ? String.valueOf(v) : v + " off main"),
                e -> log.add("error " + e.getMessage()),
                () -> log.add("done"));
    }

    /** Runs the worker as the pay helpers do (ThreadTransform: io, then main) until it ends; returns what reached the subscriber. */
    private <T> List<String> run(IFusionWorker<T> worker) throws InterruptedException {
        log.clear();
        worker.transform(new ThreadTransform<T>()).subscribe(subscriber());
        // Polling stops once the log shows done or an error, after at most 200 rounds of 25 ms.
        for (int i = 0; i < 200 && !log.toString().matches(".*(done|error).*"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last wait and idle catches anything delivered after the end, so a value the chain
        // should drop would show up in the result.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // The log is copied so the next run's log.clear does not empty the returned list.
        return new CopyOnWriteArrayList<>(log);
    }
}
