/*
 * Tells each listener held in the owner's pendingRequests that a messaging setting changed. Type 0
 * reports the require-ack feature state and any other type reports the read-receipt status, both
 * with the same enabled value.
 */
package app.messaging3;

import com.dormeren.smartms.lib.core.api.messaging.IMessagingSettingsListener;
import app.media.CommonUtil;

public final class MessagingSettingsNotifier implements Runnable {

    public final MessagingManager owner;
    public final boolean enabled;
    public final int type;

    public MessagingSettingsNotifier(MessagingManager owner, boolean enabled, int type) {
        this.type = type;
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:

                // Each element is cast to IMessagingSettingsListener, so pendingRequests must hold
                // only such listeners when this runs.
                for (Object listener : CommonUtil.copyList(owner.pendingRequests)) {
                    ((IMessagingSettingsListener) listener).onMessageRequireAckFeatureChanged(enabled);
                }


                break;
            default:

                for (Object listener : CommonUtil.copyList(owner.pendingRequests)) {
                    ((IMessagingSettingsListener) listener).onMessageReadReceiptStatusChanged(enabled);

                }
        }

    }


}
