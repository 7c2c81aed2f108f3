/*
 * Static readers for a SIP authentication Response. Almost all of them decode the body bytes as
 * UTF-8 JSON into a Map and return a single field. Each body reader follows the same steps:
 * content that is not present returns a default, a blank string returns the same default, and
 * otherwise the body is parsed and one key is looked up. The defaults differ by type: null for the
 * backend version, latest-application map and subscription type; "" for subscriber email and name;
 * false for the boolean flags. needToNotifyPrevious reads two headers instead of the body.
 */
package account.response;

import app.json.JsonSerializer;

import app.media.StringUtil;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ListIterator;
import java.util.Map;

import app.process.util.ProcessQueryHelper;
import gov.nist.javax.sip.header.SIPHeader;
import javax.sip.message.Response;

/**
 * Declared abstract, but every member shown is static, so it is used without an instance.
 */
public abstract class AuthenticationParser extends ProcessQueryHelper {

    public static String getBackendVersion(Response response){
        // The content is cast to byte[], so the response body must have been stored as raw bytes.
        byte[] data = (byte[]) response.getContent();
        if (data == null) {
            return null;
        }

        String result = null;
        // "UTF-8" is a charset that every Java platform must support, so the catch only logs. If
        // it ever ran, result would stay null and the blank check would return null.
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(Pair.create("AuthenticationParser","getBackendVersion"), e, "AUTHENTICATION", "error occurred when parsing Authentication result body!");
        }

        if (StringUtil.isBlank(result)) {
            return null;
        }
        // This reader parses with JsonHelper. getLatestApplicationInfo and needToSyncProcessesList
        // use JsonSerializer instead.
        Map bodyResult = (Map) JsonHelper.fromJson(result, Map.class);

