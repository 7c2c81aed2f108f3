package app.mybusiness2;

import adapter.StateListener;

public final class ToggleStateCallback implements StateListener {
    public final kotlinx.coroutines.channels.ProducerScope $target;

    public ToggleStateCallback(kotlinx.coroutines.channels.ProducerScope filterHost) {
        this.$target = filterHost;
    }

    /**
     * Casts the target to En.u_2 before forwarding the new state as a boxed Boolean.
     */
    @Override
    public final void onStateChanged(boolean z) {
        ((En.u_2) this.$target).l(Boolean.valueOf(z));
    }
}
