package com.dormeren.smartms.util.task;

/** The same weakly-held background task, under the name the process history screen uses. */
public abstract class WeakReferenceAsyncTask<T, Params, Result> extends WeakActivityTask<T, Params, Result> {

    protected WeakReferenceAsyncTask(T target) {
        super(target);
    }
}
