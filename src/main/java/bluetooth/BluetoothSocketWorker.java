/*
 * Holds one connection's socket, streams, listener sets and read state, and fans events out to
 * registered listeners. BluetoothSocketThread fills in the socket, streams and connection
 * listeners before it starts the worker's task. Each notify method walks a listener set and calls
 * one method on every entry, and it logs instead when the set is null. notifySocketClosed also
 * clears the manager's connecting and opened flags before telling listeners. shouldHandleActions
 * asks only one callback for its answer.
 */
package bluetooth;

import android.bluetooth.BluetoothSocket;

import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.BluetoothSocketConnectionListener;
import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.IClassicBluetoothEventCallback;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;

public final class BluetoothSocketWorker implements Closeable {

    public InputStream inputStream;
    public OutputStream outputStream;
    public BluetoothSocket socket;
    public HashSet<BluetoothSocketConnectionListener> connectionListeners;
    public HashSet<IClassicBluetoothEventCallback> eventCallbacks;

    /**
     * buff and time are reset to "" and -1L by BluetoothSocketThread each time a new connection's
     * task is started.
     */
    public String buff;
    public long time;
    public boolean isRunning;

    @Override
    public void close() {
        try {
            if (socket != null && socket.isConnected()) {
                socket.close();
            }
        } catch (IOException e) {
            Logger.error("BluetoothSocketWorker", "close : error = " + e.getMessage(), e);
        }

    }

    public void notifySocketClosed() {
        // When connectionListeners is null nothing changes, not even the manager flags. Otherwise
        // the flags are cleared first and then every listener gets onSocketClosed.
        if (connectionListeners == null) {
            Logger.error("BluetoothSocketWorker", "mBluetoothSocketConnectionListeners is null");
        } else {
            BluetoothClassicManager manager = BluetoothClassicManager.getInstance();
            manager.socketConnecting = false;
            manager.socketOpened = false;

            for (BluetoothSocketConnectionListener listener : connectionListeners) {
                listener.onSocketClosed();
            }
        }
    }

    // Only the first registered callback decides whether actions are handled
    public boolean shouldHandleActions() {
        // A null set is logged and an empty set gives false. HashSet order is not insertion order,
        // so which callback comes first depends on the set's hashing.
        if (eventCallbacks == null) {
            Logger.error("BluetoothSocketWorker", "mClassicBluetoothEventCallbacks is null");
            return false;
        }
        Iterator<IClassicBluetoothEventCallback> iterator = eventCallbacks.iterator();
        if (iterator.hasNext()) {
            return iterator.next().shouldHandleActions();
        }
        return false;
    }

    public void notifyButtonPressed() {
        // Each notify method below keeps the same rules: a null callback set is logged and nothing
        // is called, an empty set does nothing, and otherwise every callback gets the one event on
        // the calling thread.
        if (eventCallbacks == null) {
            Logger.error("BluetoothSocketWorker", "mClassicBluetoothEventCallbacks is null");
            return;
        }

        // The set is iterated directly, so a callback that adds or removes callbacks during the
        // loop makes the HashSet iterator throw ConcurrentModificationException.
        for (IClassicBluetoothEventCallback listener : eventCallbacks) {
            listener.onButtonPressed();
        }
    }

    public void notifyButtonReleased() {
        if (eventCallbacks == null) {
            Logger.error("BluetoothSocketWorker", "mClassicBluetoothEventCallbacks is null");
            return;
        }

        for (IClassicBluetoothEventCallback listener : eventCallbacks) {
            listener.onButtonReleased();
        }
    }

    public void notifyCustomAccessoryPressed() {
        if (eventCallbacks == null) {
            Logger.error("BluetoothSocketWorker", "mClassicBluetoothEventCallbacks is null");
            return;
        }

        for (IClassicBluetoothEventCallback listener : eventCallbacks) {
            listener.onCustomAccessoryPressed();
        }
    }

    public void notifyCustomAccessoryReleased() {
        if (eventCallbacks == null) {
            Logger.error("BluetoothSocketWorker", "mClassicBluetoothEventCallbacks is null");
            return;
        }

        for (IClassicBluetoothEventCallback listener : eventCallbacks) {
            listener.onCustomAccessoryReleased();
        }
    }

    public void notifySwitchToNextChannel() {
        if (eventCallbacks == null) {
            Logger.error("BluetoothSocketWorker", "mClassicBluetoothEventCallbacks is null");
            return;
        }

        for (IClassicBluetoothEventCallback listener : eventCallbacks) {
            listener.onSwitchToNextChannel();
        }
    }

    public void notifySwitchToPreviousChannel() {
        if (eventCallbacks == null) {
            Logger.error("BluetoothSocketWorker", "mClassicBluetoothEventCallbacks is null");
            return;
        }

        for (IClassicBluetoothEventCallback callback : eventCallbacks) {
            callback.onSwitchToPreviousChannel();
        }
    }

    public void notifySOSButtonPressed() {
        // Same behaviour as the methods above, written as if/else instead of an early return.
        if (eventCallbacks == null) {
            Logger.error("BluetoothSocketWorker", "mClassicBluetoothEventCallbacks is null");
        } else {
            for (IClassicBluetoothEventCallback listener : eventCallbacks) {
                listener.onSOSButtonPressed();
            }
        }
    }

    public void notifySOSButtonReleased() {
        if (eventCallbacks == null) {
            Logger.error("BluetoothSocketWorker", "mClassicBluetoothEventCallbacks is null");
        } else {
            for (IClassicBluetoothEventCallback listener : eventCallbacks) {
                listener.onSOSButtonReleased();
            }
        }
    }
}
