/*
 * Fans pay-page events out to each registered IFusionPayActivityCallback, with one dispatch method
 * per event, from the one instance given by getInstance. Each dispatch loops over a copy of the
 * list, so a callback may register or unregister during the loop. Null callbacks are refused, and
 * the same callback added twice is called twice per event.
 */
package com.zg.common.base.pay;

import java.util.ArrayList;
import java.util.List;

public class FusionPayActivityNotifyManager {

    private final List<IFusionPayActivityCallback> callbackList = new ArrayList<>();

    public void dispatchEnter(String payUrl){
        for(IFusionPayActivityCallback ca:new ArrayList<>(callbackList)){
            ca.onEnter(payUrl);
        }
    }

    public void dispatchFinish(String payUrl){
        for(IFusionPayActivityCallback ca:new ArrayList<>(callbackList)){
            ca.onFinish(payUrl);
        }
    }

    public void dispatchCancel(String payUrl){
        for(IFusionPayActivityCallback ca:new ArrayList<>(callbackList)){
            ca.onCancel(payUrl);
        }
    }

    public void dispatchFailed(String payUrl, String code, String msg){
        for(IFusionPayActivityCallback ca:new ArrayList<>(callbackList)){
            ca.onPayFailed(payUrl, code, msg);
        }
    }

    public void unRegisterPayActivityCallback(IFusionPayActivityCallback notify) {
        // Removes one occurrence only; a callback registered twice needs two calls.
        callbackList.remove(notify);
    }

    public void registerPayActivityCallback(IFusionPayActivityCallback notify) {
        if(notify != null){
            callbackList.add(notify);
        }
    }

    private static final class Holder{
        private static final FusionPayActivityNotifyManager instance =
                new FusionPayActivityNotifyManager();
    }

    public static FusionPayActivityNotifyManager getInstance(){
        return Holder.instance;
    }

    private FusionPayActivityNotifyManager() {
    }
}
