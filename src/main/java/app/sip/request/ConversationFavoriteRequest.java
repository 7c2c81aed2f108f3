/*
 * Builds a request that sets the favorite flag on a batch of conversations. The constructor turns
 * the list into a JSON array string once, with one object per conversation holding an identifier
 * chosen by conversation type plus its isFavorite value. fillBodyParam parses that string again
 * and places it under "conversations" in the body. The headers, request code, channel and protocol
 * version are fixed values that name this service message.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConversationFavoriteRequest
extends BaseRequest {
    /**
     * Assigned only at the end of a constructor run that finishes, so every built instance holds a
     * non-null array string.
     */
    public final String conversationsJson;

    public ConversationFavoriteRequest(Context context, List<STWConversation> list) {
        super(context);
        try {
            JSONArray conversationsArray = new JSONArray();
            for (STWConversation conversation : list) {
                JSONObject conversationObject = new JSONObject();
                Logger.i(Pair.create("ConversationFavoriteRequest", "getFavoritesConversations"), "ConversationFavorite", "conversation id ===> " + conversation.getConversationId());
                int conversationType = conversation.getConversationType();
                // Type 0 sends recipientMsisdn as a Long, type 1 sends threadId and type 2 sends
                // groupId. Any other type still adds an entry, but that entry carries only
                // isFavorite.
                if (conversationType != 0) {
                    if (conversationType != 1) {
                        if (conversationType == 2) {
                            conversationObject.put("groupId", conversation.getConversationId());
                        }
                    } else {
                        conversationObject.put("threadId", conversation.getConversationId());
                    }
                } else {
                    // A type-0 conversation without a phone number is dropped from the array
                    // entirely, so the array can hold fewer entries than the list.
                    if (conversation.getRecipientOneToOnePhoneNumber() == null) continue;
                    // Long.valueOf throws NumberFormatException for a number that is not plain
                    // decimal, for example one containing a space. The catch below rethrows it,
                    // and the constructor fails.
                    conversationObject.put("recipientMsisdn", Long.valueOf(conversation.getRecipientOneToOnePhoneNumber()));
                }
                conversationObject.put("isFavorite", conversation.isFavorite());
                conversationsArray.put(conversationObject);
            }
            this.conversationsJson = conversationsArray.toString();
            return;
        }
        catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, including a checked JSONException, rather
            // than wrapping it. The throw keyword tells the compiler the constructor does not
            // continue past this point.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void fillBodyParam(JSONObject body) {
        try {
            String json = this.conversationsJson;
            if (json != null) {
                // Parsing the stored string on each call gives every body its own new JSONArray.
                JSONArray conversationsArray = new JSONArray(json);
                body.put("conversations", conversationsArray);
            }
            Logger.i(Pair.create("ConversationFavoriteRequest", "fillBodyParam"), "ConversationFavorite", "body " + body);
            return;
        }
        catch (JSONException jsonException) {
            Logger.e(Pair.create("ConversationFavoriteRequest", "fillBodyParam"), "ConversationFavorite", "Error occurred when filling body request : " + jsonException.getMessage());
            return;
        }
    }

    @Override
    public final void fillHeaderParam(Map<String, String> headers) {
        headers.put("messagetype", "SERVICE");
        headers.put("servicemessagetype", "ConversationFavorite");
    }

    @Override
    public final int getRequestCode() {
        return 48;
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }

    public final String getConversationsJson() {
        return this.conversationsJson;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the throwable propagates as it is, and the
        // declared RuntimeException is never returned.
        throw (T) throwable;
    }
}
