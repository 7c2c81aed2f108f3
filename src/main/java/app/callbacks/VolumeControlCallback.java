/*
 * Listener for volume-control stream requests. Both callbacks only read
 * VoipCallUtil.lastActionTime into a local variable, so neither one changes any audio stream.
 */
package app.callbacks;

import com.dormeren.smartms.lib.core.api.call.STWVolumeControlListener;

import app.util.VoipCallUtil;

import java.util.concurrent.atomic.AtomicLong;

public final class VolumeControlCallback implements STWVolumeControlListener {
    public VolumeControlCallback() {
    }

    @Override
    public final void onChangeVolumeControlStreamRequired() {
        AtomicLong lastActionTime = VoipCallUtil.lastActionTime;
    }

    @Override
    public final void onResetVolumeControlStreamRequired() {
        AtomicLong lastActionTime = VoipCallUtil.lastActionTime;
    }
}
