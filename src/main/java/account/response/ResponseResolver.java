/*
 * Turns a response body string into an error string (resolveString) and a value (lookupValue),
 * using a mode fixed at construction. Authenticator uses mode 4 for firstConnection and the
 * boolean constructor, which gives mode 1, for connect.
 */
package account.response;

import app.media.StringUtil;

import android.text.TextUtils;

import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;

import java.util.Map;

import app.process.util.ProcessQueryHelper;

public final class ResponseResolver extends ProcessQueryHelper {
    /**
     * Key names shared with AuthenticationParser. In mode 3 the message-waiting key is also read
     * from the JSON body.
     */
    public static final String MESSAGE_WAITING = "messageswaiting";
    public static final String WEB_CHAT_ACTIVE = "iswebchatactive";
    private final int mode;

    public ResponseResolver(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * The argument is ignored, and this constructor always gives mode 1, which passes bodies
     * through unchanged.
     */
    public ResponseResolver(boolean ignored) {
        super();
        this.mode = 1;
    }

    @Override
    public String resolveString(String input) {
        // Modes 0 and 2, and any other mode not listed, behave alike: a blank input gives null,
        // otherwise the "error" field is returned via toString. Mode 3 first checks that the key
        // exists. Mode 4 tests only for an empty string, so a whitespace-only input reaches the
        // parser.
        switch (mode) {
            case 0:
                return StringUtil.isBlank(input) ? null : ((Map) JsonHelper.fromJson(input, Map.class)).get("error").toString();
            case 1:
                return input;
            case 2:
                return StringUtil.isBlank(input) ? null : ((Map) JsonHelper.fromJson(input, Map.class)).get("error").toString();
            case 3:
                if (!TextUtils.isEmpty(input)) {
                    Map body = (Map) JsonHelper.fromJson(input, Map.class);
                    if (body.containsKey("error")) {
                        return body.get("error").toString();
                    }
                }
                return null;
            case 4:
                return TextUtils.isEmpty(input) ? null : (String) ((Map) JsonHelper.fromJson(input, Map.class)).get("error");
            default:
                return StringUtil.isBlank(input) ? null : ((Map) JsonHelper.fromJson(input, Map.class)).get("error").toString();
        }
    }

    @Override
    public Object lookupValue(String input) {
        // Mode 3 returns a Boolean read from the body's message-waiting key, so
        // {"messageswaiting":"true"} gives TRUE, and a blank input or missing key gives FALSE.
        // Modes 0 and 2 turn a blank input into null, and mode 4 turns an empty input into null.
        // Mode 1 and unlisted modes return the input as is.
        switch (mode) {
            case 0:
                return StringUtil.isBlank(input) ? null : input;
            case 1:
                return input;
            case 2:
                return StringUtil.isBlank(input) ? null : input;
            case 3:
                if (StringUtil.isBlank(input)) {
                    return Boolean.FALSE;
                } else {
                    Map body = (Map) JsonHelper.fromJson(input, Map.class);
                    if (body.containsKey(MESSAGE_WAITING)) {
                        return Boolean.valueOf(body.get(MESSAGE_WAITING).toString());
                    } else {
                        return Boolean.FALSE;
                    }
                }
            case 4:
                return TextUtils.isEmpty(input) ? null : input;
            default:
                return input;

        }
    }

}
