package com.zg.fusion.work.core.execptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 同时发生的多个错误；第一个作为 cause，其余作为 suppressed
 */
public class CompositeException extends RuntimeException {

    private final List<Throwable> exceptions;

    public CompositeException(Throwable... exceptions) {
        super(exceptions.length + " exceptions occurred", exceptions.length > 0 ? exceptions[0] : null);
        this.exceptions = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(exceptions)));
        for (int i = 1; i < exceptions.length; i++) {
            if (exceptions[i] != null && exceptions[i] != exceptions[0]) {
                addSuppressed(exceptions[i]);
            }
        }
    }

    public List<Throwable> getExceptions() {
        return exceptions;
    }
}
