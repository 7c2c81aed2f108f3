/*
 * Keeps the suspended state of STWPagingSource.load and, when resumed, stores the outcome in
 * result and calls load again with itself, so it continues from the saved state.
 */
package com.dormeren.smartms.lib.core.api_ktx;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.dormeren.smartms.lib.core.internal_ktx.STWPagingSource;

public final class PagingSourceLoadContinuation extends ContinuationImpl {
    public int savedInt;
    public Object result;
    public int label;
    public final STWPagingSource source;

    public PagingSourceLoadContinuation(STWPagingSource pagingSource, Continuation continuation) {
        super(continuation);
        this.source = pagingSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label so load sees this call as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.source.load(null, this);
    }
}
