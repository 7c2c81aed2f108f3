/*
 * One request class sends five different service messages, chosen by the int passed to the
 * constructor. The type selects the header keys and values and the request code. The channel is
 * MESSAGE and the protocol version is 2 for every type. fillBodyParam sends each type to a helper
 * whose body is empty, so jo is left as given for every type. Any unrecognised type value takes
 * the disconnected branch, so it sends UserDisconnected with code 35.
 */
package app.sip.request;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class ServiceRequest extends BaseRequest {

    /**
     * These are the values a caller passes as typeRequest; any other value falls to the default
     * branch of every switch.
     */
    private final int TYPE_SERVICEMESSAGE_REQUEST = 0;

    private final int TYPE_SERVICEMESSAGE_DELETE = 1;

    private final int TYPE_SERVICEMESSAGE_LOGOUT = 2;

    private final int TYPE_SERVICEMESSAGE_PURGE = 3;

    private final int TYPE_SERVICEMESSAGE_DISCONNECTED = 4;

    public final int type;

    public ServiceRequest(Context context, int typeRequest) {
        super(context);
        // The type is stored without a range check; the switches handle values they do not
        // recognise.
        this.type = typeRequest;
    }

    @Override
    public final void fillBodyParam(JSONObject jo) {
        switch(type) {
            case TYPE_SERVICEMESSAGE_REQUEST:
                fillReservedD(jo);
            break;

            case TYPE_SERVICEMESSAGE_DELETE:
                fillReservedA(jo);
            break;

            case TYPE_SERVICEMESSAGE_LOGOUT:
                fillReservedB(jo);
            break;

            case TYPE_SERVICEMESSAGE_PURGE:
                fillReservedC(jo);
            break;

            case TYPE_SERVICEMESSAGE_DISCONNECTED:
            default:
                fillReservedZ(jo);
            break;
        }
    }

    /**
     * Key case differs by type: quota request and purge use capitalised keys, while delete, logout
     * and disconnected use lowercase ones.
     */
    @Override
    public final void fillHeaderParam(Map headerParams) {
        switch(type) {
            case TYPE_SERVICEMESSAGE_REQUEST:
                headerParams.put("MessageType", "SERVICE");
                headerParams.put("ServiceMessageType", "CloudStorageQuotaStatusRequest");
                // A new random UUID is made on each call, so filling the headers twice gives two
                // different RequestId values.
                headerParams.put("RequestId", UUID.randomUUID().toString());
            break;

            case TYPE_SERVICEMESSAGE_DELETE:
                headerParams.put("messagetype", "SERVICE");
                headerParams.put("servicemessagetype", "DeletePicture");
            break;

            case TYPE_SERVICEMESSAGE_LOGOUT:
                headerParams.put("messagetype", "SERVICE");
                headerParams.put("servicemessagetype", "Logout");
            break;

            case TYPE_SERVICEMESSAGE_PURGE:
                headerParams.put("MessageType", "SERVICE");
                headerParams.put("ServiceMessageType", "PurgeUploads");
            break;

            case TYPE_SERVICEMESSAGE_DISCONNECTED:
            default:
                headerParams.put("messagetype", "SERVICE");
                headerParams.put("servicemessagetype", "UserDisconnected");
            break;
        }
    }

    @Override
    public final int getRequestCode() {
        // Codes are 29 for the quota request, 10 for delete, 16 for logout, 21 for purge, and 35
        // for disconnected or an unknown type.
        switch(type) {
            case TYPE_SERVICEMESSAGE_REQUEST:
                return 29;

            case TYPE_SERVICEMESSAGE_DELETE:
                return 10;

            case TYPE_SERVICEMESSAGE_LOGOUT:
                return 16;

            case TYPE_SERVICEMESSAGE_PURGE:
                return 21;

            case TYPE_SERVICEMESSAGE_DISCONNECTED:
            default:
               return 35;
        }
    }

    @Override
    public final String getChannel() {
        switch(type) {
            case TYPE_SERVICEMESSAGE_REQUEST:
                return "MESSAGE";

            case TYPE_SERVICEMESSAGE_DELETE:
                return "MESSAGE";

            case TYPE_SERVICEMESSAGE_LOGOUT:
                return "MESSAGE";

            case TYPE_SERVICEMESSAGE_PURGE:
                return "MESSAGE";

            case TYPE_SERVICEMESSAGE_DISCONNECTED:
            default:
                return "MESSAGE";
        }
    }

    @Override
    public final int getProtocolVersion() {
        switch(type) {
            case TYPE_SERVICEMESSAGE_REQUEST:
                return 2;

            case TYPE_SERVICEMESSAGE_DELETE:
                return 2;

            case TYPE_SERVICEMESSAGE_LOGOUT:
                return 2;

            case TYPE_SERVICEMESSAGE_PURGE:
                return 2;

            case TYPE_SERVICEMESSAGE_DISCONNECTED:
            default:
                return 2;
        }
    }

    private final void fillReservedA(JSONObject jo) {

    }

    private final void fillReservedB(JSONObject jo) {

    }

    private final void fillReservedC(JSONObject jo) {

    }

    private final void fillReservedD(JSONObject jo) {

    }

    private final void fillReservedZ(JSONObject jo) {

    }
}
