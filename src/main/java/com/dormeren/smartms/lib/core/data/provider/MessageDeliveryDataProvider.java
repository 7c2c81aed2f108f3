/*
 * Caches message delivery records in three static concurrent maps layered over a local DAO, and
 * builds unsaved placeholder deliveries for a message's single recipients. Lookups check the maps
 * first, fall back to the DAO, and write what they read back into the maps. Add, update and delete
 * write the DAO first and then patch the maps. Per-message inner HashMaps are not thread-safe
 * themselves, so writers lock on the inner map object. Placeholders carry no id, so they only ever
 * enter the per-message map.
 */
package com.dormeren.smartms.lib.core.data.provider;

import app.contacts.LocalDao;
import app.sorting.SwitchComparator;
import app.media.StringUtil;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MessageDelivery;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class which provides access to message deliveries DB : performs caching tasks
 */
public final class MessageDeliveryDataProvider {

    /**
     * Maps the "messageId@address" cache key to a delivery id; only deliveries with a non-blank id
     * get an entry here.
     */
    public static final ConcurrentHashMap<String, String> deliveryIdByKey = new ConcurrentHashMap<>();
    /**
     * Delivery id to delivery object; the target of every lookup that goes through
     * deliveryIdByKey.
     */
    public static final ConcurrentHashMap<String, MessageDelivery> deliveryById = new ConcurrentHashMap<>();
    /**
     * Message id to a map of recipient address to delivery, holding both stored deliveries and
     * id-less placeholders; a present entry makes getDeliveryList and getSingleDelivery skip the
     * DAO.
     */
    public static final ConcurrentHashMap<String, HashMap<String, MessageDelivery>> deliveriesByMessageId = new ConcurrentHashMap<>();

    public final MessageDeliveryDao localDeliveryDao = new MessageDeliveryDao();

    /**
     * Lazily created shared instance, assigned only through getInstance.
     */
    public static MessageDeliveryDataProvider instance = null;

    /**
     * Creation happens under the class lock, so concurrent first calls build a single instance.
     */
    public static MessageDeliveryDataProvider getInstance() {
        synchronized (MessageDeliveryDataProvider.class) {
            if (instance == null) {
                instance = new MessageDeliveryDataProvider();
            }
        }
        return instance;
    }

    /**
     * Same key format that findMessageDelivery builds and deleteDeliveriesByMessageId scans by
     * prefix; message "42" to "+33612345678" gives "42@+33612345678". Either part blank yields
     * null, and callers then skip the key maps.
     */
    public static String buildCacheKey(MessageDelivery messageDelivery) {
        String address = messageDelivery.getRecipientAddress();
        String messageId = messageDelivery.getMessageId();

        if (!StringUtil.isBlank(messageId) &&
                !StringUtil.isBlank(address)) {
            return messageId + "@" + address;
        }

        return null;
    }

