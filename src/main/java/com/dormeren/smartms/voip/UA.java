package com.dormeren.smartms.voip;

import android.content.Context;

import com.dormeren.smartms.voip.call.Parameters;
import com.dormeren.smartms.voip.net.SignalMonitor;
import com.dormeren.smartms.voip.ua.DialogError;

import java.security.InvalidParameterException;

/**
 * A VoIP user agent backed by a native object.
 */
public class UA {

    /**
     * The interface to be implemented to receive the engine's event callbacks.
     */
    public interface EventHandlerInterface {
        /**
         * An event occurs.
         *
         * @param call      The call of the event if there is one,
         *                  can be {@code null}
         * @param eventCode The event code.
         */
        void onEvent(Call call, Event eventCode);
    }

    /**
     * Set once by the static initializer; the factory methods check it to fail fast instead of
     * hitting an UnsatisfiedLinkError on a native call.
     */
    private static boolean sIsLibrarySuccessfullyLoaded = false;

    // Pointer onto C++ object
    private long mJniPtr = 0;

    // Interface to return events (and errors)
    private EventHandlerInterface mUAEventHandlerInterface = null;

    // Signal monitor providing cellular network info
    private SignalMonitor mSignalMonitor = null;

    static {
        loadLibrary();
    }

    @Deprecated
    public UA() {
        // Unlike the factory methods, this constructor does not start the signal monitor.
        if (!sIsLibrarySuccessfullyLoaded) {
            throw new RuntimeException("Could not create Stack, library could not be loaded");
        }
        
        mJniPtr = nativeCreateVoipUA();
    }

    /**
     * Wraps an existing native client.
     *
     * @param jniPtr JNI pointer
     */
    private UA(long jniPtr) {
        mJniPtr = jniPtr;
        // Wraps an existing native client and starts monitoring straight away.
        startSignalMonitor();
    }

    private UA(boolean voipMode) {
        mJniPtr = voipMode ? nativeCreateVoipUA() : nativeCreatePhoneUA();
        startSignalMonitor();
    }

    public static long getJniPtr(UA ua) {
        return ua.mJniPtr;
    }

    public static void resetRtpTransport(UA ua, long aStackNativePtr) {
        ua.nativeResetRtpTransport(aStackNativePtr);
    }

    /**
     * Create a new Phone client.
     *
     * @return A new Phone client if library loading was successful.
     */
    public static UA createPhoneUA() {
        if (!sIsLibrarySuccessfullyLoaded) {
            throw new RuntimeException("Could not create Stack, library could not be loaded");
        }
        return new UA(false);
    }

    /**
     * Create a new Voip client.
     *
     * @return A new Voip client if library loading was successful.
     */
    public static UA createVoipUA() {
        if (!sIsLibrarySuccessfullyLoaded) {
            throw new RuntimeException("Could not create Stack, library could not be loaded");
        }
        return new UA(true);
    }

    public static boolean isLibrarySuccessfullyLoaded() {
        return sIsLibrarySuccessfullyLoaded;
    }

    public static void loadLibrary() {
        String[] libNames = {"SwSmartmsVoip"};

        boolean isCurrentLibSuccessfullyLoaded = true;

        // Stops at the first library that fails, so later entries are not attempted.
        for (int i = 0; isCurrentLibSuccessfullyLoaded && i < libNames.length; ++i) {
            try {
                System.loadLibrary(libNames[i]);
            } catch (UnsatisfiedLinkError e) {
                isCurrentLibSuccessfullyLoaded = false;
            } catch (Exception e) {
                isCurrentLibSuccessfullyLoaded = false;
            }
        }

        sIsLibrarySuccessfullyLoaded = isCurrentLibSuccessfullyLoaded;
    }

    /* Handle events */
    @SuppressWarnings("unused")
    private void onEvent(Call session, int eventCode) {
        Event event;

        try {
            event = Event.fromValue(eventCode);
        } catch (InvalidParameterException e) {
            Log.err("Could not handle event: " + e.getMessage());
            return;
        }

        // With no handler set, events are dropped before the CALL_STARTED hook, so onStarted is
        // not called either.
        if (mUAEventHandlerInterface == null) {
            Log.wng("No event listener, dismissing event '" + event.toString() + "'");
            return;
        }

        switch (event) {
            case CALL_STARTED:
                if (session != null) {
                    session.onStarted();
                }
                break;
            default:
                break;
        }

        try {
            mUAEventHandlerInterface.onEvent(session, event);
        } catch (Exception e) {
            Log.err("Error while processing event '" + event.toString() + "': " + e.getMessage());
        }
    }

    private void startSignalMonitor() {
        // Idempotent, and silently skipped without a Context, which leaves mSignalMonitor null.
        if (mSignalMonitor != null) {
            return;
        }

        final Context ctx = Configuration.getApplicationContext();
        if (ctx == null) {
            return;
        }

        mSignalMonitor = new SignalMonitor(ctx);
        mSignalMonitor.setCallback(new SignalMonitor.Callback() {
            @Override
            public void onWifiFrequencyChanged(SignalMonitor.WifiFrequency newWifiFrequency) {
                // A change of Wi-Fi frequency resets the RTP transport of this UA's native stack.
                UA.resetRtpTransport(UA.this, UA.getJniPtr(UA.this));
            }
        });
        mSignalMonitor.start();
    }

