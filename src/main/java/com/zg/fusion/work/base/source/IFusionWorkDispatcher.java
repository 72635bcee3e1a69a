/*
 * Output side given to IFusionWorkGuide: results, then finish or error.
 */
package com.zg.fusion.work.base.source;

/**
 * 任务源向下游分发结果；结束（finish / error）或取消之后的调用被忽略
 */
public interface IFusionWorkDispatcher<T> {

    void dispatch(T t);

    void finish();

    void error(Throwable throwable);
}
