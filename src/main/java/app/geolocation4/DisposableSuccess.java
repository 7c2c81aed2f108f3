package app.geolocation4;

import Cn.B_2;
import Cn.E_2;

import androidx.lifecycle.i_2;

import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult;

/**
 * Wraps a result together with the handle so that disposing cleans up both.
 */
public final class DisposableSuccess extends GeolocationResult.Success {
    public final B_2 handle;
    public final GeolocationResult.Success success;

    public DisposableSuccess(GeolocationResult.Success success, B_2 handle,
                             i_2 data) {
        super(data);
        this.success = success;
        this.handle = handle;
    }

    @Override
    public final void dispose() {
        // The wrapped result is disposed first, then E_2.h is given the handle.
        this.success.dispose();
        E_2.h(this.handle);
    }
}
