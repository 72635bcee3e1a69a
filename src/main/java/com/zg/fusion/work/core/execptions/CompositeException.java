/*
 * Combines several throwables into one RuntimeException: for example (a, b, a) gives the message
 * "3 exceptions occurred", cause a, and only b as suppressed; with no arguments the cause is null.
 */
package com.zg.fusion.work.core.execptions;

/**
 * 同时发生的多个错误；第一个作为 cause，其余作为 suppressed
 */
public class CompositeException extends RuntimeException {

    public CompositeException(Throwable... exceptions) {
        super(exceptions.length + " exceptions occurred", exceptions.length > 0 ? exceptions[0] : null);
        for (int i = 1; i < exceptions.length; i++) {
            if (exceptions[i] != null && exceptions[i] != exceptions[0]) {
                addSuppressed(exceptions[i]);
            }
        }
    }
}
