package com.dormeren.smartms.lib.core.api.emergency;

import android.content.Context;

import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

/**
 * An {@link STWEmergencyListener} can give information about an Emergency event
 * @deprecated Deprecated
 */
@Deprecated
public interface STWEmergencyListener {

    /**    The method to be called when turning the alarm on
     *    @param destination, the destination of the alarm
     */
    void onEmergencyAlertOn(String destination);

    /**    The method to be called when the alarm off message is sent
     *    @param baseMessage, the alarm off message
     */
    void onEmergencyAlertOffSent(BaseMessage baseMessage);

    /**    The method to be called when an alarm off message is received
     *    @param baseMessage, the alarm off message
     */
    void onEmergencyAlertOffReceived(BaseMessage baseMessage);

    /**    The method to be called when the alarm is acknowledged
     *    @param destination, the destination of the alarm
     */
    void onEmergencyAlertAcknowledged(String destination);

    /**    The method to be called when an emergency location is received
     */
    void onEmergencyLocationReceived(Context context, BaseMessage message, PhoneItem sender);

    /**    The method to be called when the permission to send emergency messages changes
     */
    void onEmergencyMessageAllowChanged(boolean allowChanged);

    /**    The method to be called when the emergency message state changes
     */
    void onEmergencyMessageStateChanged(String state);

    /**    The method to be called when an emergency message is received
     */
    void onEmergencyMessageReceived(String message);

    /**    The method to be called when the permission to make emergency calls changes
     */
    void onEmergencyCallAllowChanged(boolean allowChanged);

    /**    The method to be called when the permission for emergency ambient listening changes
     */
    void onEmergencyAmbientListeningAllowChanged(boolean allowChanged);

    /**    The method to be called when the emergency ambient listening state changes
     */
    void onEmergencyAmbientListeningStateChanged(String state);

}
