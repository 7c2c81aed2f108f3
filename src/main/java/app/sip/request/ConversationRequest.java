/*
 * One request class serves three conversation service messages, chosen by the constructor through
 * mode: close (0), create (1), and mode 2, whose header names RemoveRecipientsFromConversation.
 * fillHeaderParam, fillBodyParam, getRequestCode and getProtocolVersion each switch on mode, and
 * the meaning of message, msisdns and recipients depends on it. In every mode the header step
 * builds a recipient value from group ids and a comma-separated list of phone numbers with FQDN,
 * and in some cases drops the current phone. Thread data is read through ThreadDataProvider during
 * both header and body building, so the thread must already be stored when the request is filled.
 */
package app.sip.request;

import app.media.RecipientUtil;
import app.media.CommonUtil;
import app.media.StringUtil;
import app.messaging3.ExtraParser;
import app.voip3.BeaconIdFormatter;
import app.sip.FallbackServerManager;
import account.AccountManager;
import core.SdkEnvironment;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConversationRequest extends BaseRequest {

    /**
     * These three values are the only ones mode is set to, one per constructor.
     */
    private final int TYPE_CLOSE_CONVERSATION = 0;

    private final int TYPE_CREATE_CONVERSATION = 1;

    private final int TYPE_ADD_COVERSATION_ADMIN = 2;

    /**
     * Fixed at construction and used as the key of every switch below.
     */
    public final int mode;

    /**
     * Holds a ServiceMessage in modes 0 and 1 and a thread id String in mode 2; each branch casts
     * it to match.
     */
    public Object message;

    /**
     * In mode 1 it is read as PhoneItem objects. In the mode 2 body it is read as number strings.
     * The mode 2 constructor sets it to null.
     */
    public ArrayList msisdns;

    /**
     * Read as ContactItem groups in modes 0 and 1, and as group id strings by buildGroupPair in
     * mode 2.
     */
    public ArrayList recipients;

    /**
     * Selects close mode; this constructor sets no other field.
     */
    public ConversationRequest(Context context) {
        super(context);
        mode = TYPE_CLOSE_CONVERSATION;
    }

    /**
     * Stores the message and both lists through CommonUtil.copyList for create mode.
     */
    public ConversationRequest(Context context, ServiceMessage serviceMessage, List msisdns, List recipients) {
        super(context);

        mode = TYPE_CREATE_CONVERSATION;
        this.message = serviceMessage;
        this.msisdns = CommonUtil.copyList(msisdns);
        this.recipients = CommonUtil.copyList(recipients);
    }

    public ConversationRequest(Context context, String messageRequest, ArrayList<String> groups) {
        super(context);

        mode = TYPE_ADD_COVERSATION_ADMIN;

        // If either argument is null, only mode is set and an error is logged, so message and
        // recipients keep their defaults.
        if (messageRequest != null && groups != null) {
            message = messageRequest;
            msisdns = null;
            recipients = CommonUtil.copyList(groups);
        } else {
            Logger.e(Pair.create("RemoveRecipientConvRequest", "AddConvAdminRequest"), "SIP|SIP_REQUEST", "messageRequest or members or groups is null");
        }
    }

    /**
     * Each branch writes the message type headers and a recipient value; modes 0 and 2 use the key
     * "SwTo", while mode 1 uses "SWTo".
     */
    @Override
    public final void fillHeaderParam(Map headerParams) {
        String sipToValue = "";
        String recipientIds = "";
        String messageType = "";
        List<PhoneItem> sipToMsisdns;
        switch (mode) {
            case TYPE_CLOSE_CONVERSATION:
                headerParams.put("messagetype", "SERVICE");
                headerParams.put("servicemessagetype", "CloseConversation");
                List<ContactItem> groupItems = recipients;
                // Close mode joins the group ids with RecipientUtil.joinGroupIds, while the other
                // modes use CommonUtil.getGroupBusinessIds.
                recipientIds = RecipientUtil.joinGroupIds(groupItems);

                ServiceMessage serviceMessage = (ServiceMessage) message;
                String threadId = serviceMessage.getThreadId();

                ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(threadId);

                List<PhoneItem> msisdnsValue = msisdns;
                // The current phone's number is removed only when the thread exists and there is a
                // number list, so the sender is not among the numbers sent in SwTo.
                if (threadItem != null && msisdnsValue != null) {
                    PhoneItem currentPhoneItem = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(SdkEnvironment.sdkState.context);
                    if (currentPhoneItem != null) {
                        String mdn = currentPhoneItem.getInternationalNumber();
                        msisdnsValue = RecipientUtil.removePhoneItemsByNumber(mdn, msisdnsValue);
                    }
                }

                // When the number string is not blank and group ids exist, the result is ids and
                // numbers joined with a comma; with numbers but no groups, it is the numbers
                // alone. For example, group ids "12" with no numbers give SwTo "12".
                String sipToMsisdn = RecipientUtil.getPhoneNumbersWithFqdnSeparated(msisdnsValue);
                if (!StringUtil.isBlank(sipToMsisdn)) {
                    if (groupItems != null && !groupItems.isEmpty() && !StringUtil.isBlank(recipientIds)) {
                        sipToValue = BeaconIdFormatter.concat(recipientIds, ",", sipToMsisdn);
                    } else {
                        sipToValue = sipToMsisdn;
                    }
                } else {
                    sipToValue = recipientIds;
                }
                headerParams.put("SwTo", sipToValue);
                break;
            case TYPE_CREATE_CONVERSATION:
                groupItems = recipients;
                recipientIds = CommonUtil.getGroupBusinessIds(groupItems);
                serviceMessage = (ServiceMessage) message;
                threadId = serviceMessage.getThreadId();
                String uid = serviceMessage.getUuid();
                ThreadItem thread = ThreadDataProvider.getInstance().getThreadById(threadId);

                sipToMsisdns = msisdns;

                // Unlike close mode, the current phone is removed only for a thread type other
                // than 0. Its number is read without a null check on the phone.
                if (thread != null && thread.getThreadType() != 0 && sipToMsisdns != null) {
                    PhoneItem currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(SdkEnvironment.sdkState.context);
                    sipToMsisdns = RecipientUtil.removePhoneItemsByNumber(currentPhone.getInternationalNumber(), sipToMsisdns);
                }
                sipToMsisdn = RecipientUtil.getPhoneNumbersWithFqdnSeparated(sipToMsisdns);
                if (!StringUtil.isBlank(sipToMsisdn)) {
                    if (groupItems != null && groupItems.size() > 0 && !StringUtil.isBlank(recipientIds)) {
                        sipToValue = BeaconIdFormatter.concat(recipientIds, ",", sipToMsisdn);
                    } else {
                        sipToValue = sipToMsisdn;
                    }
                } else {
                    sipToValue = recipientIds;
                }

                // Create mode is sent as a DISPLAY text message, with the message's uuid as
                // MessageClientId and GroupMessage set to "true".
                messageType = "DISPLAY";
                headerParams.put("MessageType", messageType);
                headerParams.put("SWTo", sipToValue);
                headerParams.put("MessageClientId", uid);
                headerParams.put("MediaType", "text");
                headerParams.put("GroupMessage", "true");
                break;
            case TYPE_ADD_COVERSATION_ADMIN:
                headerParams.put("messagetype", "SERVICE");
                headerParams.put("servicemessagetype", "RemoveRecipientsFromConversation");
                // In this mode message carries the thread id, not a ServiceMessage.
                final String threadIdRem = (String) message;
                threadItem = ThreadDataProvider.getInstance().getThreadById(threadIdRem);
                if (threadItem != null) {
                    String recipientsIds = threadItem.getRecipientIds();
                    // The thread stores its recipient numbers separated by spaces; splitting them
                    // gives the list to resolve into PhoneItems.
                    ArrayList<String> recipientsPhoneNumbers = StringUtil.splitToList(recipientsIds, " ");

                    PhoneDataProvider phoneDataProvider = PhoneDataProvider.getInstance();
                    Context context = (Context) this.context;

                    List<PhoneItem> existingRecipientPhones = phoneDataProvider.getOrCreatePhonesByNumbers(context, recipientsPhoneNumbers);
                    String groupIds = threadItem.getGroupContactIds();
                    // Group contacts come from the thread's stored group ids, not from the
                    // recipients field.
                    List<ContactItem> recipientContacts = CommonUtil.getContactItems(context, groupIds);
                    List<PhoneItem> phoneItemsToSend = PhoneDataProvider.getInstance().getOrCreatePhonesByNumbers(context, msisdns);
                    // The HashSet merges the thread's phones with the phones from msisdns, so an
                    // entry present in both appears once, as decided by PhoneItem equality; the
                    // list built from it has no set order. It stays null only when both lookups
                    // return null.
                    Set<PhoneItem> updatedRecipients = null;
                    if (existingRecipientPhones != null) {
                        updatedRecipients = new HashSet<>(existingRecipientPhones);
                    }
                    if (phoneItemsToSend != null) {
                        if (updatedRecipients == null) {
                            updatedRecipients = new HashSet<>();
                        }
                        updatedRecipients.addAll(phoneItemsToSend);
                    }

                    List<PhoneItem> updatedRecipientsList = null;
                    if (updatedRecipients != null) {
                        updatedRecipientsList = new ArrayList<>(updatedRecipients);
                    }
                    List<PhoneItem> sipToMsisdnsRem = updatedRecipientsList;
                    // For thread type 0 the current phone stays in the list.
                    if (threadItem.getThreadType() != 0 && sipToMsisdnsRem != null) {
                        PhoneItem currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(SdkEnvironment.sdkState.context);
                        sipToMsisdnsRem = RecipientUtil.removePhoneItemsByNumber(currentPhone.getInternationalNumber(), sipToMsisdnsRem);
                    }

                    recipientIds = CommonUtil.getGroupBusinessIds(recipientContacts);
                    sipToMsisdn = RecipientUtil.getPhoneNumbersWithFqdnSeparated(sipToMsisdnsRem);
                    // Same choice as in the other modes: ids and numbers joined, numbers alone, or
                    // group ids when the number string is blank.
                    if (!StringUtil.isBlank(sipToMsisdn)) {
                        if (recipientContacts != null && recipientContacts.size() > 0 && !StringUtil.isBlank(recipientIds)) {
                            sipToValue = BeaconIdFormatter.concat(recipientIds, ",", sipToMsisdn);
                        } else {
                            sipToValue = sipToMsisdn;
                        }
                    } else {
                        sipToValue = recipientIds;
                    }
                    headerParams.put("SwTo", sipToValue);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @return a pair of the group IDs and their group names, both null when there are no groups
     */
    public Pair buildGroupPair() {
        // The pair is always non-null; both parts are null when recipients is null or empty.
        // Duplicate ids are merged through the HashSet, so ["5","5","7"] gives Groups [5,7] in set
        // order and GroupNames with keys "5" and "7". Each id must parse as an int.
        List<String> groupIdsHash = recipients;
        JSONArray groups = null;
        JSONObject groupNames = null;
        if (groupIdsHash != null && groupIdsHash.size() > 0) {
            groups = new JSONArray();
            groupNames = new JSONObject();
            Set<String> groupIdsHashSet = new HashSet<>(groupIdsHash);
            for (String gid : groupIdsHashSet) {
                ContactItem item = ContactDataProvider.getInstance().getGroupContactByGroupId((Context) context, gid);
                try {
                    groups.put(Integer.parseInt(gid));
                    groupNames.put(gid, item.getGroupName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return Pair.create(groups, groupNames);
    }

    @Override
    public final void fillBodyParam(JSONObject jo) {
        // Body fields per mode; each JSON failure is logged or printed, and the fields already
        // added stay in jo.
        switch (mode) {
            case TYPE_CLOSE_CONVERSATION:
                try {
                    ServiceMessage threadItem = (ServiceMessage) message;
                    // The "ThreadId" key is filled from the message's group id.
                    jo.put("ThreadId", threadItem.getGroupId());
                    PhoneItem currentPhoneItem = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(SdkEnvironment.sdkState.context);
                    String adminMsisdn = null;
                    // AdminMsisdn is added only when the current phone exists and its
                    // international number is not blank.
                    if (currentPhoneItem != null) {
                        adminMsisdn = currentPhoneItem.getInternationalNumber();
                    }
                    if (!StringUtil.isBlank(adminMsisdn)) {
                        try {
                            jo.put("AdminMsisdn", adminMsisdn);
                        } catch (JSONException e) {
                            Logger.e(Pair.create("CloseConversationRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error");
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(Pair.create("CloseConversationRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error");
                }
                break;
            case TYPE_CREATE_CONVERSATION:
                ServiceMessage serviceMessage = (ServiceMessage) message;
                try {
                    // IsHidden is always written in create mode, even when the rest of the body is
                    // skipped.
                    jo.put("IsHidden", true);
                    String serviceMessageGroupId = serviceMessage.getGroupId();
                    Pair<String, String> groupNamesPair = ExtraParser.INSTANCE.parseServiceMessageExtra(serviceMessage.getExtra());
                    String previousGroupName = "";
                    String newGroupName = "";
                    // With no parsed extra, both names stay as empty strings.
                    if (groupNamesPair != null) {
                        previousGroupName = groupNamesPair.first;
                        newGroupName = groupNamesPair.second;
                    }
                    // Without a group id, no group fields are written at all.
                    if (!StringUtil.isBlank(serviceMessageGroupId)) {
                        jo.put("GroupId", serviceMessageGroupId);
                        jo.put("GroupName", newGroupName);
                        jo.put("PreviousGroupName", previousGroupName);
                        String usersListValue = buildGroupUsersList();
                        jo.put("GroupUsersList", usersListValue);

                        ThreadItem thread = ThreadDataProvider.getInstance().getThreadById(serviceMessage.getThreadId());

                        if (thread != null) {
                            String adminInitiator = thread.getAdminInitiator();
                            if (!StringUtil.isBlank(adminInitiator)) {
                                jo.put("AdminInitiator", adminInitiator);
                            }
                        }

                        // Maps each group id to its name. A repeated id keeps the last name
                        // written, and the key is left out when there are no recipients.
                        JSONObject groupNamesJO = new JSONObject();
                        List<ContactItem> recipients = this.recipients;
                        if (recipients != null) {
                            try {
                                for (ContactItem groupContactItem : recipients) {
                                    groupNamesJO.put(String.valueOf(groupContactItem.getGroupId()), groupContactItem.getGroupName());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (groupNamesJO.length() != 0) {
                            jo.put("GroupNames", groupNamesJO);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_ADD_COVERSATION_ADMIN:

                final String threadIdAdd = (String) message;

                ThreadItem item = ThreadDataProvider.getInstance().getThreadById(threadIdAdd);
                if (item != null) {
                    try {
                        jo.put("GroupId", item.getGroupId());
                        // Each call to buildGroupPair repeats the contact lookups. With org.json,
                        // putting a null value removes the key, so Groups and GroupNames are left
                        // out when there are no groups.
                        if (buildGroupPair() != null) {
                            jo.put("Groups", buildGroupPair().first);
                            jo.put("GroupNames", buildGroupPair().second);
                        }

                        JSONArray jsonArray = null;
                        // The numbers are de-duplicated through a HashSet, in set order; with no
                        // numbers a null array is put, which leaves "Msisdns" out of the body.
                        if (msisdns != null && msisdns.size() > 0) {
                            jsonArray = new JSONArray();
                            Set<String> setArray = new HashSet<String>(msisdns);
                            for (String e : setArray) {
                                jsonArray.put(e);
                            }
                        }
                        jo.put("Msisdns", jsonArray);
                        String members = item.getAdminInitiator();
                        // AdminInitiator comes from the stored thread and is sent only when not
                        // blank.
                        if (!StringUtil.isBlank(members)) {
                            jo.put("AdminInitiator", members);
                        }
                    } catch (JSONException e) {
                        Logger.e(Pair.create("RemoveRecipientConvRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error!");
                    }
                }
                break;
        }
    }

    @Override
    public final int getRequestCode() {
        // Request codes are 39 for close and 14 for create; mode 2 and any other value give 37.
        switch (mode) {
            case TYPE_CLOSE_CONVERSATION:
                return 39;

            case TYPE_CREATE_CONVERSATION:
                return 14;

            case TYPE_ADD_COVERSATION_ADMIN:
            default:
                return 37;

        }
    }

    @Override
    public final String getChannel() {
        // Every mode uses the same channel.
        switch (mode) {
            case TYPE_CLOSE_CONVERSATION:
                return "MESSAGE";
            case TYPE_CREATE_CONVERSATION:
                return "MESSAGE";
            case TYPE_ADD_COVERSATION_ADMIN:
                return "MESSAGE";
            default:
                return "MESSAGE";
        }
    }

    @Override
    public final int getProtocolVersion() {
        // Every mode uses protocol version 2.
        switch (mode) {
            case TYPE_CLOSE_CONVERSATION:
                return 2;
            case TYPE_CREATE_CONVERSATION:
                return 2;
            case TYPE_ADD_COVERSATION_ADMIN:
            default:
                return 2;
        }
    }

    /**
     * Builds the GroupUsersList value: group ids plus the numbers with FQDN, with the current user
     * added as userName@fqdn when their phone is not already in msisdns. With no groups, the user
     * is added only when the thread exists and the number string is not blank. With groups, the
     * user is added only when CommonUtil.isAnyContactInGroup is false. For example, no numbers,
     * group ids "12", user "u" and fqdn "f" give "12" joined with "u@f".
     */
    public String buildGroupUsersList() {
        String users = "";
        // Get the recipients & this peer account information
        String userName = AccountManager.INSTANCE.getUserName((Context) context);
        PhoneItem userPhone = PhoneDataProvider.getInstance().
                getOrCreatePhone((Context) context, userName, null, false, false);
        List<PhoneItem> msisdnsList = msisdns;
        String msisdnSipString = RecipientUtil.getPhoneNumbersWithFqdnSeparated(msisdnsList);
        // True when the current user's phone is already in the list, which skips adding them
        // again.
        boolean blockPhones = RecipientUtil.containsPhoneItem(msisdnsList, userPhone);
        List<ContactItem> groupListValue = recipients;
        // Append the current user when not already among the recipients
        if (!blockPhones) {
            String fqdn = FallbackServerManager.getInstance().getActiveFqdn();
            if (groupListValue == null || groupListValue.size() <= 0) {
                String threadIdData = ((ServiceMessage) message).getThreadId();
                ThreadItem thread = ThreadDataProvider.getInstance().
                        getThreadById(threadIdData);
                if (thread != null) {
                    if (msisdnsList != null && msisdnsList.size() > 0 && !StringUtil.isBlank(msisdnSipString)) {
                        msisdnSipString = msisdnSipString + "," +
                                userName + "@" + fqdn;
                    }
                }
            } else if (!CommonUtil.isAnyContactInGroup(groupListValue)) {
                if (!StringUtil.isBlank(msisdnSipString)) {
                    // The comma is added only when numbers are already present, so a blank string
                    // becomes just userName@fqdn.
                    msisdnSipString += ",";
                }
                msisdnSipString += userName + "@" + fqdn;
            }
        }

        String groupIds = CommonUtil.getGroupBusinessIds(groupListValue);
        // The final combination follows the same rule as the header recipient value.
        if (StringUtil.isBlank(msisdnSipString)) {
            users = groupIds;
        } else {
            if (groupListValue != null && groupListValue.size() > 0
                    && !StringUtil.isBlank(groupIds)) {
                users = BeaconIdFormatter.concat(groupIds, ",", msisdnSipString);
            } else {
                users = msisdnSipString;
            }
        }
        return users;
    }
}
