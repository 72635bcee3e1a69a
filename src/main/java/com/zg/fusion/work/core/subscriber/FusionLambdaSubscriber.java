/*
 * Adapts three callbacks for next, error and complete into a terminal subscriber. The object is
 * itself the atomic holder of the upstream handle. onSubscribe fills that holder, and cancelling
 * or any terminal event swaps in SubscriptionHelper.CANCELLED. isDisposed compares against that
 * marker, so after dispose, an error or completion, onNext is ignored, a repeat onComplete is
 * dropped and a repeat onError goes to FusionWorkPlugin.
 */
package com.zg.fusion.work.core.subscriber;

import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.source.IFusionWorkCancelAbleUpStream;
import com.zg.fusion.work.base.subscriber.IFusionWorkComplete;
import com.zg.fusion.work.base.subscriber.IFusionWorkResult;
import com.zg.fusion.work.base.subscriber.IFusionWorkSubscriber;
import com.zg.fusion.work.core.FusionWorkPlugin;
import com.zg.fusion.work.core.execptions.CompositeException;
import com.zg.fusion.work.core.helper.SubscriptionHelper;

import java.util.concurrent.atomic.AtomicReference;

public class FusionLambdaSubscriber<T> extends AtomicReference<IFusionWorkCancelAbleUpStream> implements
        IFusionDisposable,IFusionWorkSubscriber<T> ,IFusionWorkCancelAbleUpStream {

    private final IFusionWorkResult<? super T> onNext;
    private final IFusionWorkResult<? super Throwable> onError;
    private final IFusionWorkComplete onComplete;

    public FusionLambdaSubscriber(IFusionWorkResult<? super T> onNext,
                                  IFusionWorkResult<? super Throwable> onError,
                                  IFusionWorkComplete onComplete) {
        this.onNext=onNext;
        this.onError=onError;
        this.onComplete=onComplete;
    }


    @Override
    public void onSubscribe(IFusionWorkCancelAbleUpStream stream) {
        SubscriptionHelper.setOnce(this,stream);
    }

    @Override
    public void dispose() {
        cancel();
    }

    @Override
    public boolean isDisposed() {
        // A holder still at null, before onSubscribe, counts as not disposed.
        return get()==SubscriptionHelper.CANCELLED;
    }

    @Override
    public void cancel() {
        SubscriptionHelper.cancel(this);
    }

    @Override
    public void onNext(T o) {
        if (!isDisposed()){
            try {
                // If the callback throws, the upstream is cancelled and the exception goes through
                // this class's onError, so the error callback receives it.
                onNext.onResult(o);
            }catch (Throwable e){
                get().cancel();
                onError(e);
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (!isDisposed()){
            // The marker is set before the callback runs, so a reentrant or later terminal event
            // sees the subscriber as disposed. The old handle is replaced without its cancel being
            // called.
            lazySet(SubscriptionHelper.CANCELLED);
            try {
                onError.onResult(throwable);
            }catch (Throwable e){
                e.printStackTrace();
                // Both the original error and the callback's own failure are wrapped together, so
                // neither is lost.
                FusionWorkPlugin.onError(new CompositeException(throwable,e));
            }
        }else {
            // An error that arrives after termination or dispose is sent here rather than dropped.
            FusionWorkPlugin.onError(throwable);
        }
    }

    @Override
    public void onComplete() {
        if (!isDisposed()){
            // As in onError, the subscriber is marked terminated before the callback runs, so a
            // later onError is routed to the plugin.
            lazySet(SubscriptionHelper.CANCELLED);
            try {
                onComplete.onComplete();
            }catch (Throwable throwable){
                throwable.printStackTrace();
                FusionWorkPlugin.onError(throwable);
            }
        }
    }
}
