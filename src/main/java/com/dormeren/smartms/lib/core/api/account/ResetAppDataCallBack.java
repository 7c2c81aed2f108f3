/*
 * Callbacks for the start, finish and failure of an app-data reset.
 */
package com.dormeren.smartms.lib.core.api.account;

public interface ResetAppDataCallBack {

    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onError();
}
