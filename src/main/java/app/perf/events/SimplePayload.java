/*
 * A Payload built from a key and a timestamp, always sticky and with no extras.
 */
package app.perf.events;

public final class SimplePayload extends Payload {
    public SimplePayload(String key, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
        this.sticky = true;
        this.extras = null;
    }
}
