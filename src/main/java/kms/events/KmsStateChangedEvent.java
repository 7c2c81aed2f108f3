/*
 * Event whose type is picked by a code: 1 gives parameters changed, 2 gives service loaded, and
 * any other value, such as 0 or 3, gives group members changed.
 */
package kms.events;

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;

public final class KmsStateChangedEvent extends STWEvent {
    public KmsStateChangedEvent(int i) {
        super();
        switch (i) {
            case 1:
                setType("kms.parameters.changed");
                return;
            case 2:
                setType("kms.service.loaded");
                return;
            default:
                setType("kms.group.members.changed");
                return;
        }
    }
}
