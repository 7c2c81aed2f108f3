/*
 * Carries one STWOperationCallback, fixed at construction, for whoever holds this object.
 */
package app.process;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;

public final class OperationCallbackHolder {
    public final STWOperationCallback callback;

    public OperationCallbackHolder(STWOperationCallback stwOperationCallback) {
        this.callback = stwOperationCallback;
    }
}
