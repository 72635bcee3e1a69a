/*
 * Sits between an upstream source and a downstream subscriber of type R. onSubscribe stores the
 * upstream and hands this object downstream as its cancel handle, so a cancel from downstream
 * travels up through cancel(). Subclasses shape that handshake with beforeDownstream and
 * afterDownstream, and report their own failures with fail. The done flag lets only the first
 * onComplete or onError reach downstream.
 */
package com.zg.fusion.work.core.subscriber;

import com.zg.fusion.work.base.source.IFusionWorkCancelAbleUpStream;
import com.zg.fusion.work.base.subscriber.IFusionWorkSubscriber;
import com.zg.fusion.work.core.FusionWorkPlugin;
import com.zg.fusion.work.core.helper.SubscriptionHelper;

public abstract class FusionBaseWorkSubscriber<T,R> implements IFusionWorkSubscriber<T>,
        IFusionWorkCancelAbleUpStream {

    protected IFusionWorkCancelAbleUpStream upstream;
    protected final IFusionWorkSubscriber<? super R> downStream;
    /**
     * Set by the first terminal event. After that, onComplete does nothing and onError sends the
     * throwable to FusionWorkPlugin.onError instead of downstream.
     */
    protected boolean done;

    protected FusionBaseWorkSubscriber(IFusionWorkSubscriber<? super R> downStream){
        this.downStream=downStream;
    }

    /**
     * 回调成功到下游
     * @param upstream
     */
    @Override
    public void onSubscribe(IFusionWorkCancelAbleUpStream upstream) {
        if (SubscriptionHelper.validate(this.upstream,upstream)){//当前的上游中还没有这个回调信息呢
            this.upstream=upstream;
            // When this returns false, downstream never gets onSubscribe and afterDownstream is
            // skipped, but the upstream is already stored, so cancel still reaches it.
            if (beforeDownstream()){
                downStream.onSubscribe(this);
                // Runs only after downstream's onSubscribe has returned, so a subclass can rely on
                // downstream already holding this handle.
                afterDownstream();
            }
        }
    }

    protected void afterDownstream() {

    }

    /**
     * 回调还未到下游
     * @return
     */
    protected boolean beforeDownstream() {
        return true;
    }

    @Override
    public void cancel() {
        // Reads the field once, so the null check and the call use the same reference.
        IFusionWorkCancelAbleUpStream upstream=this.upstream;
        if (upstream!=null){
            upstream.cancel();
        }
    }

    @Override
    public void onComplete() {
        if (done){
            return;
        }
        done=true;
        downStream.onComplete();
    }

    /**
     * 出现错误
     * @param t
     */
    @Override
    public void onError(Throwable t) {
        if (done){
            FusionWorkPlugin.onError(t);
            return;
        }
        done=true;
        downStream.onError(t);
    }


    /**
     * 出现本身错误 ，向下游反馈
     * @param t
     */
    protected final void fail(Throwable t){
        IFusionWorkCancelAbleUpStream upstream=this.upstream;
        if (upstream!=null){
            // Upstream is cancelled before onError so the source stops producing. onError then
            // either ends the stream or, if it has already ended, routes t to the plugin.
            upstream.cancel();
        }
        onError(t);
    }
}
