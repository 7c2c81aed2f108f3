/*
 * Builds one of two service requests on the MESSAGE channel, and the constructor used decides
 * which: a contact list sync (type 1) or an attachment purge (type 0). Each constructor fixes
 * type, payload and firstSync, and every later method switches on type. For a sync, payload is the
 * list returned by CommonUtil.copyList and firstSync comes from preferences. For a purge, payload
 * is a log tag string and firstSync carries the quota flag. fillHeaderParam and fillBodyParam fill
 * the outgoing maps, and getRequestCode gives 5 for a sync and 20 for a purge.
 */
package app.sip.request;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import app.di.PreferenceStore;
import app.media.CommonUtil;
import app.media.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactSyncRequest extends BaseRequest {
    /**
     * Holds the contact list for sync requests and a plain tag string for purge requests; the
     * casts in fillHeaderParam and fillBodyParam depend on this pairing with type.
     */
    public final Serializable payload;
    // 0: purge attachments request, otherwise contact list sync
    public final int type;
    /**
     * For sync requests, whether this is the first synchronisation; for purge requests, the
     * forQuotaIssues flag. Either way it is sent as the string "true" or "false".
     */
    public final boolean firstSync;

    public ContactSyncRequest(Context context, List contacts) {
        super(context);
        this.type = 1;
        // An empty list is only logged; the request is still built, and its body then carries only
        // FirstSynchronisation.
        if (contacts == null || contacts.isEmpty()) {
            Logger.e(Pair.create("ContactSyncRequest", "ContactSyncRequest"), "SIP|SIP_REQUEST",
                    "contacts sync request is empty");
        }

        this.payload = CommonUtil.copyList(contacts);
        // Defaults to true when the preference has never been written, so a device that has no
        // stored value reports a first sync.
        firstSync = PreferenceStore.getPreferences(context).getBoolean("first_net_sychronization", true);
    }

    public ContactSyncRequest(Context context, boolean forQuotaIssues) {
        super(context);
        this.type = 0;
        this.payload = "MGM : " + ContactSyncRequest.class.getSimpleName();
        // Reuses firstSync to carry the quota flag, which fillHeaderParam sends as ForQuotaIssues.
        firstSync = forQuotaIssues;
    }

    @Override
    public final void fillHeaderParam(Map map) {
        switch (type) {
            case 0: {
                String tag = (String) payload;
                try {
                    map.put("MessageType", "SERVICE");
                    map.put("ServiceMessageType", "PurgeAttachments");
                    map.put("ForQuotaIssues", String.valueOf(firstSync));
                    Logger.d(Pair.create("PurgeAttachementsRequest", "fillHeaderParam"), tag, "Purge attachement request header are ok");
                } catch (Exception e) {
                    Logger.w(Pair.create("PurgeAttachementsRequest", "fillHeaderParam"), tag, e.getMessage());
                }
                break;
            }
            default: {
                map.put("MessageType", "SERVICE");
                map.put("ServiceMessageType", "ContactList");
                break;
            }
        }
    }

    @Override
    public final void fillBodyParam(JSONObject jsonObject) {
        switch (type) {
            case 0: {
                // Purge requests have no body; the payload string serves only as the log tag.
                String payload1 = (String) payload;
                Logger.d(Pair.create("PurgeAttachementsRequest", "fillBodyParam"), payload1, "Body param PurgeAttachement are Empty");
                return;
            }
            default: {
                // NOT collects plain international numbers, while each of the three objects maps
                // an fqdn to an array of numbers for one device family.
                JSONArray noArray = new JSONArray();
                JSONObject androidArray = new JSONObject();
                JSONObject yinsearArray = new JSONObject();
                JSONObject undefineArray = new JSONObject();

                List resList = (ArrayList) payload;

                if (resList != null && resList.size() > 0) {
                    for (int i = 0; i < resList.size(); i++) {
                        PhoneItem phone = (PhoneItem) resList.get(i);
                        int mgmType = phone.getMgmType();

                        // This check runs before the mgmType test, so a phone with a blank fqdn is
                        // demoted: its stored mgm_type is rewritten to 0 through
                        // PhoneDataProvider, and it goes to NOT instead of under a blank key.
                        // Building the body therefore writes to the phone store as a side effect.
                        if (StringUtil.isBlank(phone.getFqdn())) {
                            ContentValues values = new ContentValues();
                            values.put("mgm_type", Integer.valueOf(0));
                            PhoneDataProvider.getInstance().updatePhone((Context) context, phone, values);
                            mgmType = 0;
                        }

                        if (1 == mgmType) {
                            // numbers are grouped by fqdn per device type; other device types are skipped
                            JSONObject phoneArrayItem = null;
                            int deviceType = phone.getDeviceType();
                            // Device types 0 and 1 share the ANDROID group, 2 maps to IOS and 3 to
                            // WEBCHAT.
                            switch (deviceType) {
                                case 0:
                                case 1: {
                                    phoneArrayItem = androidArray;
                                    break;
                                }
                                case 2: {
                                    phoneArrayItem = yinsearArray;
                                    break;
                                }
                                case 3: {
                                    phoneArrayItem = undefineArray;
                                    break;
                                }
                            }

                            if (phoneArrayItem != null) {
                                String mbmsisdn = phone.getInternationalNumber();
                                String fqdn = phone.getFqdn();
                                try {
                                    // Example: two phones with mgmType 1, device type 0, fqdn "a"
                                    // and numbers "+1" and "+2" produce ANDROID {"a":["+1","+2"]};
                                    // a phone with another fqdn adds a second key to the same
                                    // object.
                                    if (!phoneArrayItem.has(fqdn)) {
                                        phoneArrayItem.put(fqdn, new JSONArray());
                                    }
                                    phoneArrayItem.getJSONArray(fqdn).put(mbmsisdn);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            noArray.put(phone.getInternationalNumber());
                        }
                    }
                }

                // Empty groups are left out entirely, but FirstSynchronisation is always written.
                try {
                    if (noArray.length() > 0) {
                        jsonObject.put("NOT", noArray);
                    }
                    if (androidArray.length() > 0) {
                        jsonObject.put("ANDROID", androidArray);
                    }
                    if (yinsearArray.length() > 0) {
                        jsonObject.put("IOS", yinsearArray);
                    }
                    if (undefineArray.length() > 0) {
                        jsonObject.put("WEBCHAT", undefineArray);
                    }
                    jsonObject.put("FirstSynchronisation", String.valueOf(firstSync));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public final int getRequestCode() {
        // Purge and sync requests differ only in request code; protocol version 2 and the MESSAGE
        // channel are the same for both types.
        switch (type) {
            case 0: {
                return 20;
            }
            default: {
                return 5;
            }
        }
    }


    @Override
    public final int getProtocolVersion() {
        switch (type) {
            case 0: {
                return 2;
            }
            default: {
                return 2;
            }
        }
    }

    @Override
    public final String getChannel() {
        switch (type) {
            case 0: {
                return "MESSAGE";
            }
            default: {
                return "MESSAGE";
            }
        }
    }

}
