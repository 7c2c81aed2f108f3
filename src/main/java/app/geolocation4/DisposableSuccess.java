/*
 * Pairs a geolocation success with the coroutine scope that produced it, so that one dispose call
 * releases both.
 */
package app.geolocation4;

import kotlinx.coroutines.CoroutineScopeKt;

import androidx.lifecycle.LiveData;

import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult;
import kotlinx.coroutines.CoroutineScope;

public final class DisposableSuccess extends GeolocationResult.Success {
    public final CoroutineScope handle;
    public final GeolocationResult.Success success;

    public DisposableSuccess(GeolocationResult.Success success, CoroutineScope handle,
                             LiveData data) {
        super(data);
        this.success = success;
        this.handle = handle;
    }

    /**
     * Disposes the wrapped success before cancelling the scope. The null argument cancels the
     * scope without giving a specific cause.
     */
    @Override
    public final void dispose() {
        this.success.dispose();
        CoroutineScopeKt.cancel(this.handle, null);
    }
}
