package app.mybusiness2;

import adapter.StateListener;

public final class ToggleStateCallback implements StateListener {
    public final kotlinx.coroutines.channels.ProducerScope $target;

    public ToggleStateCallback(kotlinx.coroutines.channels.ProducerScope filterHost) {
        this.$target = filterHost;
    }

    /**
     * Forwards the new state to the producer channel as a boxed Boolean.
     */
    @Override
    public final void onStateChanged(boolean z) {
        this.$target.offer(Boolean.valueOf(z));
    }
}