        Logger.d(Pair.create("AuthenticationParser", "getBackendVersion"), "AUTHENTICATION", "getBackendVersion : map = " + bodyResult.toString());
        // The value is returned cast to String. An absent key gives null.
        if (bodyResult.containsKey("BackendVersion")) {
            return (String) bodyResult.get("BackendVersion");
        } else {
            return null;
        }

    }

    /**
     * Returns the nested object under "LatestApplication" as a map, or null when the body is
     * missing, blank or lacks that key.
     */
    public static Map getLatestApplicationInfo(Response response) {
        byte[] data = (byte[]) response.getContent();
        if (data == null) {
            return null;
        }

        String result = null;
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(Pair.create("AuthenticationParser","getLatestApplicationInfo"), e, "AUTHENTICATION", "error occurred when parsing Authentication result body!");
        }

        if (StringUtil.isBlank(result)) {
            return null;
        }
        Map bodyResult = (Map) new JsonSerializer().deserialize(Map.class, result);

        if (bodyResult.containsKey("LatestApplication")) {
            Map<String, String> latestApplicationMap = (Map) bodyResult.get("LatestApplication");
            Logger.d(Pair.create("AuthenticationParser", "getLatestApplicationInfo"), "APPLICATION", "latest Application = " + latestApplicationMap.toString());
            return latestApplicationMap;
        } else {
            return null;
        }
    }

    /**
     * Unlike getBackendVersion, this returns "" rather than null whenever the email cannot be
     * read.
     */
    public static String getSubscriberEmail(Response response) {
        byte[] data = (byte[]) response.getContent();
        if (data == null) {
            return "";
        }

        // Passing a Charset object instead of a charset name avoids the checked exception, so
        // there is no try/catch here.
        String result = new String(data, StandardCharsets.UTF_8);

        if (StringUtil.isBlank(result)) {
            return "";
        }
        Map bodyResult = (Map) JsonHelper.fromJson(result, Map.class);

        if (bodyResult.containsKey("SubscriberEmail")) {
            return (String) bodyResult.get("SubscriberEmail");
        }
        return "";
    }

    public static String getSubscriberName(Response response) {
        byte[] data = (byte[]) response.getContent();
        if (data == null) {
            return "";
        }

        String result = new String(data, StandardCharsets.UTF_8);

        if (StringUtil.isBlank(result)) {
            return "";
        }
        Map bodyResult = (Map) JsonHelper.fromJson(result, Map.class);

        if (bodyResult.containsKey("SubscriberName")) {
            return (String) bodyResult.get("SubscriberName");
        }
        return "";
    }

    /**
     * Returns the raw string under "PeriodicalSubscriptionType", or null when the body is missing,
     * blank or lacks the key.
     */
    public static String getPeriodicalSubscriptionType(Response response) {
        byte[] data = (byte[]) response.getContent();
        if (data == null) {
            return null;
        }

        String result = new String(data, StandardCharsets.UTF_8);

        if (StringUtil.isBlank(result)) {
            return null;
        }
        Map bodyResult = (Map) JsonHelper.fromJson(result, Map.class);

        if (bodyResult.containsKey("PeriodicalSubscriptionType")) {
            return (String) bodyResult.get("PeriodicalSubscriptionType");
        }
        return null;
    }

    /**
     * True only when "AllowCallOut" is present. Its value is cast to boolean, so it must be a JSON
     * boolean, not a quoted string.
     */
    public static boolean isCallOutAllowed(Response response) {
        byte[] data = (byte[]) response.getContent();
        if (data == null) {
            return false;
        }

        String result = new String(data, StandardCharsets.UTF_8);

        if (StringUtil.isBlank(result)) {
            return false;
        }
        Map bodyResult = (Map) JsonHelper.fromJson(result, Map.class);

        if (bodyResult.containsKey("AllowCallOut")) {
            return (boolean) bodyResult.get("AllowCallOut");
        }
        return false;
    }

    /**
     * Same rules as isCallOutAllowed, applied to the "AllowVoip" key.
     */
    public static boolean isVoipAllowed(Response response) {
        byte[] data = (byte[]) response.getContent();
        if (data == null) {
            return false;
        }

        String result = new String(data, StandardCharsets.UTF_8);

        if (StringUtil.isBlank(result)) {
            return false;
        }
        Map bodyResult = (Map) JsonHelper.fromJson(result, Map.class);

        if (bodyResult.containsKey("AllowVoip")) {
            return (boolean) bodyResult.get("AllowVoip");
        }
        return false;
    }

    /**
     * Returns true only when both the message-waiting header and the web-chat header are present
     * and both parse as false. For example, "false"/"false" gives true, and "false"/"true" gives
     * false. Boolean.parseBoolean treats any value other than a case-insensitive "true" as false,
     * so a value such as "yes" also counts as false.
     */
    public static boolean needToNotifyPrevious(Response message) {
        boolean isMessagesWaitingParsed = false;
        boolean isWebChatActiveParsed = false;
        ListIterator headerNames = message.getHeaderNames();
        // Header names are compared with case-sensitive equals against the lowercase constants in
        // ResponseResolver.
        while (headerNames.hasNext()) {
            String headerName = (String) headerNames.next();
            if (headerName.equals(ResponseResolver.MESSAGE_WAITING)) {
                isMessagesWaitingParsed = true;
            } else if (headerName.equals(ResponseResolver.WEB_CHAT_ACTIVE)) {
                isWebChatActiveParsed = true;
            }
        }
        if (!isMessagesWaitingParsed || !isWebChatActiveParsed) {
            return false;
        }

        SIPHeader messagesWaitingSIPHeader = (SIPHeader) message.getHeader(ResponseResolver.MESSAGE_WAITING);
        SIPHeader webChatActiveSIPHeader = (SIPHeader) message.getHeader(ResponseResolver.WEB_CHAT_ACTIVE);
        // getHeader is checked again after the name scan, and a header missing at this point also
        // gives false.
        if (webChatActiveSIPHeader == null || messagesWaitingSIPHeader == null) {
            return false;
        }
        boolean isWebChatActive = Boolean.parseBoolean(webChatActiveSIPHeader.getValue());
        boolean messagesWaiting = Boolean.parseBoolean(messagesWaitingSIPHeader.getValue());
        Logger.d(Pair.create("AuthenticationParser", "needToNotifyPrevious"), "AUTHENTICATION", "needToNotifyPrevious : (messagesWaiting = " + messagesWaiting + ", isWebChatActive = " + isWebChatActive + ")");
        if (!messagesWaiting && !isWebChatActive) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logs the whole response before parsing. It returns the boolean under "ConversationsList",
     * and false when the body is missing, blank or lacks the key.
     */
    public static boolean needToSyncConversationList(Response response) {
        byte[] data = null;
        String result = null;
        Logger.d(Pair.create("AuthenticationParser", "needToSyncConversationList"), "AUTHENTICATION", "needToSyncConversationList");

        data = (byte[]) response.getContent();
        if (data == null) {
            return false;
        }

        Logger.d(Pair.create("AuthenticationParser", "needToSyncConversationList"), "AUTHENTICATION", "needToSyncConversationList : message = " + response.toString());
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(Pair.create("AuthenticationParser", "needToSyncConversationList"), e, "AUTHENTICATION", "error occurred when parsing Authentication result body!");
        }

        if (StringUtil.isBlank(result)) {
            return false;
        }

        Map bodyResult = (Map) JsonHelper.fromJson(result, Map.class);
        Logger.d(Pair.create("AuthenticationParser", "needToSyncConversationList"), "AUTHENTICATION", "needToSyncConversationList : map = " + bodyResult.toString());
        if (bodyResult.containsKey("ConversationsList")) {
            return (boolean) bodyResult.get("ConversationsList");
        }

        return false;
    }

    /**
     * Same steps as needToSyncConversationList, but it reads "ProcessesList" and parses with
     * JsonSerializer.
     */
    public static boolean needToSyncProcessesList(Response response) {

        byte[] data = (byte[]) response.getContent();
        if (data == null) {
            return false;
        }

        String result = null;
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(Pair.create("AuthenticationParser", "needToSyncProcessesList"), e, "AUTHENTICATION", "error occurred when parsing Authentication result body!");
        }

        if (StringUtil.isBlank(result)) {
            return false;
        }
        Map bodyResult = (Map) new JsonSerializer().deserialize(Map.class, result);

        if (bodyResult.containsKey("ProcessesList")) {
            return (boolean) bodyResult.get("ProcessesList");
        }

        return false;
    }

}
