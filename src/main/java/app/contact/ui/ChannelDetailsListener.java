/*
 * Wraps a channel contact details activity as a ViewMarker; it adds no methods and only keeps the
 * activity reference for whoever receives the marker.
 */
package app.contact.ui;

import com.dormeren.smartms.contact.activity.ChannelContactDetailsActivityKt;
import com.dormeren.smartms.ui.view.ViewMarker;

public final class ChannelDetailsListener implements ViewMarker {
    public final ChannelContactDetailsActivityKt activity;

    public ChannelDetailsListener(ChannelContactDetailsActivityKt channelContactDetailsActivityKt) {
        this.activity = channelContactDetailsActivityKt;
    }
}
