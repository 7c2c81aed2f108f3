/*
 * Implements Kotlin's one-argument function type for five ChannelFragmentKt callbacks, chosen by
 * caseIndex fixed at construction. invoke casts its argument to the type the chosen callback
 * needs. Cases 0 and 1 need a List, and the rest need an STWVoipChannel. The stored fragment and
 * the cast argument go to that callback, and its result is returned.
 */
package com.dormeren.smartms.voip.fragment;

import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ChannelFragmentFunction1Adapter implements Function1 {
    /**
     * Values 0 to 3 pick an explicit branch; any other value goes to onEmergencyButtonAction.
     */
    public final int caseIndex;
    public final ChannelFragmentKt channelFragment;

    public ChannelFragmentFunction1Adapter(ChannelFragmentKt fragment, int i) {
        this.caseIndex = i;
        this.channelFragment = fragment;
    }

    // Dispatches to the ChannelFragmentKt callback selected by caseIndex
    @Override
    public final Object invoke(Object obj) {
        switch (this.caseIndex) {
            case 0:
                // A raw List cast checks only that obj is a List, not its element type; a non-List
                // throws ClassCastException.
                return ChannelFragmentKt.onSearchResultsReceived(this.channelFragment, (List) obj);
            case 1:
                return ChannelFragmentKt.handleVoipChannelsLoaded(this.channelFragment, (List) obj);
            case 2:
                // Cases 2 and up need obj to be an STWVoipChannel or the cast throws
                // ClassCastException.
                return ChannelFragmentKt.onChannelClickAction(this.channelFragment, (STWVoipChannel) obj);
            case 3:
                return ChannelFragmentKt.onChannelLongClickAction(this.channelFragment, (STWVoipChannel) obj);
            default:
                // Catch-all branch for caseIndex 4 or any value outside 0 to 3.
                return ChannelFragmentKt.onEmergencyButtonAction(this.channelFragment, (STWVoipChannel) obj);
        }
    }
}
