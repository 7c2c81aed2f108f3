/*
 * Turns a VoIP server response, held as untyped maps whose values are lists of participant
 * strings, into PhoneItem lists grouped by participant state. It also reads the current user's
 * client session id, in-call duration and invitation time from the same response.
 * getExternalParticipantType sorts each participant string: type 2 strings are kept as raw
 * linked-channel entries, and the rest are parsed by RecipientUtil into a number and fqdn pair and
 * resolved to a PhoneItem through PhoneDataProvider. Numbers starting with "rc_" go through
 * getOrCreateRadioChannel first, and a PhoneItem is created when none is found, so parsing also
 * writes to the phone store. The per-user lookups match map keys of the form number@rest against
 * the current phone's international number.
 */
package app.voip3;

import app.media.DateUtil;
import app.media.RecipientUtil;
import app.media.StringUtil;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipParticipantList;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.voip.call.CallAbstract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds only static helpers and is never instantiated.
 */
public abstract class VoipParticipantParseHelper {
    /**
     * Returns null unless recipient.first starts with "rc_". Otherwise it returns the stored
     * PhoneItem for that number, or creates and stores a hidden, synced entry flagged as not a
     * valid phone number, with recipient.second as its fqdn. recipient and recipient.first must be
     * non-null.
     */
    public static PhoneItem getOrCreateRadioChannel(Context ctx, Pair<String, String> recipient) {
        PhoneItem radioChannel = null;
        if (recipient.first.startsWith("rc_")) {
            radioChannel = PhoneDataProvider.getInstance().getPhoneByNumber(recipient.first);
            if (radioChannel == null) {
                Logger.d(Pair.create("VoipParticipantParseHelper", "handleRadioChannelNumber"), "VOIP", " radio channel does not exist create it");
                radioChannel = new PhoneItem();
                radioChannel._setFqdn(recipient.second);
                radioChannel._setInternationalNumber(recipient.first);
                radioChannel._setIsValidPhoneNumber(false);
                radioChannel._setSynced(true);
                radioChannel._setHidden(true);
                PhoneDataProvider.getInstance().addPhone(ctx, radioChannel);
            } else {
                Logger.d(Pair.create("VoipParticipantParseHelper", "handleRadioChannelNumber"), "VOIP", " radio channel already exist");
                String rcFqdn = radioChannel.getFqdn();
                String fqdn = recipient.second;
                // A stored fqdn is replaced only when it is non-blank and differs from the
                // incoming one; a blank stored fqdn is left untouched. The update sends a
                // ContentValues holding only the fqdn column.
                if (!StringUtil.isBlank(rcFqdn) && !rcFqdn.equals(fqdn)) {
                    Logger.d(Pair.create("VoipParticipantParseHelper", "handleRadioChannelNumber"), "VOIP", "Update radio channel fqdn");
                    ContentValues cv = new ContentValues();
                    cv.put("fqdn", fqdn);
                    PhoneDataProvider.getInstance().updatePhone(ctx, radioChannel, cv);
                }
            }
        }
        return radioChannel;
    }

