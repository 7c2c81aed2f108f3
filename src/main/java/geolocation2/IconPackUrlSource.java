package geolocation2;

import net.gotev.uploadservice.http.CallbackUrlSource;

import player.PlaybackListener;
import player.ClipboardHelper;

import events.ListenerEvent;

import playback.StateCollector;
import playback.StateRecord;

/**
 * One class covers several roles selected by kind: 0 gives the geolocation icon pack URL, other
 * kinds give the template pack URL, and invoke handles 2 and all others differently.
 */
public final class IconPackUrlSource implements CallbackUrlSource, ListenerEvent {
    public final int packId;
    public final int kind;

    public IconPackUrlSource(int packId, int kind) {
        this.kind = kind;
        this.packId = packId;
    }


    @Override
    public final String getURL() {
        StringBuffer baseUrl;
        String url = null;
        switch (kind) {
            case 0:

                String path = "/geolocation_icon_pack_download";

                baseUrl = common.ContactsUpdater.baseUrlBuffer();
                // With no base URL, null is returned instead of a relative path. Example: base "h"
                // with packId 7 gives "h/geolocation_icon_pack_download/7".
                if (baseUrl != null) {
                    url = baseUrl.append(path).append("/").append(packId).toString();
                }
                return url;
            default:
                path = "/template_icon_pack_download";


                baseUrl = common.ContactsUpdater.baseUrlBuffer();
                if (baseUrl != null) {
                    url = baseUrl.append(path).append("/").append(packId).toString();
                }
                return url;
        }
    }

    @Override
    public final void invoke(Object transfer) {
        switch (kind) {
            case 2:
                ((PlaybackListener) transfer).onValueChanged(this.packId);
                return;
            default:
                StateRecord geolocationPackTransfer = (StateRecord) transfer;
                geolocationPackTransfer.getClass();
                int value = packId;
                // Once packId 1 has been seen, stateOneSeen stays true even after later state
                // changes.
                if (value == 1) {
                    geolocationPackTransfer.stateOneSeen = true;
                }
                geolocationPackTransfer.state = value;
                return;
        }
    }

    /**
     * This constructor fixes kind to 3, so invoke takes the StateRecord path; the collector and
     * helpers are not stored.
     */
    public IconPackUrlSource(StateCollector collector, int packId, ClipboardHelper first, ClipboardHelper second) {
        this.kind = 3;
        this.packId = packId;
    }
}
