/*
 * Receives floor-control events for a call. Implementers write only the typed onEvent, and the
 * default int overload turns a raw code into an Event and forwards it.
 */
package com.dormeren.smartms.voip.call;

import com.dormeren.smartms.voip.Log;

import java.security.InvalidParameterException;

public interface IFloorControlEventListener {
    void onEvent(CallAbstract call, FloorControl.Event event);

    /**
     * No Exception escapes this method. An unknown code is logged and dropped before the typed
     * handler runs. Any Exception thrown by the handler is logged along with its stack trace,
     * though Errors still propagate.
     */
    default void onEvent(CallAbstract call, int eventValue) {
        FloorControl.Event event;
        try {
            event = FloorControl.Event.fromValue( eventValue );
        }
        catch (InvalidParameterException e) {
            Log.err( "Could not handle event: " + e.getMessage() );
            return;
        }

        try {
            onEvent( call, event );
        }
        catch (Exception e) {
            Log.err( "Error while processing event '" + event.toString()
                    + "': " + e.getMessage() );
            Log.dbg(e.getStackTrace());
        }
    }
}
