/*
 * Turns call-state changes into two-letter events for a USB accessory. indexResolver is fixed at
 * construction and picks the target: 0 sends through CrosscallUsbHandler, and any other value
 * sends through TplUsbHandler. State 1 maps to "TP", state 2 maps to "TQ", and every other state
 * maps to "TR".
 */
package app.device;

import app.util.PhoneStateHelper;

public final class AccessorySignalSender extends PhoneStateHelper {
    public final int indexResolver;

    public AccessorySignalSender(int indexResolver) {
        super();
        this.indexResolver = indexResolver;
    }

    @Override
    public void onCallStateChanged(int state) {
        // For example, indexResolver 3 with state 2 takes the default branch and sends "TQ"
        // through TplUsbHandler.
        switch (indexResolver) {
            case 0:
                if (state == 1) {
                    CrosscallUsbHandler handler = CrosscallUsbHandler.INSTANCE;
                    CrosscallUsbHandler.sendXcommEvent("TP");
                }
                else if (state != 2) {
                    CrosscallUsbHandler handler = CrosscallUsbHandler.INSTANCE;
                    CrosscallUsbHandler.sendXcommEvent("TR");
                } else {
                    CrosscallUsbHandler handler = CrosscallUsbHandler.INSTANCE;
                    CrosscallUsbHandler.sendXcommEvent("TQ");
                }
                break;
            default:
                if (state == 1) {
                    TplUsbHandler handler = TplUsbHandler.INSTANCE;
                    TplUsbHandler.sendTPLEvent("TP");
                }
                else if (state != 2) {
                    TplUsbHandler handler = TplUsbHandler.INSTANCE;
                    TplUsbHandler.sendTPLEvent("TR");
                } else {
                    TplUsbHandler handler = TplUsbHandler.INSTANCE;
                    TplUsbHandler.sendTPLEvent("TQ");
                }
        }
    }
}
