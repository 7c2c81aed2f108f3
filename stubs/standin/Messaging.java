/*
 * A part of the server stand-in (see StandInServer): conversations, messages, attachments and contacts.
 * It answers on the SIP side (SipSide.serve) and the HTTP side (HttpSide.route) from the Directory's state:
 * it relays a DISPLAY message to its recipients' signed-in devices and keeps it for those without one (each
 * user's stored messages, which GetNewMessages hands out), answers the sender with the reception time, and
 * sends a signed-in device its organization's users (CugSubscribers) and its groups (CugGroups); a "group:<id>"
 * recipient is the group's members.
 * It keeps each conversation's history: a device whose sign-in asks for them gets its user's conversations
 * (ConversationsList), whose pages it asks for with ConversationRequest (MessagesList). A user whose devices keep in
 * step (CugSettingsFrequent's SynchronizeWithOtherDevices) tells it of a conversation deleted on one of them
 * (DeleteConversation): it is dropped from the user's kept conversations.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.sip.message.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Messaging {

    /** The headers of a DISPLAY message that go from its sender to its recipients as they came. */
    private static final String[] RELAYED_HEADERS = {"MediaType", "MessageClientId", "GroupMessage", "AttachmentId", "AttachmentSize"};

    private static final Map<StandInServer, Messaging> PARTS = new HashMap<>();

    /** A message as the server relays it: its sender, its headers (name, value ...) and its JSON body. */
    public static final class Stored {
        public final Directory.User from;
        public final List<String> headers;
        public final String body;
        /** Its server message id in its conversation's history (0 for what is kept out of one, a deletion). */
        long messageId;

        Stored(Directory.User from, List<String> headers, String body) {
            this.from = from;
            this.headers = headers;
            this.body = body;
        }

        /** The value of the header of this name (case ignored), or null. */
        public String header(String name) {
            for (int i = 0; i + 1 < headers.size(); i += 2) {
                if (headers.get(i).equalsIgnoreCase(name)) {
                    return headers.get(i + 1);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "from " + from + " " + headers + " " + body;
        }
    }

    private final StandInServer server;
    /** Each user's messages not yet handed to a device of theirs. */
    private final Map<Directory.User, List<Stored>> stored = new HashMap<>();
    /**
     * A conversation as the server keeps it: its server conversation id, its participants (a group's id for a
     * group conversation) and every DISPLAY message relayed in it, oldest first, which ConversationRequest pages.
     */
    private static final class Conversation {
        final long id;
        final Set<Directory.User> participants;
        final String groupId;
        final List<Stored> messages = new ArrayList<>();

        Conversation(long id, Set<Directory.User> participants, String groupId) {
            this.id = id;
            this.participants = participants;
            this.groupId = groupId;
        }
    }

    /** The conversations, in the order they began. */
    private final List<Conversation> conversations = new ArrayList<>();
    /** The last server message id given. */
    private long lastMessageId;
    /** Users whose messaging the organization has suspended: the server refuses messages to them. */
    private final Set<Directory.User> suspended = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    /** Each signed-in device's sends, in order: the server sends a device its next request once it answered the last. */
    private final Map<Directory.Device, java.util.concurrent.ExecutorService> outgoing = new HashMap<>();

    private Messaging(StandInServer server) {
        this.server = server;
    }

    /** Registers this part's requests on the server's two sides. */
    static void install(StandInServer server) {
        Messaging messaging = new Messaging(server);
        synchronized (PARTS) {
            PARTS.put(server, messaging);
        }
        SipSide sip = server.sipSide();
        sip.serve("DISPLAY", messaging::display);
        sip.serve("GetNewMessages", messaging::getNewMessages);
        sip.serve("DeleteMessage", messaging::deleteMessage);
        sip.serve("ConversationRequest", messaging::conversationRequest);
        sip.serve("DeleteConversation", messaging::deleteConversation);
        sip.messagesWaiting = device -> !messaging.storedFor(device.user).isEmpty();
        sip.sessionListeners.add(messaging::sendSubscribersWhenAnswered);
        sip.sessionListeners.add(messaging::sendFrequentSettings);
        sip.conversationsKept = device -> !messaging.conversationsOf(device.user).isEmpty();
        sip.conversationsList = device -> messaging.whenAnswered(device, () -> messaging.sendConversations(device));
        // The organization's messaging switches (whether a text may ask for acknowledgement) go out in its settings.
        sip.addSettings((user, settings) -> {
            for (Iterator<String> keys = user.organization.messaging.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, user.organization.messaging.get(key));
            }
        });
    }

    private static Messaging of(StandInServer server) {
        synchronized (PARTS) {
            return PARTS.get(server);
        }
    }

    /**
     * Plays the client of the user [fromLogin] (who has no app here): sends [text] to the user [toLogin] of the
     * same organization through the server, as that user's app sends a text message; returns what was relayed.
     */
    public static Stored sendAs(StandInServer server, String organization, String fromLogin, String toLogin, String text) {
        Directory.Organization org = server.directory().organization(organization);
        Directory.User from = org.user(fromLogin);
        Directory.User to = org.user(toLogin);
        try {
            JSONObject body = new JSONObject().put("Content", text).put("RequiresAck", false).put("IsHidden", false);
            List<String> headers = new ArrayList<>(List.of("MediaType", "text", "MessageClientId", UUID.randomUUID().toString(),
                    "GroupMessage", "false"));
            Messaging messaging = of(server);
            return messaging.relay(from, List.of(to), messaging.address(to), headers, body.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As sendAs, with the message's own headers (name, value ...) and JSON body (e.g. an attachment's, MessagingFiles). */
    static Stored sendAs(StandInServer server, String organization, String fromLogin, String toLogin, List<String> headers, JSONObject body) {
        Directory.Organization org = server.directory().organization(organization);
        Messaging messaging = of(server);
        Directory.User to = org.user(toLogin);
        return messaging.relay(org.user(fromLogin), List.of(to), messaging.address(to), headers, body.toString());
    }

    /** Suspends (or restores) the messaging of the user [login] of [organization]: while suspended, messages to them are refused. */
    public static void suspend(StandInServer server, String organization, String login, boolean suspended) {
        Directory.User user = server.directory().organization(organization).user(login);
        if (suspended) {
            of(server).suspended.add(user);
        } else {
            of(server).suspended.remove(user);
        }
    }

    /** The messages kept for the user [login] of [organization] (not yet fetched by a device of theirs). */
    public static List<Stored> storedFor(StandInServer server, String organization, String login) {
        return of(server).storedFor(server.directory().organization(organization).user(login));
    }

    private List<Stored> storedFor(Directory.User user) {
        synchronized (stored) {
            return new ArrayList<>(stored.getOrDefault(user, List.of()));
        }
    }

    /** A DISPLAY message from a device: relayed to each recipient of its SWTo; the answer carries the reception time. */
    private SipSide.Answer display(Directory.Device device, Request request, JSONObject body) {
        String swTo = SipSide.header(request, "SWTo");
        Set<Directory.User> recipients = new LinkedHashSet<>();
        for (String entry : swTo == null ? new String[0] : swTo.split(",")) {
            String name = entry.trim().split("@")[0];
            // A "group:<GroupId>" entry stands for the group's members.
            for (Directory.User user : name.startsWith("group:") ? groupMembers(device.user.organization, name.substring(6))
                    : java.util.Collections.singletonList(device.user.organization.user(name))) {
                if (user != null && user != device.user && !suspended.contains(user)) {
                    recipients.add(user);
                }
            }
        }
        if (recipients.isEmpty()) {
            return SipSide.error("RECIPIENT_NOT_FOUND");
        }
        List<String> headers = new ArrayList<>();
        for (String name : RELAYED_HEADERS) {
            String value = SipSide.header(request, name);
            if (value != null) {
                headers.add(name);
                headers.add(value);
            }
        }
        Stored relayed = relay(device.user, new ArrayList<>(recipients), swTo, headers, body.toString());
        SipSide.Answer answer = new SipSide.Answer(200, null);
        answer.headers.add(new String[]{"messagereceptiontime", relayed.header("messagereceptiontime")});
        return answer;
    }

    /**
     * Relays a message of [from] to each recipient: sent to their signed-in devices, kept for them when they
     * have none. The server adds the sender, the recipients and the reception time.
     */
    private Stored relay(Directory.User from, List<Directory.User> recipients, String swTo, List<String> headers, String body) {
        List<String> all = new ArrayList<>(List.of("MessageType", "DISPLAY"));
        all.addAll(headers);
        all.addAll(List.of("SWFrom", address(from), "SWTo", swTo, "messagereceptiontime", now()));
        Stored message = new Stored(from, all, body);
        keep(from, recipients, swTo, message);
        for (Directory.User recipient : recipients) {
            List<Directory.Device> devices = signedIn(recipient);
            if (devices.isEmpty()) {
                synchronized (stored) {
                    stored.computeIfAbsent(recipient, u -> new ArrayList<>()).add(message);
                }
                server.sipSide().log("kept DISPLAY for " + recipient + " " + message);
            }
            for (Directory.Device device : devices) {
                deliver(device, message, false);
            }
        }
        return message;
    }

    /**
     * Adds a relayed message to the history of its conversation (a "group:<id>" recipient's group, else the sender
     * and recipients), which begins with its first message; the message gets the next server message id.
     */
    private void keep(Directory.User from, List<Directory.User> recipients, String swTo, Stored message) {
        String groupId = null;
        for (String entry : swTo == null ? new String[0] : swTo.split(",")) {
            String name = entry.trim().split("@")[0];
            if (name.startsWith("group:")) {
                groupId = name.substring(6);
            }
        }
        Set<Directory.User> participants = new LinkedHashSet<>(recipients);
        participants.add(from);
        synchronized (conversations) {
            Conversation conversation = null;
            for (Conversation each : conversations) {
                if (groupId != null ? groupId.equals(each.groupId) : each.groupId == null && each.participants.equals(participants)) {
                    conversation = each;
                }
            }
            if (conversation == null) {
                conversation = new Conversation(conversations.size() + 1, participants, groupId);
                conversations.add(conversation);
            }
            conversation.participants.addAll(participants);
            message.messageId = ++lastMessageId;
            conversation.messages.add(message);
        }
    }

    /**
     * ConversationRequest from a device: a page of the history of the conversation ServerConversationId that its user
     * takes part in, the MessagesCount newest messages older than OldestServerMessageId (when given), sent to the
     * device as MessagesList with the app's ClientConversationId, MoreMessages telling whether older ones remain.
     */
    private SipSide.Answer conversationRequest(Directory.Device device, Request request, JSONObject body) throws JSONException {
        long oldest = body.optLong("OldestServerMessageId", 0L);
        List<Stored> older = new ArrayList<>();
        synchronized (conversations) {
            Conversation conversation = null;
            for (Conversation each : conversations) {
                if (each.id == body.optLong("ServerConversationId") && each.participants.contains(device.user)) {
                    conversation = each;
                }
            }
            if (conversation == null) {
                return SipSide.error("CONVERSATION_NOT_FOUND");
            }
            for (Stored message : conversation.messages) {
                if (oldest == 0L || message.messageId < oldest) {
                    older.add(message);
                }
            }
        }
        int first = Math.max(0, older.size() - body.optInt("MessagesCount", older.size()));
        JSONArray messages = new JSONArray();
        for (Stored message : older.subList(first, older.size())) {
            JSONObject sipHeaders = new JSONObject();
            for (int i = 0; i + 1 < message.headers.size(); i += 2) {
                sipHeaders.put(message.headers.get(i), message.headers.get(i + 1));
            }
            messages.put(new JSONObject().put("MessageId", message.messageId).put("SipHeaders", sipHeaders)
                    .put("Content", new JSONObject(message.body)));
        }
        JSONObject page = new JSONObject().put("ClientConversationId", body.getString("ClientConversationId"))
                .put("MoreMessages", first > 0).put("Messages", messages);
        SipSide.Answer answer = new SipSide.Answer(200, null);
        answer.then = () -> server.sipSide().sendService(device, "MessagesList", page);
        return answer;
    }

    /**
     * DeleteConversation from a device: the user's conversation its body names (Msisdn, the other participant's
     * number, "@host" after it; ThreadId, its server conversation id; GroupId) is dropped from the user's kept ones.
     */
    private SipSide.Answer deleteConversation(Directory.Device device, Request request, JSONObject body) {
        String msisdn = body.optString("Msisdn").split("@")[0].replace("+", "");
        synchronized (conversations) {
            for (Conversation each : conversationsOf(device.user)) {
                boolean named = each.groupId != null ? each.groupId.equals(body.optString("GroupId"))
                        : String.valueOf(each.id).equals(body.optString("ThreadId")) || each.participants.size() == 2
                        && each.participants.stream().anyMatch(user -> user != device.user && login(user).equals(msisdn));
                if (named) {
                    each.participants.remove(device.user);
                    return new SipSide.Answer(200, null);
                }
            }
        }
        return SipSide.error("CONVERSATION_NOT_FOUND");
    }

    /** After a sign-in, to a user whose devices keep in step: CugSettingsFrequent with SynchronizeWithOtherDevices. */
    private void sendFrequentSettings(Directory.Device device) {
        if (device.user.synchronizeWithOtherDevices) {
            whenAnswered(device, () -> {
                try {
                    server.sipSide().sendService(device, "CugSettingsFrequent", new JSONObject()
                            .put("CugTimestamp", String.valueOf(device.user.organization.settingsTimestamp)).put("SynchronizeWithOtherDevices", true));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /** The conversations the user takes part in, in the order they began. */
    private List<Conversation> conversationsOf(Directory.User user) {
        List<Conversation> kept = new ArrayList<>();
        synchronized (conversations) {
            for (Conversation each : conversations) {
                if (each.participants.contains(user)) {
                    kept.add(each);
                }
            }
        }
        return kept;
    }

    /**
     * The user's conversations, as ConversationsList (all in one, MoreConversations false): each one's
     * ServerConversationId, its Participants' numbers (its GroupId for a group's) and MoreMessages, whether its
     * history holds messages, which the device pages with ConversationRequest.
     */
    private void sendConversations(Directory.Device device) {
        try {
            JSONArray list = new JSONArray();
            synchronized (conversations) {
                for (Conversation conversation : conversationsOf(device.user)) {
                    JSONArray participants = new JSONArray();
                    for (Directory.User participant : conversation.participants) {
                        participants.put(login(participant));
                    }
                    JSONObject item = new JSONObject().put("ServerConversationId", conversation.id).put("Participants", participants)
                            .put("MoreMessages", !conversation.messages.isEmpty());
                    list.put(conversation.groupId != null ? item.put("GroupId", conversation.groupId) : item);
                }
            }
            server.sipSide().send(device, "standin", "ConversationsList", new JSONObject().put("Conversations", list).toString(),
                    "MessageType", "SERVICE", "ServiceMessageType", "ConversationsList", "MoreConversations", "false");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * DeleteMessage from a device: with DeleteForEveryone (when the organization allows it) the request goes on to the
     * other participants named in its SWTo (numbers, group ids), as the server's own DeleteMessage, so their apps
     * delete the message too; otherwise (a deletion on this device only) there is nothing to relay.
     */
    private SipSide.Answer deleteMessage(Directory.Device device, Request request, JSONObject body) throws JSONException {
        if (!body.optBoolean("DeleteForEveryone") || !device.user.organization.messaging.optBoolean("AllowEveryoneMessageDeletion")) {
            return body.optBoolean("DeleteForEveryone") ? SipSide.error("FORBIDDEN") : new SipSide.Answer(200, null);
        }
        String swTo = SipSide.header(request, "SWTo");
        Set<Directory.User> recipients = new LinkedHashSet<>();
        for (String entry : swTo == null ? new String[0] : swTo.split(",")) {
            String name = entry.trim().split("@")[0];
            Directory.User user = device.user.organization.user(name);
            for (Directory.User each : user != null ? List.of(user) : groupMembers(device.user.organization, name)) {
                if (each != device.user) {
                    recipients.add(each);
                }
            }
        }
        if (recipients.isEmpty()) {
            return SipSide.error("RECIPIENT_NOT_FOUND");
        }
        relayDeletion(device.user, recipients, body.getString("MessageClientId"));
        return new SipSide.Answer(200, null);
    }

    /**
     * Plays the client of [fromLogin]: deletes for everyone the message [sent] that user sent to [toLogin] (as
     * sendAs returned it), through the server as above.
     */
    public static Stored deleteForEveryoneAs(StandInServer server, String organization, String fromLogin, String toLogin, Stored sent) {
        Directory.Organization org = server.directory().organization(organization);
        return of(server).relayDeletion(org.user(fromLogin), Set.of(org.user(toLogin)), sent.header("MessageClientId"));
    }

    private Stored relayDeletion(Directory.User from, Set<Directory.User> recipients, String messageClientId) {
        try {
            String body = new JSONObject().put("MessageClientId", messageClientId).put("IsOutgoing", true)
                    .put("DeleteForEveryone", true).toString();
            Stored deletion = new Stored(from, List.of("MessageType", "SERVICE", "ServiceMessageType", "DeleteMessage",
                    "SWFrom", address(from)), body);
            for (Directory.User recipient : recipients) {
                List<Directory.Device> devices = signedIn(recipient);
                if (devices.isEmpty()) {
                    synchronized (stored) {
                        stored.computeIfAbsent(recipient, u -> new ArrayList<>()).add(deletion);
                    }
                    server.sipSide().log("kept DeleteMessage for " + recipient + " " + deletion);
                }
                for (Directory.Device device : devices) {
                    deliver(device, deletion, false);
                }
            }
            return deletion;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GetNewMessages: the messages kept for the user go to the asking device, the last one saying none wait. */
    private SipSide.Answer getNewMessages(Directory.Device device, Request request, JSONObject body) {
        List<Stored> waiting;
        synchronized (stored) {
            waiting = stored.remove(device.user);
        }
        SipSide.Answer answer = new SipSide.Answer(200, null);
        answer.headers.add(new String[]{"messageswaiting", String.valueOf(waiting != null)});
        if (waiting != null) {
            answer.then = () -> {
                for (int i = 0; i < waiting.size(); i++) {
                    deliver(device, waiting.get(i), i + 1 < waiting.size());
                }
            };
        }
        return answer;
    }

    private void deliver(Directory.Device device, Stored message, boolean moreWaiting) {
        List<String> headers = new ArrayList<>(message.headers);
        headers.addAll(List.of("messageswaiting", String.valueOf(moreWaiting), "iswebchatactive", "false"));
        String what = message.header("ServiceMessageType") != null ? message.header("ServiceMessageType") : "DISPLAY";
        whenAnswered(device, () -> server.sipSide().send(device, login(message.from), what, message.body, headers.toArray(new String[0])));
    }

    /**
     * After a sign-in, once the device answered what the server sent it (its settings: the app handles one
     * incoming request at a time), the organization's other users, then its groups.
     */
    private void sendSubscribersWhenAnswered(Directory.Device device) {
        whenAnswered(device, () -> sendSubscribers(device));
        whenAnswered(device, () -> sendGroups(device));
    }

    /**
     * Runs [send] on the device's own sender, after its earlier sends, once the device answered every request the
     * server sent it (or after 10 s): the app handles one incoming request at a time, and takes a request that comes
     * while an answer is pending for a sign that the earlier ones are stuck.
     */
    private void whenAnswered(Directory.Device device, Runnable send) {
        java.util.concurrent.ExecutorService sender;
        synchronized (outgoing) {
            sender = outgoing.computeIfAbsent(device, d -> java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "standin-sender");
                thread.setDaemon(true);
                return thread;
            }));
        }
        sender.execute(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (unanswered(device) > 0 && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
            send.run();
        });
    }

    /** How many requests the server sent to the device's user are not answered yet. */
    private int unanswered(Directory.Device device) {
        int count = 0;
        for (String line : server.sipSide().received()) {
            if (line.startsWith("sent MESSAGE ") && line.contains(" to " + device.user + " ")) {
                count++;
            } else if (line.startsWith("answer ") && line.endsWith(" from " + device.user.login)) {
                count--;
            }
        }
        return count;
    }

    /** The organization's other users, as CugSubscribers. */
    private void sendSubscribers(Directory.Device device) {
        try {
            Directory.Organization organization = device.user.organization;
            JSONArray subscribers = new JSONArray();
            for (Directory.User user : organization.users()) {
                if (user == device.user) {
                    continue;
                }
                JSONObject subscriber = new JSONObject().put("Msisdn", login(user)).put("FirstName", user.firstName)
                        .put("LastName", user.lastName).put("Type", "user").put("IsGuest", false);
                if (user.position != null) {
                    subscriber.put("Position", user.position);
                }
                if (user.email != null) {
                    subscriber.put("Email", user.email);
                }
                subscribers.put(subscriber);
            }
            server.sipSide().sendService(device, "CugSubscribers", new JSONObject()
                    .put("CugTimestamp", organization.settingsTimestamp).put("Subscribers", subscribers));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The members of the organization's group whose GroupId is [groupId] (none when unknown). */
    private static List<Directory.User> groupMembers(Directory.Organization organization, String groupId) {
        List<Directory.User> members = new ArrayList<>();
        for (int i = 0; i < organization.groups.length(); i++) {
            JSONObject group = organization.groups.optJSONObject(i);
            JSONArray logins = group.optJSONArray("members");
            for (int j = 0; String.valueOf(group.optLong("GroupId")).equals(groupId) && logins != null && j < logins.length(); j++) {
                members.add(organization.user(logins.optString(j)));
            }
        }
        return members;
    }

    /** The channel fields a group of the data file may carry, passed on in CugGroups as given. */
    private static final String[] CHANNEL_FIELDS = {"MultiChannelLevel", "GroupAutomaticConnection", "GroupDenyTransmission",
            "MulticastIpAddress"};

    /** The organization's groups the device's user is a member of, as CugGroups (GroupId, Name, their members' Msisdn). */
    private void sendGroups(Directory.Device device) {
        try {
            Directory.Organization organization = device.user.organization;
            JSONArray groups = new JSONArray();
            for (int i = 0; i < organization.groups.length(); i++) {
                JSONObject group = organization.groups.getJSONObject(i);
                List<Directory.User> members = groupMembers(organization, String.valueOf(group.getLong("GroupId")));
                if (!members.contains(device.user)) {
                    continue;
                }
                JSONArray msisdns = new JSONArray();
                for (Directory.User member : members) {
                    msisdns.put(new JSONObject().put("Msisdn", login(member)));
                }
                groups.put(new JSONObject(group, CHANNEL_FIELDS).put("GroupId", group.getLong("GroupId")).put("Name", group.getString("Name"))
                        .put("Member", true).put("CugTimestamp", organization.settingsTimestamp).put("Members", msisdns));
            }
            server.sipSide().sendService(device, "CugGroups", new JSONObject()
                    .put("CugTimestamp", organization.settingsTimestamp).put("Groups", groups));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Directory.Device> signedIn(Directory.User user) {
        List<Directory.Device> devices = new ArrayList<>();
        for (Directory.Device device : server.directory().devices()) {
            if (device.user == user && device.sessionCallId != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** How the app names a user: the digits of its phone number (the sign-in's user), else its login. */
    static String login(Directory.User user) {
        return user.phone != null ? user.phone.replace("+", "").replace(" ", "") : user.login;
    }

    private String address(Directory.User user) {
        return login(user) + "@" + server.sipHost();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
