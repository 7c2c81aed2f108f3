/*
 * Builds a service request, code 36 on the MESSAGE channel, that adds or removes conversation
 * admins in a group thread. The constructor stores the thread id, a copy of the msisdns and the
 * add/remove flag. Both header and body are derived from the stored thread looked up by that id.
 * fillHeaderParam addresses SwTo to the thread's recipients plus the given msisdns. fillBodyParam
 * names the thread's group id, the current account as admin, and the msisdns being changed.
 */
package app.sip.request;

import app.media.RecipientUtil;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import account.AccountManager;
import core.SdkEnvironment;

import app.media.CommonUtil;
import app.media.StringUtil;
import app.voip3.BeaconIdFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceConvAdminRequest extends BaseRequest {

    public boolean addAdmin;
    public ArrayList msisdns;
    public String threadId;

    /**
     * If msisdns or threadId is null, the call is only logged and every field keeps its default:
     * null list and id, and addAdmin false, which selects RemoveConversationAdmin in the header.
     */
    public ServiceConvAdminRequest(Context context, List msisdns, String threadId, boolean addAdmin) {
        super(context);
        if (msisdns == null || threadId == null) {
            Logger.e(Pair.create("ServiceConvAdminRequest", "AddConvAdminRequest"), "SIP|SIP_REQUEST", "messageRequest or members are null");
        } else {
            this.threadId = threadId;
            this.msisdns = CommonUtil.copyList(msisdns);
            this.addAdmin = addAdmin;
        }
    }

    @Override
    public final void fillHeaderParam(Map map) {
        map.put("messagetype", "SERVICE");
        if (addAdmin) {
            map.put("servicemessagetype", "AddConversationAdmin");
        } else {
            map.put("servicemessagetype", "RemoveConversationAdmin");
        }

        // When no thread is found, the header carries only the two message type entries and no
        // SwTo.
        ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(threadId);
        if (threadItem == null) {
            return;
        }

        String participants = threadItem.getRecipientIds();
        // Recipient ids are split on single spaces and resolved to PhoneItems, and the given
        // msisdns are resolved the same way just below.
        ArrayList recipientList = StringUtil.splitToList(participants, " ");
        ArrayList myRecipientList = null;
        ArrayList msisdnRecipientList = null;


        PhoneDataProvider phoneDataProvider = PhoneDataProvider.getInstance();
        Context context = (Context) this.context;
        myRecipientList = phoneDataProvider.getOrCreatePhonesByNumbers(context, recipientList);
        List groupContactIds = CommonUtil.getContactItems(context, threadItem.getGroupContactIds());

        msisdnRecipientList = PhoneDataProvider.getInstance().getOrCreatePhonesByNumbers(context, msisdns);

        // union of the thread's recipients and the given msisdns
        Set mySet = null;
        // Either lookup may return null; the set, and so myRecipientList1, stays null only when
        // both do.
        if (myRecipientList != null) {
            mySet = new HashSet(myRecipientList);
        }
        if (msisdnRecipientList != null) {
            if (mySet == null) {
                mySet = new HashSet<PhoneItem>();
            }
            mySet.addAll(msisdnRecipientList);
        }

        List myRecipientList1 = mySet != null ? (List) new ArrayList(mySet) : null;


        if (threadItem.getThreadType() != 0 && myRecipientList1 != null) {
            // unless the thread type is 0, the own phone is removed from the recipient list
            final PhoneItem currentPhone =
                    PhoneDataProvider.getInstance().getOrCreateCurrentPhone(SdkEnvironment.sdkState.context);
            myRecipientList1 = RecipientUtil.removePhoneItemsByNumber(currentPhone.getInternationalNumber(), myRecipientList1);
        }

        // SwTo has two parts: group business ids first, then numbers grouped by fqdn, joined
        // through BeaconIdFormatter.concat with a comma when both are present. If the numbers are
        // blank, SwTo is the business ids value alone. If there are no group contacts or their ids
        // are blank, SwTo is the numbers alone.
        String myRecipientStr = CommonUtil.getGroupBusinessIds(groupContactIds);
        String splitedPhoneNumbers = RecipientUtil.getPhoneNumbersWithFqdnSeparated(myRecipientList1);

        if (!StringUtil.isBlank(splitedPhoneNumbers)) {
            if (groupContactIds != null && groupContactIds.size() > 0 && !StringUtil.isBlank(myRecipientStr)) {
                String contactBusinessIds = myRecipientStr;
                myRecipientStr = BeaconIdFormatter.concat(contactBusinessIds, ",", splitedPhoneNumbers);
            } else {
                myRecipientStr = splitedPhoneNumbers;
            }
        }

        map.put("SwTo", myRecipientStr);

    }

    @Override
    public final void fillBodyParam(JSONObject jsonObject) {
        try {
            ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(threadId);
            if (threadItem == null) {
                return;
            }
            // ThreadId in the body is the thread's group id, not the local threadId used for the
            // lookup.
            String threadObject = threadItem.getGroupId();
            jsonObject.put("ThreadId", threadObject);
            // AdminMsisdn is the account user name that AccountManager returns for the SDK
            // context.
            jsonObject.put("AdminMsisdn", AccountManager.INSTANCE.getUserName(SdkEnvironment.sdkState.context));

            JSONArray msisdnsJSONArray = null;
            // Duplicates are removed through a HashSet, so order is not kept. With no msisdns the
            // value stays null, and org.json's put removes the key, so no Msisdns entry is
            // written.
            if (msisdns != null && msisdns.size() > 0) {
                msisdnsJSONArray = new JSONArray();

                for (Object obj : new HashSet<String>(msisdns)) {
                    msisdnsJSONArray.put((String) obj);
                }
            }
            jsonObject.put("Msisdns", msisdnsJSONArray);
            // AdminInitiator is copied from the thread only when it is non-blank.
            String adminInitiator = threadItem.getAdminInitiator();
            if (!StringUtil.isBlank(adminInitiator)) {
                jsonObject.put("AdminInitiator", adminInitiator);
            }
        } catch (JSONException e) {
            Logger.e(Pair.create("ServiceConvAdminRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error!");
        }
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getRequestCode() {
        return 36;
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }


}
