/*
 * Connects a Bluetooth socket on its own thread and hands the connected socket to a
 * BluetoothSocketWorker. run() calls connect(). If that fails, or if no socket was set, it clears
 * the manager's connecting and opened flags and tells each listener the socket closed. On success
 * it closes the worker's previous socket and gives the worker the new socket, a copy of the
 * listeners and both streams. It then marks the manager opened with zero connect attempts, tells
 * listeners it connected, resets the worker's read state and starts a separate thread with the
 * worker. cancel() is called from another thread to stop the attempt.
 */
package bluetooth;

import android.bluetooth.BluetoothSocket;

import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.BluetoothSocketConnectionListener;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import app.player2.TargetedRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.UUID;

public final class BluetoothSocketThread extends Thread {
    public BluetoothSocket socket;
    public BluetoothSocketWorker worker;
    public final static UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public HashSet<BluetoothSocketConnectionListener> listeners;

    /**
     * Interrupts first and then closes the socket; closing a BluetoothSocket is what makes a
     * blocking connect() in run() throw. The field is set to null, so a second cancel() only
     * interrupts again. Both exception kinds are only logged.
     */
    public void cancel() {
        try {
            interrupt();
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            Logger.error("BluetoothSocketThread", "run : Exception while closing socket : " + e);
        } catch (Exception e) {
            Logger.error("BluetoothSocketThread", "run : Exception while interrupt thread : " + e);
        }
    }

    @Override
    public void run() {
        if (socket != null) {
            try {
                // Blocks until the link is made or fails; SecurityException is caught with
                // IOException so both end the same way.
                socket.connect();
            } catch (IOException | SecurityException e) {
                Logger.error("BluetoothSocketThread", "run : Exception when try to connect socket ", e);
                // Both manager flags are cleared before any listener runs, so a listener that
                // reads them sees no connection in progress.
                BluetoothClassicManager manager = BluetoothClassicManager.getInstance();
                manager.socketConnecting = false;
                manager.socketOpened = false;

                // listeners is iterated without a null check, so it must be set before start().
                for (BluetoothSocketConnectionListener listener : listeners) {
                    listener.onSocketClosed();
                }
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e1) {
                    Logger.error("BluetoothSocketThread", "run : IOException when try to close socket ", e1);
                }
                return;
            }

            // Closes whatever socket the worker held from an earlier connection before it is
            // replaced; worker.close() only closes a socket that reports connected.
            worker.close();
            worker.socket = socket;
            // The worker gets its own copy of the listener set, so later changes to listeners do
            // not reach this connection.
            worker.connectionListeners = new HashSet<>(listeners);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = worker.socket.getInputStream();
                outputStream = worker.socket.getOutputStream();
            } catch (IOException e) {
                // On stream failure listeners hear closed, the socket is closed and no read task
                // starts.
                worker.notifySocketClosed();
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e1) {
                    Logger.error("BluetoothSocketThread", "run : IOException when try to close socket ", e1);
                }
                return;
            }
            worker.inputStream = inputStream;
            worker.outputStream = outputStream;
            if (worker.connectionListeners == null) {
                Logger.error("BluetoothSocketWorker", "mBluetoothSocketConnectionListeners is null");
            } else if (worker.socket != null && worker.socket.isConnected()) {
                BluetoothClassicManager manager = BluetoothClassicManager.getInstance();
                manager.socketOpened = true;
                manager.socketConnecting = false;
                manager.connectAttempts = 0;
                for (BluetoothSocketConnectionListener listener : worker.connectionListeners) {
                    listener.onSocketConnected();
                }
            } else {
                Logger.error("BluetoothSocketWorker", "socketConnected, it is not really socket does not exist");
            }
            // Read state is reset to "" and -1 before the new task starts, so nothing carries over
            // from an earlier connection.
            worker.buff = "";
            worker.time = -1L;
            // The worker runs on a new thread so this one can end; it is started even when the
            // connected check above failed.
            new Thread(new TargetedRunnable(worker, 17)).start();
        } else {
            // With no socket this counts as a failed connection: the same flags are cleared and
            // listeners hear closed, without any connect attempt.
            BluetoothClassicManager manager = BluetoothClassicManager.getInstance();
            manager.socketConnecting = false;
            manager.socketOpened = false;
            for (BluetoothSocketConnectionListener listener : listeners) {
                listener.onSocketClosed();
            }
        }
    }
}
