/*
 * Concrete carrier of one ErrorBean. Its message reads "code : msg", or is null when the bean is
 * null; in that case FusionThrowableErrorParse falls back to the unknown error.
 */
package com.zg.common.base.error;

import com.zg.common.base.bean.exception.ErrorBean;

/**
 * 业务错误：在任务链中抛出，由 FusionThrowableErrorParse 取回原来的 ErrorBean
 */
public class FusionCommonError extends FusionAbstractCommonError {

    private final ErrorBean errorBean;

    public FusionCommonError(ErrorBean errorBean) {
        super(errorBean == null ? null : errorBean.getCode() + " : " + errorBean.getMsg());
        this.errorBean = errorBean;
    }

    public FusionCommonError(String code, String msg) {
        this(new ErrorBean(code, msg));
    }

    @Override
    public ErrorBean getErrorBean() {
        return errorBean;
    }
}