    /**
     * Returns null for a null map. For each of the nine states under "ParticipantList" it fills
     * two fields: PhoneItems for regular participants and raw strings for type 2 linked channels.
     * For example, ATTENDING ["123@x", "interasregroup:grp"] puts a PhoneItem for the first entry
     * in the attending list and "interasregroup:grp" in the attending linked-channel list.
     * callerNumber is removed only from the PhoneItem lists.
     */
    public static VoipParticipantList getVoipParticipantList(final Map responseMap, Context ctx, boolean forRadioChannel, final String callerNumber) {
        if (responseMap == null) {
            Logger.w(Pair.create("VoipParticipantParseHelper", "getVoipParticipantList"), "VOIP", "getVoipParticipantList : voipMap is null");
            return null;
        }
        VoipParticipantList voipParticipantList = new VoipParticipantList();
        Map participants = (Map) responseMap.get("ParticipantList");
        if (participants != null) {
            voipParticipantList.setVoipInvitedParticipant(getParticipantListByTag(participants, "INVITED", ctx, forRadioChannel, callerNumber));
            voipParticipantList.setVoipAttendingParticipant(getParticipantListByTag(participants, "ATTENDING", ctx, forRadioChannel, callerNumber));
            voipParticipantList.setVoipParicipantHungup(getParticipantListByTag(participants, "HUNGUP", ctx, forRadioChannel, callerNumber));
            voipParticipantList.setVoipAwayParticipant(getParticipantListByTag(participants, "AWAY", ctx, forRadioChannel, callerNumber));
            voipParticipantList.setVoipDeclinedParticipant(getParticipantListByTag(participants, "DECLINED", ctx, forRadioChannel, callerNumber));
            voipParticipantList.setVoipBusyParticipant(getParticipantListByTag(participants, "BUSY", ctx, forRadioChannel, callerNumber));
            voipParticipantList.setVoipSpeakingParticipant(getParticipantListByTag(participants, "SPEAKING", ctx, forRadioChannel, callerNumber));
            voipParticipantList.setVoipUnansweringParticipant(getParticipantListByTag(participants, "UNANSWERING", ctx, forRadioChannel, callerNumber));
            voipParticipantList.setVoipFeatureNotAllowedParticipant(getParticipantListByTag(participants, "FEATURE_NOT_ALLOWED", ctx, forRadioChannel, callerNumber));
            voipParticipantList.setVoipInvitedLinkedChannel(getLinkedChannelsByState("INVITED", participants));
            voipParticipantList.setVoipAttendingLinkedChannel(getLinkedChannelsByState("ATTENDING", participants));
            voipParticipantList.setVoipHungupLinkedChannel(getLinkedChannelsByState("HUNGUP", participants));
            voipParticipantList.setVoipAwayLinkedChannel(getLinkedChannelsByState("AWAY", participants));
            voipParticipantList.setVoipDeclinedLinkedChannel(getLinkedChannelsByState("DECLINED", participants));
            voipParticipantList.setVoipBusyLinkedChannel(getLinkedChannelsByState("BUSY", participants));
            voipParticipantList.setVoipSpeakingLinkedChannel(getLinkedChannelsByState("SPEAKING", participants));
            voipParticipantList.setVoipUnansweringLinkedChannel(getLinkedChannelsByState("UNANSWERING", participants));
            voipParticipantList.setVoipFeatureNotAllowedLinkedChannel(getLinkedChannelsByState("FEATURE_NOT_ALLOWED", participants));
        }
        // OnHold is read from the top-level response rather than from ParticipantList, so it is
        // filled even when ParticipantList is absent; the nine state setters above are then never
        // called.
        voipParticipantList.setVoipOnHoldParticipant(getParticipantListByTag(responseMap, "OnHold", ctx, forRadioChannel, callerNumber));
        voipParticipantList.setVoipOnHoldLinkedChannel(getLinkedChannelsByState("OnHold", responseMap));
        return voipParticipantList;
    }

    /**
     * Returns the value stored under the first "ClientSessionIds" key whose part before '@' equals
     * the current phone's international number. It returns null when the map is absent, no key
     * matches or the value is blank. responseMap must be non-null. When several keys match, map
     * iteration order decides which one wins.
     */
    public static String getClientSessionId(Context ctx, Map responseMap) {
        Map clientSessionIDs = (Map) responseMap.get("ClientSessionIds");
        String clientSessionId = null;
        if (clientSessionIDs != null) {
            PhoneItem myPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(ctx);
            String myPhoneNumber = myPhone.getInternationalNumber();
            Iterator<String> iterator = clientSessionIDs.keySet().iterator();
            String myClientSessionId = null;
            while (iterator.hasNext()) {
                String key = iterator.next();
                String[] split = key.split("@");
                String phone = split[0];
                // The double negation means the phone part is non-blank and equal to the user's
                // number. For example, key "3361234@host" matches user number "3361234". Key
                // "@host" gives an empty phone part and is skipped. A key with no '@' is compared
                // whole.
                if (!(StringUtil.isBlank(phone) || !phone.equals(myPhoneNumber))) {
                    myClientSessionId = key;
                    break;
                }
            }
            String clientSessionId2 = (String) clientSessionIDs.get(myClientSessionId);
            if (!StringUtil.isBlank(clientSessionId2)) {
                clientSessionId = clientSessionId2;
            }
        }
        return clientSessionId;
    }

    /**
     * Returns a new list of the non-null entries under state that getExternalParticipantType,
     * called without a call, classes as type 2. A null map or a missing state gives an empty list.
     * The value must be an ArrayList, otherwise the cast throws ClassCastException.
     */
    public static ArrayList<String> getLinkedChannelsByState(final String state, final Map responseMap) {
        if (responseMap == null) {
            return new ArrayList<>();
        }
        ArrayList<String> linkedChannelList = new ArrayList<>();
        ArrayList<String> participantsList = (ArrayList) responseMap.get(state);
        if (participantsList != null && !participantsList.isEmpty()) {
            Iterator<String> iterator = participantsList.iterator();
            // The outer loop runs the inner loop once and then breaks, so the list is scanned a
            // single time.
            while (true) {
                while (iterator.hasNext()) {
                    String participantNumber = iterator.next();
                    if (participantNumber != null) {
                        int externalParticipantType = getExternalParticipantType(participantNumber, null);
                        if (externalParticipantType == 2) {
                            linkedChannelList.add(participantNumber);
                        }
                    }
                }
                break;
            }
        }
        return linkedChannelList;
    }

