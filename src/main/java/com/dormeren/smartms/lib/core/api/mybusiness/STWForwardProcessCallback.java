package com.dormeren.smartms.lib.core.api.mybusiness;

import android.net.Uri;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * This interface is represents callback to notify success or error of forward process operation
 */
public interface STWForwardProcessCallback<T extends com.dormeren.smartms.lib.core.api.Error> extends STWCallback<T> {

    /**
     * This is a callback called when the forward of a process succeeds
     *
     * @param processUri uri of the forwarded process
     */
    void onSuccess(Uri processUri);
}
