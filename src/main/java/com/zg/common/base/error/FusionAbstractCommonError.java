/*
 * Unchecked exception whose subclasses attach an ErrorBean, so errors can pass through code
 * without throws declarations and still be recovered as codes.
 */
package com.zg.common.base.error;

import com.zg.common.base.bean.exception.ErrorBean;

/**
 * 携带 ErrorBean 的业务错误
 */
public abstract class FusionAbstractCommonError extends RuntimeException {

    protected FusionAbstractCommonError(String message) {
        super(message);
    }

    public abstract ErrorBean getErrorBean();
}
