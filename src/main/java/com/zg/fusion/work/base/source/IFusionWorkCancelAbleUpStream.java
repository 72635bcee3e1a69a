/*
 * Handle a subscriber receives in onSubscribe to stop its upstream.
 */
package com.zg.fusion.work.base.source;

/**
 * 上游的取消句柄
 */
public interface IFusionWorkCancelAbleUpStream {

    void cancel();
}
