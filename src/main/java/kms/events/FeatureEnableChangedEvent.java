/*
 * Event of type "kms.feature.enable.changed" carrying the enabled flag given at construction.
 */
package kms.events;

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;

public final class FeatureEnableChangedEvent extends STWEvent {
    public final boolean enabled;

    public FeatureEnableChangedEvent(boolean z) {
        this.enabled = z;
        setType("kms.feature.enable.changed");
    }
}