    /**
     * Launch connection and registering to server.
     *
     * @param registerParameters Connection parameters.
     * @return {@code true} if connection successful, {@code false} otherwise.
     */
    public boolean connectAndRegister(RegisterParameters registerParameters) {
        boolean success;

        success = nativeConnectAndRegister(mJniPtr, registerParameters.getNativePointer());
        if (success) {
            // On success the native side takes over the parameters; zeroing their pointer keeps
            // finalize from destroying them.
            registerParameters.setNativePointer(0);
        }

        return success;
    }

    /**
     * Ends client registration.
     *
     * @return {@code true} if registration ending, {@code false} otherwise.
     */
    public boolean endRegister() {

        return nativeEndRegister(mJniPtr);
    }

    @Override
    public void finalize() throws Throwable {
        // Without the library loaded, the native calls and stopSignalMonitor are skipped.
        if (!sIsLibrarySuccessfullyLoaded) {
            return;
        }

        // Called even when mJniPtr is already 0; there is no zero check here.
        nativeDestroy(mJniPtr);
        mJniPtr = 0;

        stopSignalMonitor();
        super.finalize();
    }

    /**
     * Gets register error code.
     *
     * @return DialogError object containing the error code.
     */
    public DialogError getRegisterError() {
        return nativeGetRegisterError(mJniPtr);
    }

    /**
     * Creates new call.
     *
     * @param sessionParameters The call parameters to use for the new call.
     * @return The created call, may be null if an unexpected error happened.
     */
    public Call newCall(Parameters sessionParameters) {
        // Retried here for a monitor that could not start earlier; if there is still no Context,
        // mSignalMonitor stays null and the monitor's network info is skipped.
        startSignalMonitor();

        Call newSession;

        final String currentCellularNetworkInfo = sessionParameters.getCellularNetworkInfo();
        // Values set by the caller take priority; the monitor's network info only fills an empty
        // field.
        if (mSignalMonitor != null
                && (currentCellularNetworkInfo == null || currentCellularNetworkInfo.isEmpty())) {
            final String cellularNetworkInfoFromMonitor = mSignalMonitor.getCellularNetworkInfo();
            if (cellularNetworkInfoFromMonitor != null && !cellularNetworkInfoFromMonitor.isEmpty()) {
                sessionParameters.setCellularNetworkInfo(cellularNetworkInfoFromMonitor);
            }
        }

        newSession = nativeNewCall(mJniPtr, sessionParameters.getNativePointer());

        // The native object now owns the parameters; invalidate their pointer
        if (newSession != null) {
            sessionParameters.setNativePointer(0);
        }

        return newSession;
    }

    /**
     * Resets all alive connections.
     *
     * @return {@code true} if reset is successful, {@code false} otherwise.
     */
    public boolean resetConnections() {
        return nativeResetConnections(mJniPtr);
    }

    /**
     * Sets event handler interface.
     * <p>
     * Its functions are called to notify the application.
     * </p>
     *
     * @param eventHandlerInterface Event handler interface object.
     */
    public void setEventHandler(EventHandlerInterface eventHandlerInterface) {

        // Replaces any earlier handler; passing null makes onEvent drop events.
        mUAEventHandlerInterface = eventHandlerInterface;
    }

    /**
     * Set new password used for both register and calls.
     *
     * @param newPassword New password.
     * @return {@code true} if success, {@code false} otherwise.
     */
    public boolean setRegisterAndCallsPassword(String newPassword) {

        return nativeSetRegisterAndCallsPassword(mJniPtr, newPassword);
    }

    /**
     * Set new password used for registration of the client.
     *
     * @param newPassword New password.
     * @return {@code true} if success, {@code false} otherwise.
     */
    public boolean setRegisterPassword(String newPassword) {

        return nativeSetRegisterPassword(mJniPtr, newPassword);
    }

    /**
     * Safe to call more than once; a later newCall starts a new monitor.
     */
    public void stopSignalMonitor() {
        if (mSignalMonitor != null) {
            mSignalMonitor.stop();
            mSignalMonitor = null;
        }
    }

    // Natives methods
    private native void nativeResetRtpTransport(long aJniPtr);

    private native long nativeCreatePhoneUA();

    private native long nativeCreateVoipUA();

    private native void nativeDestroy(long jniPtr);

    private native boolean nativeConnectAndRegister(long jniPtr, long registerParameters);

    private native boolean nativeEndRegister(long jniPtr);

    private native DialogError nativeGetRegisterError(long jniPtr);

    private native Call nativeNewCall(long jniPtr, long sessionParameters);

    private native boolean nativeResetConnections(long jniPtr);

    private native boolean nativeSetRegisterAndCallsPassword(long jniPtr, String newPassword);

    private native boolean nativeSetRegisterPassword(long jniPtr, String newPassword);
}
