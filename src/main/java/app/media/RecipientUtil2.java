/*
 * Turns the Recipients entry of a metadata map into resolved group, contact and phone data. The
 * entry's text is parsed as a JSON list and joined with commas. The joined text goes to
 * RecipientUtil, which splits out a group id and recipients and then resolves them with the
 * Context.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.RecipientUtil;

public abstract class RecipientUtil2 {

    /**
     * Returns null when the map, the entry or RecipientUtil's parse result is missing. A text that
     * JSON parsing turns into no list gives a pair of two empty lists instead, contacts first and
     * phones second.
     */
    public static Pair getRecipientsFromMetaData(Context context, HashMap<String, ?> metaData) {
        if (metaData == null || metaData.isEmpty()) {
            Logger.w(Pair.create("RecipientUtil", "getRecipientsFromMetaData"), "MY_BUSINESS", " metadata map is null");
            return null;
        }

        ArrayList<Object> phones = new ArrayList<>();
        ArrayList<Object> contacts = new ArrayList<>();
        // Recipients
        String recipients = "";
        // The value may be of any type; only its toString text is used.
        if (metaData.get("Recipients") != null) {
            recipients = metaData.get("Recipients").toString();
        }
        if (StringUtil.isBlank(recipients)) {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientUtil", "getRecipientsFromMetaData"), "MY_BUSINESS", " recipient filed not found");
            return null;
        }
        List<String> recipientsList = (List<String>) JsonHelper.fromJson(recipients, List.class);

        if (recipientsList == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientUtil", "getRecipientsFromMetaData"), "MY_BUSINESS", " could not retrieve recipient list");
            return new Pair<>(contacts, phones);
        }

        // For example, the JSON list ["a","b"] becomes the text a,b before it is handed to
        // RecipientUtil.
        String phoneNumbers = TextUtils.join(",", recipientsList);

        Pair recipientsPair =
                RecipientUtil.parseGroupIdAndRecipient(phoneNumbers);
        if (recipientsPair != null) {
            return RecipientUtil.retrieveGroupContactAndRecipient(context, recipientsPair);
        }

        return null;
    }
}
