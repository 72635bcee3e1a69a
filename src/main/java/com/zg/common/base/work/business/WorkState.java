package com.zg.common.base.work.business;

/**
 * BaseWorkHelper 最近一次工作的状态
 */
public class WorkState<R> {

    /**
     * 最近一次成功的结果；失败或 reset 后为 null
     */
    public R workResult;
    /**
     * 最近一次工作是否成功
     */
    public boolean workSuccess;
    /**
     * 工作进行中
     */
    public boolean workInProgress;
}
