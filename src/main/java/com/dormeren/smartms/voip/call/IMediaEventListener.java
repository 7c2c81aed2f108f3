/*
 * Receives media events for a call. The default int overload converts a raw code to Media.Event
 * and forwards it to the typed onEvent that implementers supply.
 */
package com.dormeren.smartms.voip.call;

import com.dormeren.smartms.voip.Log;

import java.security.InvalidParameterException;

public interface IMediaEventListener {

    void onEvent(CallAbstract call, Media.Event event);

    /**
     * An unknown code is logged and the event is dropped. Exceptions from the typed handler are
     * logged rather than rethrown, while Errors still propagate.
     */
    default void onEvent(CallAbstract call, int eventValue) {
        Media.Event mediaEvent;

        try {
            mediaEvent = Media.Event.fromValue( eventValue );
        }
        catch (InvalidParameterException e) {
            Log.err( "Could not handle event: " + e.getMessage() );
            return;
        }

        try {
            onEvent( call, mediaEvent );
        }
        catch (Exception e) {
            Log.err( "Error while processing event '" + mediaEvent.toString()
                    + "': " + e.getMessage() );
            Log.dbg(e.getStackTrace());
        }
    }
}
