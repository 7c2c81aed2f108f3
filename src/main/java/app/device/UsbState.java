/*
 * Static holder for a shared UsbDeviceCallback and the current USB accessory handler.
 */
package app.device;


public abstract class UsbState {

    public static final UsbDeviceCallback signalSender = new UsbDeviceCallback();
    public static UsbAccessoryHandler usbDeviceHandler;
}
