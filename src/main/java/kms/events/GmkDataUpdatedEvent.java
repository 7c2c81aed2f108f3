/*
 * Event of type "kms.gmk.data.updated" carrying the groups list passed in, stored by reference.
 */
package kms.events;

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;

import java.util.ArrayList;

public final class GmkDataUpdatedEvent extends STWEvent {
    public final ArrayList groups;

    public GmkDataUpdatedEvent(ArrayList arrayList) {
        this.groups = arrayList;
        setType("kms.gmk.data.updated");
    }
}
