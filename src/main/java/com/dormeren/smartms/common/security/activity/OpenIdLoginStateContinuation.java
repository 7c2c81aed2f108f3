package com.dormeren.smartms.common.security.activity;

public final class OpenIdLoginStateContinuation extends dm.c_2 {
    public final CollectorMapper outer;
    public Object result;
    public int label;

    public OpenIdLoginStateContinuation(CollectorMapper outer, bm.d_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this continuation as resumed before it re-enters emit.
        label |= Integer.MIN_VALUE;
        // Re-enters emit with a null value and this continuation to resume the suspended
        // collection.
        return outer.emit(null, this);
    }
}