    /**
     * Builds in-memory deliveries only for recipients that have no delivery in cache or DB,
     * skipping null entries and the device's own international number; nothing is inserted.
     * Returns null when MessageDataProvider gives no recipients, and an empty list when every
     * recipient is already covered.
     */
    public static ArrayList<MessageDelivery> createSingleRecipientDeliveries(Context context, BaseMessage baseMessage) {
        String[] singleRecipients = MessageDataProvider.getInstance().getSingleRecipientsByMessageId(baseMessage);
        if (singleRecipients == null) {
            Logger.d(Pair.create("MessageDeliveryDataProvider", "retrieveDeliveryReportByMessageSingleRecipients"), "CUSTOM_VIEW", "no single recipient for this message");
            return null;
        }


        ArrayList<MessageDelivery> list = new ArrayList<>();
        for (String singleRecipient : singleRecipients) {
            if (singleRecipient != null) {
                // The current phone is fetched again for each recipient, so the own-number check
                // always uses the latest value.
                PhoneItem phoneItem = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context);
                if (phoneItem != null && singleRecipient.equals(phoneItem.getInternationalNumber())) {
                    continue;
                }

                // A found delivery means the recipient is already tracked, so no placeholder is
                // added for it.
                MessageDelivery messageDelivery = MessageDeliveryDataProvider.getInstance().findMessageDelivery(
                        baseMessage.getId(), singleRecipient);
                if (messageDelivery == null) {
                    MessageDelivery currentMessageDelivery = new MessageDelivery();
                    // Box type 4 gives delivery -1 and box type 2 gives delivery 2; any other box
                    // type leaves the MessageDelivery default.
                    if (baseMessage.getBoxType() == 4) {
                        currentMessageDelivery.setDelivery(-1);
                    } else if (baseMessage.getBoxType() == 2) {
                        currentMessageDelivery.setDelivery(2);
                    }
                    currentMessageDelivery.setMessageId(String.valueOf(baseMessage.getId()));
                    currentMessageDelivery.setRecipientAddress(singleRecipient);
                    currentMessageDelivery.setLocalDate(baseMessage.getLocalDate());
                    // No server date exists yet, so the message's local date fills both date
                    // fields.
                    currentMessageDelivery.setServerDate(baseMessage.getLocalDate());
                    String fallbackUuid = baseMessage.getFallbackUuid();
                    if (fallbackUuid != null) {
                        currentMessageDelivery.setFallbackUuid(fallbackUuid);
                    }
                    list.add(currentMessageDelivery);
                }
            }
        }
        return list;
    }

    /**
     * Merges the list into the message's address map, where a later delivery for the same address
     * overwrites an earlier one, and indexes only deliveries with a non-blank id in the id and key
     * maps. A null list changes nothing.
     */
    public static void updateDeliveryListCache(String messageId, ArrayList<MessageDelivery> deliveries) {
        if (deliveries == null) return;
        HashMap<String, MessageDelivery> mapDeliveryCurrentMessage = new HashMap<>();

        // Reusing the cached inner map makes this a merge rather than a replacement; a new map is
        // published only at the end.
        if (deliveriesByMessageId.get(messageId) != null) {
            mapDeliveryCurrentMessage = deliveriesByMessageId.get(messageId);
        }
        for (MessageDelivery delivery : deliveries) {
            if (delivery == null) continue;

            synchronized (mapDeliveryCurrentMessage) {
                mapDeliveryCurrentMessage.put(delivery.getRecipientAddress(), delivery);
            }

            // Placeholders without an id stop here: they stay reachable by message and address
            // only.
            if (StringUtil.isBlank(delivery.getId())) continue;

            deliveryById.put(delivery.getId(), delivery);
            String cacheKey = buildCacheKey(delivery);
            if (StringUtil.isBlank(cacheKey)) {
                Logger.w(Pair.create("MessageDeliveryDataProvider", "handleUpdateDeliveryListCache"), "MESSAGE|MESSAGE_DB_OPERATION",
                        "handleUpdateDeliveryListCache: key is empty. MessageDelivery should not be added to the cache");
            } else {
                deliveryIdByKey.put(cacheKey, delivery.getId());
            }
        }
        // Storing an empty map would make getDeliveryList return an empty list from cache without
        // ever querying the DAO.
        if (mapDeliveryCurrentMessage.size() > 0) {
            deliveriesByMessageId.put(messageId, mapDeliveryCurrentMessage);
        }
    }

    /**
     * Builds the same key as buildCacheKey; blank message id or address returns null. A cache hit
     * resolves the id through deliveryById; a miss queries the DAO and caches the id and key, but
     * not the per-message map.
     */
    public final MessageDelivery findMessageDelivery(String messageId, String recipientAddress) {
        String key = null;
        if (!StringUtil.isBlank(messageId) && !StringUtil.isBlank(recipientAddress)) {
            key = messageId + "@" + recipientAddress;
        }
        if (StringUtil.isBlank(key))
            return null;

        if (deliveryIdByKey.containsKey(key)) return deliveryById.get(deliveryIdByKey.get(key));

        // Null results are not cached, so each later miss for the same pair queries the DAO again.
        MessageDelivery messageDelivery = localDeliveryDao.queryMessageDelivery(messageId, recipientAddress);
        if (messageDelivery != null) {
            deliveryById.put(messageDelivery.getId(), messageDelivery);
            deliveryIdByKey.put(key, messageDelivery.getId());
        }
        return messageDelivery;
    }

    /**
     * Inserts only when no delivery exists for the message and address pair. On a positive row id,
     * the id is copied onto the object and all three maps are updated; an id of 0 or less leaves
     * the object and caches as they were.
     */
    public final void addMessageDelivery(Context context, MessageDelivery messageDelivery) {
        MessageDelivery foundMessageDelivery = getInstance().findMessageDelivery(messageDelivery.getMessageId(), messageDelivery.getRecipientAddress());
        if (foundMessageDelivery != null) {
            Logger.w(Pair.create("MessageDeliveryDataProvider", "addMessageDelivery"), "MESSAGE|MESSAGE_DB_OPERATION", "messageDelivery already exists");
            return;
        }

        long id = localDeliveryDao.insertMessageDelivery(context, messageDelivery);

        if (id > 0L) {
            messageDelivery.setId(String.valueOf(id));
            String key = buildCacheKey(messageDelivery);
            if (StringUtil.isBlank(key)) {
                Logger.w(Pair.create("MessageDeliveryDataProvider", "addToCache"), "MESSAGE|MESSAGE_DB_OPERATION",
                        "addToCache: keyMessageDelivery is empty. MessageDelivery should not be added to the cache");
            } else {
                deliveryIdByKey.put(key, messageDelivery.getId());
                deliveryById.put(String.valueOf(id), messageDelivery);

                // A missing per-message map is created with this one delivery; otherwise the
                // delivery is added to the existing map under its lock.
                if (deliveriesByMessageId.get(messageDelivery.getMessageId()) == null) {
                    HashMap<String, MessageDelivery> deliveryCurrentMessage = new HashMap<>();
                    deliveryCurrentMessage.put(messageDelivery.getRecipientAddress(), messageDelivery);
                    deliveriesByMessageId.put(messageDelivery.getMessageId(), deliveryCurrentMessage);
                } else {
                    HashMap<String, MessageDelivery> deliveryCurrentMessage = deliveriesByMessageId.get(messageDelivery.getMessageId());
                    synchronized (deliveryCurrentMessage) {
                        deliveryCurrentMessage.put(messageDelivery.getRecipientAddress(), messageDelivery);
                    }
                    deliveriesByMessageId.put(messageDelivery.getMessageId(), deliveryCurrentMessage);
                }
            }
        }

    }

    public final void updateMessageDelivery(Context context, MessageDelivery delivery, ContentValues values) {
        // A delivery already at 4 only accepts a new delivery value of 3; any other status update
        // and its fail_reason are dropped before the write, so a later report cannot overwrite it.
        // Values without "delivery" lose only their fail_reason here; their dates are still written.
        if (delivery.getDelivery() == 4 && !Integer.valueOf(3).equals(values.getAsInteger("delivery"))) {
            Logger.d(Pair.create("MessageDeliveryDataProvider", "updateMessageDelivery"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "delivery status already success : remove any updates concerning delivery status!");

            values.remove("delivery");
            values.remove("fail_reason");
        }
        // The DAO receives the possibly trimmed values; its return count decides whether the
        // in-memory object changes.
        int updatedMessageDeliveryResult = localDeliveryDao.updateMessageDelivery(context, delivery, values);

        // Zero updated rows leaves both the object and the caches untouched.
        if (updatedMessageDeliveryResult > 0L) {
            // Each written column is copied onto the object through the matching setter, so memory
            // matches what was just stored.
            if (values.containsKey("delivery_id"))
                delivery.setId(values.getAsString("delivery_id"));
            if (values.containsKey("address"))
                delivery.setRecipientAddress(values.getAsString("address"));
            if (values.containsKey("delivery"))
                delivery.setDelivery(values.getAsInteger("delivery"));
            if (values.containsKey("fail_reason"))
                delivery.setFailReason(values.getAsString("fail_reason"));
            if (values.containsKey("filter_reason"))
                delivery.setFilterReason(values.getAsString("filter_reason"));
            if (values.containsKey("delivery_local_date"))
                delivery.setLocalDate(values.getAsString("delivery_local_date"));
            if (values.containsKey("delivery_server_date"))
                delivery.setServerDate(values.getAsString("delivery_server_date"));
            if (values.containsKey("ref_message_id"))
                delivery.setMessageId(values.getAsString("ref_message_id"));

            // The key is built from the updated fields, so a changed address or ref_message_id
            // yields a different key than before.
            String key = buildCacheKey(delivery);
            if (StringUtil.isBlank(key)) {
                Logger.w(Pair.create("MessageDeliveryDataProvider", "updateCaches"), "MESSAGE|MESSAGE_DB_OPERATION",
                        "updateCaches: key is empty. MessageDelivery should not be added to the cache");
            } else {
                deliveryIdByKey.put(key, delivery.getId());
                deliveryById.put(delivery.getId(), delivery);

                // An absent per-message map is not created here, so a later getDeliveryList still
                // loads the full list from the DAO.
                if (deliveriesByMessageId.containsKey(delivery.getMessageId())) {
                    HashMap<String, MessageDelivery> listDeliveryMapsAddresses = deliveriesByMessageId.get(delivery.getMessageId());
                    synchronized (listDeliveryMapsAddresses) {
                        listDeliveryMapsAddresses.put(delivery.getRecipientAddress(), delivery);
                    }
                    deliveriesByMessageId.put(delivery.getMessageId(), listDeliveryMapsAddresses);
                }
            }
        }

    }

    /**
     * Deletes all rows for the message in the DAO, then drops the cached deliveries from every
     * map.
     */
    public final void deleteDeliveriesByMessageId(Context context, String messageId) {

        if (StringUtil.isBlank(messageId)) {
            Logger.d(Pair.create("MessageDeliveryDataProvider", "deleteListDeliveryByMessageId"), "MESSAGE|MESSAGE_DB_OPERATION", "removeDeliveryByMessageId : messageId is empty");
            return;
        }
        localDeliveryDao.deleteAllMessageDeliveryByMessageId(context, messageId);

        if (deliveriesByMessageId.get(messageId) != null) {
            HashMap<String, MessageDelivery> map = deliveriesByMessageId.get(messageId);
            synchronized (map) {
                for (MessageDelivery delivery : map.values()) {
                    // Placeholders have no id and no id-map entries, so only their per-message
                    // slot needs removing.
                    if (StringUtil.isBlank(delivery.getId())) continue;
                    deliveryById.remove(delivery.getId());
                    // Removes one key entry whose value equals this id, since the key itself is
                    // not at hand.
                    deliveryIdByKey.values().remove(delivery.getId());
                }
            }
            deliveriesByMessageId.remove(messageId);
        }
        // The trailing "@" keeps message "4" from matching keys of message "42", such as
        // "42@+33612345678".
        String keyPrefix = messageId + "@";
        // Catches key entries cached by findMessageDelivery that never reached the per-message
        // map; ConcurrentHashMap iteration tolerates removal during the loop.
        for (Map.Entry<String, String> entry : deliveryIdByKey.entrySet()) {
            if (entry.getKey().startsWith(keyPrefix)) {
                deliveryById.remove(entry.getValue());
                deliveryIdByKey.remove(entry.getKey());
            }
        }
    }

    /**
     * For a new outgoing message, builds placeholders for its recipients and caches them per
     * message only; nothing is written to the DB. A null message is ignored.
     */
    public static void handleNewSentMessageAdded(Context context, BaseMessage message) {
        if (message == null) {
            return;
        }
        Logger.d(Pair.create("MessageDeliveryDataProvider", "handleNewSentMessageAdded"), "CUSTOM_VIEW", "outgoing message with box type : " +
                message.getBoxType() + " - messageId = " + message.getId());

        ArrayList<MessageDelivery> messageDeliveryReportByMessageSingleRecipients = createSingleRecipientDeliveries(context, message);

        if (messageDeliveryReportByMessageSingleRecipients == null) {
            Logger.d(Pair.create("MessageDeliveryDataProvider", "handleNewSentMessageAdded"), "CUSTOM_VIEW",
                    "messageDeliveryReportByMessageSingleRecipients is null ");
            return;
        }
        Logger.d(Pair.create("MessageDeliveryDataProvider", "handleNewSentMessageAdded"), "CUSTOM_VIEW",
                "delivery list for single recipients with size : " + messageDeliveryReportByMessageSingleRecipients.size());

        updateDeliveryListCache(message.getId(), messageDeliveryReportByMessageSingleRecipients);
    }

    /**
     * Returns the cached list when a per-message map exists; otherwise combines DAO rows with
     * placeholders for uncovered recipients and caches the result. Blank id returns null, as does
     * the case where both sources return null.
     */
    public final ArrayList<MessageDelivery> getDeliveryList(Context context, String messageId) {

        if (StringUtil.isBlank(messageId)) {
            Logger.d(Pair.create("MessageDeliveryDataProvider", "getDeliveryList"), "MESSAGE|MESSAGE_DB_OPERATION", "getDeliveryList : messageId is empty");
            return null;
        }

        if (deliveriesByMessageId.get(messageId) != null) {
            HashMap<String, MessageDelivery> map = deliveriesByMessageId.get(messageId);
            ArrayList<MessageDelivery> deliveryList;
            synchronized (map) {
                // Copying under the lock lets sorting and the caller work on the list without
                // touching the shared map.
                deliveryList = new ArrayList<>(map.values());
            }
            if (deliveryList.size() > 1) {
                // Sorting is skipped for lists of zero or one element.
                Collections.sort(deliveryList, new SwitchComparator(22));
            }
            return deliveryList;
        }

        ArrayList<MessageDelivery> messageDeliveries = localDeliveryDao.queryAllMessageDeliveryByMessageId(context, messageId);
        // Placeholders are built only for recipients that findMessageDelivery cannot find, so
        // stored rows are not duplicated.
        ArrayList<MessageDelivery> messageDeliveryReportByMessageSingleRecipients = retrieveSingleRecipientDeliveries(context, messageId);
        if (messageDeliveryReportByMessageSingleRecipients != null) {
            if (messageDeliveries != null) {
                messageDeliveries.addAll(messageDeliveryReportByMessageSingleRecipients);
            } else {
                messageDeliveries = new ArrayList<>(messageDeliveryReportByMessageSingleRecipients);
            }
        }
        // Caching here lets the next call return from the per-message map; a null list leaves the
        // cache unchanged.
        updateDeliveryListCache(messageId, messageDeliveries);
        if (messageDeliveries != null && messageDeliveries.size() > 1) {
            Collections.sort(messageDeliveries, new SwitchComparator(22));
        }
        return messageDeliveries;
    }

    /**
     * Returns one delivery for the message: any entry of the cached map, else the DAO's single
     * row, else the first placeholder. Blank id returns null.
     */
    public final MessageDelivery getSingleDelivery(Context context, String messageId) {

        if (StringUtil.isBlank(messageId)) {
            Logger.d(Pair.create("MessageDeliveryDataProvider", "getSingleDelivery"), "MESSAGE|MESSAGE_DB_OPERATION", " messageId is null can not find delivery");
            return null;
        }

        if (deliveriesByMessageId.get(messageId) != null) {
            HashMap<String, MessageDelivery> map = deliveriesByMessageId.get(messageId);
            if (!map.isEmpty()) {
                // HashMap iteration order decides which cached delivery is returned when several
                // exist.
                return map.get(map.keySet().iterator().next());
            }
        }

        MessageDelivery messageDelivery = localDeliveryDao.querySingleMessageDeliveryByMessageId(context, messageId);
        // A DAO row makes placeholders unnecessary; without one, the placeholder list may be null
        // or empty.
        ArrayList<MessageDelivery> messageDeliveries = messageDelivery != null ? new ArrayList<MessageDelivery>() : retrieveSingleRecipientDeliveries(context, messageId);
        if (messageDelivery != null) {
            messageDeliveries.add(messageDelivery);
        }

        if (messageDeliveries != null) {
            updateDeliveryListCache(messageId, messageDeliveries);
        }

        // An empty or null list gives null rather than an index error.
        return messageDeliveries != null && messageDeliveries.size() > 0 ? messageDeliveries.get(0) : null;
    }

    // -------------------------------- DELIVERY Single Recipient

    public static ArrayList<MessageDelivery> retrieveSingleRecipientDeliveries(Context context, String messageId) {

        if (StringUtil.isBlank(messageId)) {
            Logger.w(Pair.create("MessageDeliveryDataProvider", "retrieveDeliveryReportByMessageSingleRecipients"), "CUSTOM_VIEW", "messageId is null");
            return null;
        }

        // The message is needed for its box type and recipients; a blank id or unknown message
        // gives null.
        BaseMessage baseMessage = MessageDataProvider.getInstance().getMessageById(messageId);
        if (baseMessage == null) {
            Logger.w(Pair.create("MessageDeliveryDataProvider", "retrieveDeliveryReportByMessageSingleRecipients"), "CUSTOM_VIEW", "base message is null");
            return null;
        }

        // single recipient deliveries are only built for these box types
        if (2 == baseMessage.getBoxType() || 7 == baseMessage.getBoxType() || 8 == baseMessage.getBoxType() ||
                9 == baseMessage.getBoxType() || 10 == baseMessage.getBoxType() || 11 == baseMessage.getBoxType() ||
                4 == baseMessage.getBoxType()) {
            // Only box types 2 and 4 set a delivery value in the built placeholders; the other
            // listed types keep the default.
            return createSingleRecipientDeliveries(context, baseMessage);
        }
        return null;
    }
}
