/*
 * Asks the server to delete one conversation described by a ThreadItem. fillBodyParam chooses a
 * single identifier from the thread type: the group id, the thread UUID, or, for type 0, an
 * address built from the phone that PhoneDataProvider finds for the recipient. A null thread, an
 * unknown type or a recipient without a matching phone leaves the body empty. A JSON error is
 * logged within its own branch and does not stop the method.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

import text.StringFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.StringUtil;

public final class DeleteConversationRequest
extends BaseRequest {
    /**
     * May be null, in which case fillBodyParam adds nothing to the body.
     */
    public final ThreadItem thread;

    public DeleteConversationRequest(Context context, ThreadItem thread) {
        super(context);
        this.thread = thread;
    }

    @Override
    public final void fillBodyParam(JSONObject body) {
        ThreadItem threadItem = this.thread;
        if (threadItem != null) {
            String threadUuid = threadItem.getThreadUuid();
            String groupId = threadItem.getGroupId();
            int threadType = threadItem.getThreadType();
            Logger.d(Pair.create("DeleteConversationRequest", "doLogic"), "MESSAGE", Intrinsics.stringPlus("threadUUID = ", threadUuid));
            Logger.d(Pair.create("DeleteConversationRequest", "doLogic"), "MESSAGE", ConfigurationLabelHelper.getLabel("threadType = ", threadType));
            // Type 0 goes through a phone lookup to build Msisdn, type 1 sends ThreadId and type 2
            // sends GroupId. Any other type adds nothing.
            if (threadType != 0) {
                if (threadType != 1) {
                    if (threadType == 2) {
                        try {
                            // A null groupId makes put remove the key, so the body stays empty.
                            body.put("GroupId", groupId);
                        }
                        catch (JSONException jsonException) {
                            Logger.e(Pair.create("DeleteConversationRequest", "fillBodyParam"), jsonException, "SIP|SIP_REQUEST", "Error");
                        }
                    }
                } else {
                    try {
                        // As with GroupId, a null thread UUID leaves the body without ThreadId.
                        body.put("ThreadId", threadUuid);
                    }
                    catch (JSONException jsonException) {
                        Logger.e(Pair.create("DeleteConversationRequest", "fillBodyParam"), jsonException, "SIP|SIP_REQUEST", "Error");
                    }
                }
            } else {
                String recipientIds = threadItem.getRecipientIds();
                // The whole recipientIds string is used as the lookup number. When no phone
                // matches, msisdn below becomes null.
                PhoneItem phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(recipientIds);
                // international number, "@" and the phone's domain
                String msisdn = phoneItem != null ? StringFormatter.join(phoneItem.getInternationalNumber(), "@").append(phoneItem.getFqdn()).toString() : null;
                // A null or blank address, for example because no phone was found, means no Msisdn
                // key is sent.
                if (!StringUtil.isBlank(msisdn)) {
                    try {
                        body.put("Msisdn", msisdn);
                    }
                    catch (JSONException jsonException) {
                        Logger.e(Pair.create("DeleteConversationRequest", "fillBodyParam"), jsonException, "SIP|SIP_REQUEST", "Error");
                    }
                }
            }
        }
    }

    @Override
    public final void fillHeaderParam(Map<String, String> headers) {
        headers.put("messagetype", "SERVICE");
        headers.put("servicemessagetype", "DeleteConversation");
    }

    @Override
    public final int getRequestCode() {
        return 8;
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }

    public final ThreadItem getThread() {
        return this.thread;
    }
}
