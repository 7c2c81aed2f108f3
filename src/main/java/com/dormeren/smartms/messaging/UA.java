/*
 * Java side of a native user agent that connects and registers using RegisterParameters and
 * reports events back. The class loads the native library when it initializes, and the constructor
 * throws if that load failed. Native code calls onEvent, which turns the code into an Event and
 * passes it with the dialog id to the handler set through setEventHandler.
 */
package com.dormeren.smartms.messaging;

import com.dormeren.smartms.messaging.ua.DialogError;
import com.dormeren.smartms.messaging.ua.Event;
import com.dormeren.smartms.voip.Log;

import java.security.InvalidParameterException;

public class UA {


    private long handle = 0;
    private EventHandlerInterface mUAEventHandlerInterface = null;

    static {
        com.dormeren.smartms.voip.UA.loadLibrary();
    }

    public UA() throws RuntimeException {
        if (!com.dormeren.smartms.voip.UA.isLibrarySuccessfullyLoaded()) {
            throw new RuntimeException("Could not create Stack, " +
                    "library could not be loaded");
        }
        init();
    }

    //Used by JNI
    private void onEvent(int eventType, String dialogId) {
        Event event;
        // An unknown event code makes Event.fromValue throw; the event is then logged as an error
        // and dropped.
        try {
            event = Event.fromValue(eventType);
        } catch(InvalidParameterException e) {
            Log.err("Could not handle event: " + e.getMessage());
            return;
        }
        // Events that arrive before setEventHandler, or after it is given null, are logged as a
        // warning and dropped.
        if(mUAEventHandlerInterface == null) {
            Log.wng("No event listener, dismissing event '" +
                    event.toString() + "'");
            return;
        }
        mUAEventHandlerInterface.onEvent(event, dialogId);
    }

    public boolean connectAndRegister(RegisterParameters parameters) {
        boolean ret = nativeConnectAndRegister(parameters.getNativePointer());
        // On failure the parameters keep their pointer, so the caller still owns them and their
        // finalize destroys them.
        if (ret) {
            // native side now owns the parameters
            parameters.setNativePointer(0);
        }
        return ret;
    }

    @Override
    public void finalize() throws Throwable {
        // Without the library the native destroy cannot be called, so finalize returns early and
        // also skips super.finalize().
        if (!com.dormeren.smartms.voip.UA.isLibrarySuccessfullyLoaded()) return;
        destroy();
        super.finalize();
    }

    public DialogError getError() {
        // The native int error code is mapped to a DialogError through DialogError.fromValue.
        int error = getError2();
        return DialogError.fromValue(error);
    }



    private native boolean nativeConnectAndRegister(long nativePtr);

    public native boolean endRegister();
    public native String getPassword();

    public void setEventHandler(EventHandlerInterface halEventHandler) {
        mUAEventHandlerInterface = halEventHandler;
    }
    public interface EventHandlerInterface {
        public void onEvent(Event type, String dialogId);
    }


    private native void destroy();
    private native int getError2();
    private native boolean init();
    public native void startFirstConnection(String caBuff, boolean checkOcspResponse);
}
