/*
 * Runs one of two background HTTP jobs chosen by the constructor and delivers the outcome on the
 * main thread. Mode 0 takes a type and an identifier, fetches business details for a group or
 * subscriber, stores them through ContactDataProvider and hands the resulting ContactItem to a
 * ContactDetailCallback; mode 1 sends a guest invitation and reports success or an error message
 * to a GuestInviteHandler. doInBackground returns the value that AsyncTask then passes to
 * onPostExecute, and both switch on the same mode, so the params array and callback must match the
 * constructor used. toContactItem turns a fetched group into a ContactItem and registers its
 * members and child groups as hidden search contacts.
 */
package app.contact.tasks;

import app.json.GsonBuilderHelper;
import app.json.JsonSerializer;

import files.FileItem;

import app.contact4.ContactManager;
import app.contact4.GuestInviteHandler;
import app.core.adapter.DelegateHolder;
import app.download.HttpResult;
import app.download2.DownloadTaskHolder;
import app.invite.InviteGuestParameters;
import app.media.CommonUtil;
import app.media.StringUtil;


import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonSyntaxException;
import com.dormeren.smartms.lib.core.api.contact.STWInviteGuestCallback;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.GroupDetailItem;
import com.dormeren.smartms.lib.core.data.sync.item.GroupItem;
import com.dormeren.smartms.lib.core.data.sync.item.SubscriberDetailsItem;
import com.dormeren.smartms.lib.core.data.sync.item.SubscriberItem;
import com.dormeren.smartms.lib.core.service.GeolocationSettings;
import com.dormeren.smartms.lib.core.service.SearchContactManager;
import com.dormeren.smartms.lib.logger.Logger;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ContactHttpTask extends AsyncTask {
    /**
     * Holds a ContactDetailCallback in mode 0 and a GuestInviteHandler in mode 1; onPostExecute
     * casts it according to mode and skips the call when it is null.
     */
    public final Object callback;
    /**
     * Set to 0 or 1 by the constructors and read by both doInBackground and onPostExecute to
     * choose the branch.
     */
    public final int mode;
    /**
     * Holds the context weakly; once it is cleared, mode 0 skips the request and reports nothing,
     * while mode 1 sends no request and reports an error.
     */
    public final WeakReference weakReference;

    public ContactHttpTask(Context context, ContactDetailCallback callback) {
        this.mode = 0;
        this.weakReference = new WeakReference<>(context);
        this.callback = callback;
    }

    public ContactHttpTask(Context context, GuestInviteHandler guestInviteHandler) {
        this.mode = 1;
        this.weakReference = new WeakReference<>(context);
        this.callback = guestInviteHandler;
    }

    /**
     * Builds a group ContactItem from a fetched GroupItem. As side effects, it adds hidden search
     * contacts for members not yet tied to a system contact and for every non-null child group,
     * recursing so that nested groups are handled the same way.
     */
    public ContactItem toContactItem(GroupItem groupItem) {
        ContactItem contactItem = new ContactItem();
        contactItem._setGroup(true);
        contactItem._setGroupId(groupItem.getGroupId());
        contactItem._setGroupName(groupItem.getName());
        contactItem._setMultiChannelLevel(groupItem.getPriority());
        contactItem._setOnlyAvailableRecipientEnabled(groupItem.getAvailableOnlyReception());
        contactItem._setRadioChannelName(groupItem.getRadioChannelName());
        contactItem._setRadioChannelIdentifier(groupItem.getRadioChannelIdentifier());
        contactItem._setLastLocalUpdate(String.valueOf(System.currentTimeMillis()));
        if (groupItem.getMember() != null) {
            contactItem.setMember(groupItem.getMember());
        }
        List<SubscriberItem> members = groupItem.getMembers();
        ArrayList msisdns = new ArrayList();
        if (members != null) {
            for (SubscriberItem subscriberItem : members) {
                if (subscriberItem != null) {
                    // The number is collected before the system-contact check, so the group's
                    // phone numbers cover every non-null member, including those skipped below.
                    msisdns.add(subscriberItem.getMsisdn());
                    PhoneItem phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(subscriberItem.getMsisdn());
                    // Members already known as a system contact get no hidden contact.
                    if (phoneItem != null && !StringUtil.isEmpty(phoneItem.getSystemContactId())
                            && ContactDataProvider.getInstance().getContactBySystemContactId((Context) this.weakReference.get(), phoneItem.getSystemContactId()) != null) {
                        continue;
                    }
                    ContactItem contactItem2 = new ContactItem();
                    contactItem2._setGroup(false);
                    contactItem2._setFirstName(subscriberItem.getFirstName());
                    // String concatenation writes a null first or last name as the text null.
                    String fullName = subscriberItem.getFirstName() + " " + subscriberItem.getLastName();
                    contactItem2._setNormalizedName(StringUtil.removeAccents(fullName));
                    contactItem2._setContactName(fullName);
                    long pictureTimestamp = subscriberItem.getPictureTimestamp();
                    // Positive timestamps are stored negated, e.g. 1700 becomes -1700; zero and
                    // negative values pass through unchanged.
                    if (pictureTimestamp > 0) {
                        pictureTimestamp = -pictureTimestamp;
                    }
                    contactItem2._setPictureTimeStamp(pictureTimestamp);
                    contactItem2._setUserAvailability(subscriberItem.getUserAvailability());
                    contactItem2._setStatus(subscriberItem.getUserCustomStatus());
                    contactItem2._setAlias(subscriberItem.getAlias());
                    contactItem2._setEmail(subscriberItem.getEmail());
                    contactItem2._setPosition(subscriberItem.getPosition());
                    contactItem2._setWTSupervisoryLevel(subscriberItem.getPriority());
                    contactItem2._setPushedFromServer(true);
                    contactItem2._setUserReachability(subscriberItem.getUserReachability() ? 1 : 0);
                    List<Long> groups = subscriberItem.getGroups();
                    if (groups != null && !groups.isEmpty()) {
                        // Group ids are joined with spaces, e.g. [5, 9] gives "5 9"; a null or
                        // empty list leaves contact ids unset.
                        contactItem2._setContactIds(TextUtils.join(" ", groups));
                    }
                    contactItem2._setUserConnected(subscriberItem.getUserConnectedStatus());
                    contactItem2._setHidden(true);
                    // Calling getClass on the singleton only ensures that getInstance has run and
                    // returned non-null; addHiddenSearchContact itself is static.
                    SearchContactManager.getInstance().getClass();
                    SearchContactManager.addHiddenSearchContact((Context) this.weakReference.get(), contactItem2);
                }
            }
            ContactDataProvider.getInstance().getClass();
            // The pair's first part becomes the group's phone numbers and the second part its
            // contact ids; with a null member list neither is set.
            Pair phoneNumbersAndIds = ContactDataProvider.joinPhoneNumbersAndSystemIds(msisdns);
            String first = (String) phoneNumbersAndIds.first;
            String second = (String) phoneNumbersAndIds.second;
            contactItem._setGroupPhoneNumbers(first);
            contactItem._setContactIds(second);
        }
        List<GroupItem> childGroups = groupItem.getChildGroups();
        if (childGroups != null) {
            for (GroupItem groupItem2 : groupItem.getChildGroups()) {
                if (groupItem2 != null) {
                    // The child is built by this same method, so its own members and children are
                    // registered before the child itself is added as hidden.
                    ContactItem contactItem3 = toContactItem(groupItem2);
                    contactItem3._setHidden(true);
                    SearchContactManager.getInstance().getClass();
                    SearchContactManager.addHiddenSearchContact((Context) this.weakReference.get(), contactItem3);
                }
            }
            ContactDataProvider.getInstance().getClass();
            // A null result leaves the group ids unset.
            String groupIds = ContactDataProvider.joinGroupIds(childGroups);
            if (groupIds != null) {
                contactItem._setGroupIds(groupIds);
            }
        }
        return contactItem;
    }

    /**
     * Mode 0 expects a String array holding the type and then the identifier, and returns the
     * ContactItem or null; mode 1 expects an InviteGuestParameters array and returns the raw
     * HttpResult or null.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        HttpResult inviteResult;
        switch (this.mode) {
            case 0:
                String[] requestParams = (String[]) params;
                Reference reference = this.weakReference;
                ContactItem contactItem = null;
                if (reference.get() != null) {
                    String type = requestParams[0];
                    String identifier = requestParams[1];
                    Logger.d(Pair.create("GetContactBusinessDetailHttpTask", "doInBackground"), "CONTACT", Intrinsics.stringPlus("params : type = ", type));
                    HttpResult detailResult = new GeolocationSettings(9, type, identifier).fetchContactBusinessDetail();
                    // Only a non-null result of type 17 counts as success, the same check
                    // onPostExecute applies in mode 1; any other result leaves the item null.
                    if (detailResult != null && detailResult.type == 17) {
                        Logger.d(Pair.create("GetContactBusinessDetailHttpTask", "doInBackground"), "CONTACT", "Success to get contact detail");
                        String resultToParse = detailResult.data.toString();
                        Logger.d(Pair.create("GetContactBusinessDetailHttpTask", "doInBackground"), "CONTACT", Intrinsics.stringPlus("resultToParse = ", resultToParse));
                        Logger.d(Pair.create("GetContactBusinessDetailHttpTask", "doInBackground"), "CONTACT", Intrinsics.stringPlus("type = ", type));
                        // The comparison is exact and case-sensitive; any other type, null
                        // included, takes the subscriber path.
                        if ("group".equals(type)) {
                            GsonBuilderHelper gsonBuilderHelper = new GsonBuilderHelper();
                            GroupDetailItem groupDetailItem = null;
                            try {
                                groupDetailItem = (GroupDetailItem) gsonBuilderHelper.create().fromJson(GroupDetailItem.class, resultToParse);
                            } catch (JsonSyntaxException e) {
                                // Only JSON syntax errors are caught here; the item then stays
                                // null and the method returns null.
                                Logger.e(Pair.create("GetContactBusinessDetailHttpTask", "doInBackground"), e, "MY_BUSINESS_PROCESS", "Error when create GroupDetailItem!");
                            }
                            if (groupDetailItem == null) {
                                return contactItem;
                            }
                            GroupItem groupDetails = groupDetailItem.getGroupDetails();
                            // The group is first written to the local store and then read back by
                            // identifier; only if that read finds nothing is a ContactItem built
                            // from the response, which also registers hidden search contacts.
                            ContactDataProvider.getInstance().updateGroupFromHttp((Context) reference.get(), groupDetails, String.valueOf(System.currentTimeMillis()));
                            ContactItem groupContactByGroupId = ContactDataProvider.getInstance().getGroupContactByGroupId((Context) reference.get(), identifier);
                            if (groupContactByGroupId == null) {
                                groupContactByGroupId = toContactItem(groupDetails);
                            }
                            contactItem = groupContactByGroupId;
                        } else {
                            GsonBuilderHelper gsonBuilderHelper2 = new GsonBuilderHelper();
                            SubscriberDetailsItem subscriberDetailsItem = null;
                            try {
                                subscriberDetailsItem = (SubscriberDetailsItem) gsonBuilderHelper2.create().fromJson(SubscriberDetailsItem.class, resultToParse);
                            } catch (JsonSyntaxException e) {
                                Logger.e(Pair.create("GetContactBusinessDetailHttpTask", "doInBackground"), e, "MY_BUSINESS_PROCESS", "Error when create SubscriberDetailsItem!");
                            }
                            if (subscriberDetailsItem == null) {
                                return contactItem;
                            }
                            SubscriberItem subscriberDetails = subscriberDetailsItem.getSubscriberDetails();
                            ContactDataProvider.getInstance().addOrUpdateSubscriber((Context) reference.get(), subscriberDetails, String.valueOf(System.currentTimeMillis()));
                            // The identifier is used as a phone number to find the system contact;
                            // with no matching phone the result stays null.
                            PhoneItem phoneByNumber = PhoneDataProvider.getInstance().getPhoneByNumber(identifier);
                            if (phoneByNumber != null) {
                                contactItem = ContactDataProvider.getInstance().getContactBySystemContactId((Context) reference.get(), phoneByNumber.getSystemContactId());
                            }
                        }
                        if (contactItem == null) {
                            Logger.w(Pair.create("GetContactBusinessDetailHttpTask", "doInBackground"), "CONTACT", "the new contactItem is Null");
                        }
                    }
                }
                return contactItem;
            case 1:
                // Without a context no request is sent, and the null result becomes an error
                // report in onPostExecute.
                if (this.weakReference.get() == null) {
                    Logger.w(Pair.create("InviteGuestHttpTask", "doInBackground"), "EXTERNAL_USER", "mContextWeakReference is null");
                    inviteResult = null;
                } else {
                    // Only the first parameter object is used.
                    InviteGuestParameters inviteGuestParameters = ((InviteGuestParameters[]) params)[0];
                    Logger.d(Pair.create("InviteGuestHttpTask", "doInBackground"), "EXTERNAL_USER", "parameters = " + inviteGuestParameters);
                    inviteResult = new DelegateHolder(inviteGuestParameters, 23).executeRequest();
                }
                return inviteResult;
            default:
                ((FileItem[]) params)[0].getClass();
                if (this.weakReference.get() != null) {
                    ((DownloadTaskHolder) this.weakReference.get()).getClass();
                    throw null;
                }
                return null;
        }
    }

    /**
     * Runs on the main thread with the value that doInBackground returned.
     */
    @Override
    public final void onPostExecute(Object obj) {
        switch (this.mode) {
            case 0:
                ContactItem contactItem = (ContactItem) obj;
                Logger.i(Pair.create("GetContactBusinessDetailHttpTask", "onPostExecute"), "AUTHENTICATION", "finish Getting contact detail from Http task");
                // If the context is gone, the callback is not called at all, not even onError.
                if (this.weakReference.get() != null) {
                    ContactDetailCallback contactDetailCallback = (ContactDetailCallback) this.callback;
                    if (contactItem == null) {
                        Logger.w(Pair.create("GetContactBusinessDetailHttpTask", "onPostExecute"), "AUTHENTICATION", "Error to get contact detail");
                        if (contactDetailCallback != null) {
                            contactDetailCallback.onError();
                            break;
                        }
                    } else {
                        // The update time is stamped again at delivery, overwriting the value set
                        // during the fetch.
                        contactItem._setLastLocalUpdate(String.valueOf(System.currentTimeMillis()));
                        if (contactDetailCallback != null) {
                            contactDetailCallback.onContactLoaded(contactItem);
                            break;
                        }
                    }
                }
                break;
            case 1:
                HttpResult httpResult = (HttpResult) obj;
                super.onPostExecute(httpResult);
                Logger.i(Pair.create("InviteGuestHttpTask", "onPostExecute"), "EXTERNAL_USER", "finish invite guest from Http task");
                Object owner = this.weakReference.get();
                GuestInviteHandler guestInviteHandler = (GuestInviteHandler) this.callback;
                // Every failure reaches handleInviteError with the literal string "null", unless
                // the response body holds an error entry.
                if (owner == null) {
                    if (guestInviteHandler != null) {
                        guestInviteHandler.handleInviteError("null");
                    }
                } else if (httpResult == null) {
                    Logger.w(Pair.create("InviteGuestHttpTask", "onPostExecute"), "EXTERNAL_USER", "result is null");
                    if (guestInviteHandler != null) {
                        guestInviteHandler.handleInviteError("null");
                    }
                } else if (httpResult.type == 17) {
                    // Success work runs only when a handler is present; a success with a null
                    // handler does nothing beyond the log above.
                    if (guestInviteHandler != null) {
                        Logger.i(Pair.create("STWContactManager", "onSuccess"), "EXTERNAL_USER", "Guest invitation succeeded");
                        // Records the guest as an invisible user from the handler's inviter,
                        // phone, email and name, with null as the fifth argument and true as the
                        // last; the returned phone may be null.
                        PhoneItem invitedPhone = ContactDataProvider.getInstance().addInvisibleUser(guestInviteHandler.context, guestInviteHandler.inviterIdentifier, guestInviteHandler.guestPhoneNumber, guestInviteHandler.guestEmailAddress, null, guestInviteHandler.guestName, true);
                        PhoneDataProvider phoneDataProvider = PhoneDataProvider.getInstance();
                        Context context = guestInviteHandler.context;
                        PhoneItem currentPhone = phoneDataProvider.getOrCreateCurrentPhone(context);
                        STWInviteGuestCallback inviteGuestCallback = guestInviteHandler.callback;
                        if (inviteGuestCallback != null) {
                            // The callback hears of success even when invitedPhone is null; the
                            // sync below needs both phones to be non-null.
                            inviteGuestCallback.onComplete(invitedPhone);
                        }
                        if (currentPhone != null && invitedPhone != null) {
                            ArrayList guestList = new ArrayList();
                            List guestContacts = guestInviteHandler.guestContacts;
                            if (CommonUtil.isNotEmpty(guestContacts)) {
                                guestList = CommonUtil.copyToArrayList(guestContacts);
                            }
                            // After this add, guestList holds at least invitedPhone, so hasGuests
                            // is true and synchronizeGuestContacts always runs on this path, with
                            // a copy of the handler's guest contacts plus the new one.
                            guestList.add(invitedPhone);
                            boolean hasGuests = CommonUtil.isNotEmpty(guestList);
                            List groupContacts = guestInviteHandler.groupContacts;
                            if (hasGuests || CommonUtil.isNotEmpty(groupContacts)) {
                                guestInviteHandler.manager.getClass();
                                ContactManager.synchronizeGuestContacts(context, guestList, groupContacts);
                            }
                        }
                    }
                } else {
                    if (httpResult.data != null) {
                        // The error body is parsed as a JSON map; when it has an error key, that
                        // value's text becomes the message and the generic "null" report below is
                        // skipped.
                        Map map = (Map) new JsonSerializer().fromJson(Map.class, httpResult.data.toString());
                        if (map != null && map.containsKey("error") && guestInviteHandler != null) {
                            guestInviteHandler.handleInviteError(map.get("error").toString());
                            return;
                        }
                    }
                    if (guestInviteHandler != null) {
                        guestInviteHandler.handleInviteError("null");
                    }
                }
                break;
        }
    }
}