    /**
     * Returns 2 or 1. A participant counts as linked when the call says it comes from an inter-AS
     * regroup, or, with no call, when it starts with "interasregroup:". A linked participant gets
     * 2 when its stripped text has no '@' or its part before '@' fails StringUtil.isNumeric;
     * otherwise it gets 1. For example, "interasregroup:grp" has no '@' and gives 2, and "abc"
     * with no call gives 1. With a null call, participant must be non-null.
     */
    public static int getExternalParticipantType(String participant, CallAbstract call) {
        boolean isLinkedCallParticipant = false;
        if (call != null) {
            isLinkedCallParticipant = call.isParticipantFromInterasRegroup(participant);
        } else if (participant.startsWith("interasregroup:")) {
            isLinkedCallParticipant = true;
        }
        if (isLinkedCallParticipant) {
            // String.replace removes every occurrence of the prefix, not only the leading one.
            String subParticipant = participant.replace("interasregroup:", "");
            if (!subParticipant.contains("@") || !StringUtil.isNumeric(subParticipant.split("@")[0])) {
                Logger.d(Pair.create("VoipParticipantParseHelper", "getExternalParticipantType"), "VOIP", " handle inter AS participant : ignore " + subParticipant);
                return 2;
            }
            Logger.d(Pair.create("VoipParticipantParseHelper", "getExternalParticipantType"), "VOIP", " handle inter AS participant : ignore " + subParticipant);
        }
        return 1;
    }

    /**
     * Resolves each participant in the array to a PhoneItem in the same way as
     * getParticipantListByTag, but uses the given call for classification and leaves out the
     * current user. Type 2 entries are logged and skipped. A null or empty array gives an empty
     * list. The current phone is fetched again for every entry.
     */
    public static ArrayList<PhoneItem> getParticipantListByState(Context ctx, CallAbstract call, String[] participantsList) {
        ArrayList<PhoneItem> participants = new ArrayList<>();
        if (!(participantsList == null || participantsList.length == 0)) {
            for (String participantNumber : participantsList) {
                if (getExternalParticipantType(participantNumber, call) == 2) {
                    Logger.w(Pair.create("VoipParticipantParseHelper", "getParticipantListByState"), "VOIP", Intrinsics.stringPlus(" handle inter AS group alias : ignore ", participantNumber));
                } else {
                    Pair<String, String> recipient = RecipientUtil.parseRecipient(participantNumber);
                    PhoneItem myPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(ctx);
                    String myPhoneNumber = myPhone.getInternationalNumber();
                    PhoneItem participant = getOrCreateRadioChannel(ctx, recipient);
                    if (participant == null) {
                        participant = PhoneDataProvider.getInstance().getPhoneByNumber(recipient.first);
                        if (participant == null) {
                            // A new phone is marked synced unless recipient.second is blank or
                            // equals "OUTSIDE_SMARTMS".
                            boolean synced = (StringUtil.isBlank(recipient.second) || recipient.second.equals("OUTSIDE_SMARTMS")) ? false : true;
                            participant = PhoneDataProvider.getInstance().getOrCreatePhone(ctx, recipient.first, recipient.second, true, synced);
                        }
                    }
                    // getInternationalNumber of every resolved participant must be non-null for
                    // this comparison.
                    if (participant != null && !participant.getInternationalNumber().equals(myPhoneNumber)) {
                        participants.add(participant);
                    }
                }
            }
        }
        return participants;
    }

    /**
     * Returns the raw entries that are non-blank and classed as type 2 for the given call, keeping
     * array order. The blank check runs first, so null entries never reach
     * getExternalParticipantType.
     */
    public static ArrayList<String> getInterAsGroupAliases(CallAbstract call, String[] participantsList) {
        ArrayList<String> aliases = new ArrayList<>();
        if (!(participantsList == null || participantsList.length == 0)) {
            for (String participantNumber : participantsList) {
                if (!StringUtil.isBlank(participantNumber) && getExternalParticipantType(participantNumber, call) == 2) {
                    aliases.add(participantNumber);
                }
            }
        }
        return aliases;
    }

