/*
 * Turns a received thread payload into local records, working from the public fields a caller sets
 * on the builder rather than from method parameters. sendDelivery stores one MessageDelivery row
 * for a phone and a message. createThread maps the MessageReceiveModel onto a new ThreadItem and
 * returns it without saving it. Because both methods read context, threadData and currentDate,
 * those fields must be set before either method is called. createThread also reads businessItems
 * and phoneItems to decide the business flag.
 */
package app.messaging.tasks;

import android.content.Context;

import account.response.MessageReceiveModel;
import app.media.StringUtil;

import com.dormeren.smartms.lib.core.data.item.MessageDelivery;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.MessageDeliveryDataProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ReceiveThreadBuilder {
    public Context context;
    public MessageReceiveModel threadData;
    public String currentDate;
    public int threadType;
    /**
     * These are raw lists. createThread casts every entry of phoneItems to PhoneItem, so only
     * PhoneItem objects may go in it. A non-empty businessItems list takes precedence over
     * phoneItems.
     */
    public List phoneItems;
    public List businessItems;

    /**
     * Stores a delivery addressed to the phone's international number. Its local date is the
     * builder's currentDate and its server date is threadData.timestamp. The message id is stored
     * as the string form of getId().
     */
    public final void sendDelivery(PhoneItem item, MgmMessage message) {
        String phoneNumber = item.getInternationalNumber();
        MessageDelivery delivery = new MessageDelivery();
        delivery.setDelivery(2);

        delivery.setMessageId(String.valueOf(message.getId()));
        delivery.setRecipientAddress(phoneNumber);
        delivery.setLocalDate(currentDate);
        delivery.setServerDate(threadData.timestamp);

        // The fallback UUID is copied only when the message has one; otherwise the delivery keeps
        // its own default.
        String uuid = message.getFallbackUuid();
        if (uuid != null) {
            delivery.setFallbackUuid(uuid);
        }

        MessageDeliveryDataProvider.getInstance().addMessageDelivery(context, delivery);
    }

    /**
     * Blank recipientIds or groupContactIds are skipped, so the thread keeps ThreadItem's defaults
     * for them. The date, group id, group name and thread uuid come straight from threadData.
     */
    public final ThreadItem createThread(int threadType, String recipientIds, String groupContactIds) {
        boolean isBusiness = false;
        ThreadItem thread = new ThreadItem();

        thread._setDate(threadData.timestamp);
        thread._setFailedType(0);
        thread._setGroupId(threadData.groupId);
        thread._setGroupName(threadData.groupName);
        thread._setHasDraft(false);
        if (!StringUtil.isBlank(recipientIds))
            thread._setRecipientIds(recipientIds);

        thread._setSystemThreadId(null);
        thread._setThreadType(threadType);
        thread._setActiveGroup(true);
        thread._setThreadUuid(threadData.reference);

        if (!StringUtil.isBlank(groupContactIds))
            thread._setGroupContactIds(groupContactIds);

        // Any business item forces the flag to 1. Otherwise, when phoneItems is non-null, the flag
        // is 1 only if no phone item that was added locally (not pushed from the server) has mgm
        // type 1 or 0. For example, one local item of type 0 gives 0. An empty list gives 0, and a
        // null list leaves the flag unset.
        List list = businessItems;
        if (list != null && !list.isEmpty()) {
            thread._setIsBusiness(1);
        } else {
            list = phoneItems;
            if (list != null) {
                // The loops run over a copy of the list rather than over the shared field itself.
                List phoneList = new ArrayList(list);
                if (!phoneList.isEmpty()) {
                    boolean hatB = false;
                    boolean hatP = false;
                    if (!phoneList.isEmpty()) {
                        Iterator iter = phoneList.iterator();

                        while (iter.hasNext()) {
                            PhoneItem item = (PhoneItem) iter.next();

                            if (!item.isPushedFromServer() && item.getMgmType() == 1) {
                                hatB = true;
                                break;
                            }
                        }
                    }

                    if (!phoneList.isEmpty()) {
                        Iterator iter = phoneList.iterator();

                        while (iter.hasNext()) {
                            PhoneItem item = (PhoneItem) iter.next();

                            if (!item.isPushedFromServer() && item.getMgmType() == 0) {
                                hatP = true;
                                break;
                            }
                        }
                    }

                    // hatB or hatP means a local phone of type 1 or 0 exists. The negation on the
                    // next line turns that into the business flag.
                    isBusiness = hatB || hatP;
                    isBusiness = !isBusiness;
                }
                thread._setIsBusiness(isBusiness ? 1 : 0);
            }
        }

        if (threadData.conversationType.intValue() == 2) {
            // A channel invitation carries the shared channel's id as its SwTo (ConversationRequest3
            // sends it so), which the model keeps as "to".
            thread._setSharedChannelID(threadData.to);

        }
        return thread;
    }
}
