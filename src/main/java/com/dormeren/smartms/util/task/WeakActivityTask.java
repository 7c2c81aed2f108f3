package com.dormeren.smartms.util.task;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * A background task that holds the screen (activity or view) it reports to weakly, so a task that
 * outlives the screen does not keep it alive; getActivity() and getReference() give null once it
 * is gone.
 */
public abstract class WeakActivityTask<T, Params, Result> extends AsyncTask<Params, Void, Result> {

    private final WeakReference<T> reference;

    protected WeakActivityTask(T target) {
        this.reference = new WeakReference<>(target);
    }

    public T getActivity() {
        return reference.get();
    }

    public T getReference() {
        return reference.get();
    }
}
