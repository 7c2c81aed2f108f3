/*
 * Notified with the new boolean value when either of two messaging settings changes.
 */
package com.dormeren.smartms.lib.core.api.messaging;

public interface IMessagingSettingsListener {

    void onMessageReadReceiptStatusChanged(boolean messageReadReceiptStatus);

    void onMessageRequireAckFeatureChanged(boolean messageRequireAckFeature);

}
