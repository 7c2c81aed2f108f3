/*
 * Base event data: optional Bundle extras, a key, a sticky flag and a timestamp.
 */
package app.perf.events;

import android.os.Bundle;

public abstract class Payload {
    public Bundle extras;
    public String key;
    public boolean sticky;
    public long timestamp;
}
