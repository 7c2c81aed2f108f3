package com.dormeren.smartms.lib.actuator.api;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.dormeren.smartms.lib.actuator.internal.felhr.usbserial.AbstractWorkerThread;
import com.dormeren.smartms.lib.actuator.logger.Logger;

import java.nio.charset.StandardCharsets;

/**
 * The open serial link to a connected USB accessory: the commands it sends (InData) are read on a
 * worker thread and handed to the receiver, and the app's events (OutData) are written to it.
 */
public class UsbDeviceHandler {

    private static final String TAG = "UsbDeviceHandler";

    /**
     * Receives each text command read from the accessory.
     */
    public interface IDataReceiver {
        void onDataReceived(String data);
    }

    private final int deviceVendorId;
    private final UsbDeviceConnection connection;
    private final UsbInterface dataInterface;
    private final UsbEndpoint inEndpoint;
    private final UsbEndpoint outEndpoint;
    private final ReadThread readThread = new ReadThread();
    private volatile IDataReceiver usbActionReceiver;

    UsbDeviceHandler(int deviceVendorId, UsbDeviceConnection connection, UsbInterface dataInterface,
                     UsbEndpoint inEndpoint, UsbEndpoint outEndpoint) {
        this.deviceVendorId = deviceVendorId;
        this.connection = connection;
        this.dataInterface = dataInterface;
        this.inEndpoint = inEndpoint;
        this.outEndpoint = outEndpoint;
    }

    public int getDeviceVendorId() {
        return deviceVendorId;
    }

    /**
     * Sets the receiver of the accessory's commands; null stops handing them on.
     */
    public void setUsbActionReceiver(IDataReceiver receiver) {
        usbActionReceiver = receiver;
    }

    /**
     * Writes one text command (see OutData) to the accessory.
     */
    public void writeData(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
        int written = connection.bulkTransfer(outEndpoint, bytes, bytes.length, 1000);
        if (written < 0) {
            Logger.error(TAG, "writeData failed for " + data);
        }
    }

    void start() {
        readThread.start();
    }

    void close() {
        readThread.stopThread();
        usbActionReceiver = null;
        connection.releaseInterface(dataInterface);
        connection.close();
    }

    private class ReadThread extends AbstractWorkerThread {
        private final byte[] buffer = new byte[64];

        @Override
        public void doRun() {
            int read = connection.bulkTransfer(inEndpoint, buffer, buffer.length, 500);
            if (read > 0) {
                String data = new String(buffer, 0, read, StandardCharsets.US_ASCII).trim();
                IDataReceiver receiver = usbActionReceiver;
                if (receiver != null && !data.isEmpty()) {
                    receiver.onDataReceived(data);
                }
            }
        }
    }
}
