/*
 * Static helpers that keep an upstream handle in an AtomicReference, with CANCELLED as a terminal
 * marker. setOnce stores the first handle, cancel swaps in the marker and cancels the old handle,
 * and validate checks a plain field. Misuse, such as a null handle or a second handle, is reported
 * to FusionWorkPlugin rather than thrown.
 */
package com.zg.fusion.work.core.helper;

import com.zg.fusion.work.base.source.IFusionWorkCancelAbleUpStream;
import com.zg.fusion.work.core.FusionWorkPlugin;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 上游句柄的原子操作
 */
public final class SubscriptionHelper {

    /**
     * 已取消 / 已结束的标记
     */
    public static final IFusionWorkCancelAbleUpStream CANCELLED = new IFusionWorkCancelAbleUpStream() {
        @Override
        public void cancel() {
        }

        @Override
        public String toString() {
            return "CANCELLED";
        }
    };

    /**
     * current 为空且 next 不为空时返回 true；否则取消 next 并返回 false
     */
    public static boolean validate(IFusionWorkCancelAbleUpStream current, IFusionWorkCancelAbleUpStream next) {
        if (next == null) {
            FusionWorkPlugin.onError(new NullPointerException("next is null"));
            return false;
        }
        if (current != null) {
            next.cancel();
            FusionWorkPlugin.onError(new IllegalStateException("upstream already set"));
            return false;
        }
        return true;
    }

    /**
     * 只设置一次；已设置（或已取消）时取消新的句柄并返回 false
     */
    public static boolean setOnce(AtomicReference<IFusionWorkCancelAbleUpStream> field, IFusionWorkCancelAbleUpStream upStream) {
        if (upStream == null) {
            FusionWorkPlugin.onError(new NullPointerException("upstream is null"));
            return false;
        }
        // compareAndSet from null succeeds for exactly one caller; every later handle is cancelled
        // straight away.
        if (!field.compareAndSet(null, upStream)) {
            upStream.cancel();
            // A field holding CANCELLED means the subscriber was cancelled before its upstream
            // arrived, so the new handle is only cancelled and no error is reported.
            if (field.get() != CANCELLED) {
                FusionWorkPlugin.onError(new IllegalStateException("upstream already set"));
            }
            return false;
        }
        return true;
    }

    /**
     * 换成 CANCELLED 并取消原来的句柄；第一次取消时返回 true
     */
    public static boolean cancel(AtomicReference<IFusionWorkCancelAbleUpStream> field) {
        IFusionWorkCancelAbleUpStream current = field.get();
        if (current != CANCELLED) {
            // getAndSet lets only one of several racing callers see the old handle, so that handle
            // is cancelled once; the first get skips the write when the field is already
            // cancelled.
            current = field.getAndSet(CANCELLED);
            if (current != CANCELLED) {
                // A null field (cancel before any upstream) still counts as the first cancel and
                // returns true; setOnce later cancels the arriving handle.
                if (current != null) {
                    current.cancel();
                }
                return true;
            }
        }
        return false;
    }

    private SubscriptionHelper() {
    }
}