    /**
     * Resolves the participants listed under state to PhoneItems, skipping type 2 entries and
     * removing callerNumber first. New phones are created with synced set to !forRadioChannel. A
     * null map or a missing state gives an empty list. The entries must be non-null, because
     * classification calls startsWith on each one.
     */
    public static ArrayList<PhoneItem> getParticipantListByTag(final Map responseMap, final String state, Context ctx, boolean forRadioChannel, final String callerNumber) {
        if (responseMap == null) {
            return new ArrayList<>();
        }
        ArrayList<PhoneItem> participants = new ArrayList<>();
        ArrayList<String> participantsList = null;
        Object _participantsList = responseMap.get(state);
        if (_participantsList != null) {
            // Copying the list keeps the remove below from changing the list stored in
            // responseMap.
            participantsList = new ArrayList<>((ArrayList) _participantsList);
        }
        if (participantsList == null) {
            participantsList = new ArrayList<>();
        }
        if (!StringUtil.isBlank(callerNumber)) {
            // ArrayList.remove(Object) drops only the first equal entry. For example,
            // ["111","222","111"] with caller "111" becomes ["222","111"].
            participantsList.remove(callerNumber);
        }
        if (!participantsList.isEmpty()) {
            for (String participantNumber : participantsList) {
                int participantType = getExternalParticipantType(participantNumber, null);
                if (participantType == 2) {
                    Logger.w(Pair.create("VoipParticipantParseHelper", "getParticipantListByTag"), "VOIP", Intrinsics.stringPlus(" handle inter AS group alias : ignore ", participantNumber));
                } else {
                    Pair<String, String> recipient = RecipientUtil.parseRecipient(participantNumber);
                    PhoneItem myPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(ctx);
                    String myPhoneNumber = myPhone.getInternationalNumber();
                    PhoneItem participant = getOrCreateRadioChannel(ctx, recipient);
                    if (participant == null) {
                        participant = PhoneDataProvider.getInstance().getPhoneByNumber(recipient.first);
                        if (participant == null) {
                            participant = PhoneDataProvider.getInstance().getOrCreatePhone(ctx, recipient.first, recipient.second, true, !forRadioChannel);
                        }
                    }
                    if (participant != null) {
                        participant.getInternationalNumber().equals(myPhoneNumber);
                        participants.add(participant);
                    }
                }
            }
        }
        return participants;
    }

    /**
     * Finds the current user's entry in "InCallDurations" by matching the key's part before '@'.
     * It returns a pair of the start time in epoch milliseconds and the duration in milliseconds.
     * It returns null when the map is absent or no key matches, which means the user never joined.
     * responseMap must be non-null.
     */
    public static Pair<Long, Long> getVoipInCallDuration(Context ctx, Map responseMap) {
        Map inCallDurations = (Map) responseMap.get("InCallDurations");
        if (inCallDurations != null) {
            PhoneItem myPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(ctx);
            String myPhoneNumber = myPhone.getInternationalNumber();
            Iterator<String> iterator = inCallDurations.keySet().iterator();
            Map durationData = null;
            while (iterator.hasNext()) {
                String key = iterator.next();
                String[] split = key.split("@");
                String phone = split[0];
                if (!(StringUtil.isBlank(phone) || !phone.equals(myPhoneNumber))) {
                    durationData = (Map) inCallDurations.get(key);
                    break;
                }
            }
            if (durationData != null) {
                Long startDate = DateUtil.parseDate((String) durationData.get("StartDate")).getTime();
                // Duration must be a Double holding seconds. It is truncated before scaling, so
                // 12.7 becomes 12 and then 12000 ms.
                Long duration = ((Double) durationData.get("Duration")).longValue() * 1000;
                return new Pair<>(startDate, duration);
            }
            Logger.d(Pair.create("VoipParticipantParseHelper", "getVoipInCallDuration"), "VOIP", "getVoipInCallDuration : 'myPhoneNumber' doesn't exist in InCallDurations map -> user has no joined the session (busy, unanswering, or declined)");
        }
        return null;
    }

    /**
     * Returns the current user's entry from "InvitationTimes" parsed to epoch milliseconds. It
     * returns 0 when the map is absent, no key matches or the matched value is blank. Keys are
     * matched as in getClientSessionId.
     */
    public static long getVoipInvitationTime(Context ctx, Map responseMap) {
        Map invitationTimes = (Map) responseMap.get("InvitationTimes");
        if (invitationTimes != null) {
            PhoneItem myPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(ctx);
            String myPhoneNumber = myPhone.getInternationalNumber();
            Iterator<String> iterator = invitationTimes.keySet().iterator();
            String invitationTime = null;
            // The loop stops at the first matching key or when the keys run out, which is an
            // ordinary scan with an early exit.
            while (true) {
                if (iterator.hasNext()) {
                    String key = iterator.next();
                    String[] split = key.split("@");
                    String phone = split[0];
                    if (!(StringUtil.isBlank(phone) || !phone.equals(myPhoneNumber))) {
                        invitationTime = (String) invitationTimes.get(key);
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!StringUtil.isBlank(invitationTime)) {
                return DateUtil.parseDate(invitationTime).getTime();
            }
        }
        return 0;
    }
}
