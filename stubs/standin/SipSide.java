/*
 * A stand-in for the app's messaging server, on this machine's loopback (see StandInServer): the SIP side,
 * over TCP with JSON bodies, on the JAIN-SIP stack (jain-sip-ri). It answers the app's sign-in
 * (REGISTER FirstConnection, FirstConnectionConfirmation, Authentication) and its requests from the
 * Directory, and after an Authentication it sends the organization's settings (CugSettingsRare).
 */
package standin;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;
import gov.nist.javax.sip.stack.SIPTransaction;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.SipURI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ExtensionHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SipSide implements SipListener {

    /** The back-end version this stand-in reports to the app. */
    public static final String BACKEND_VERSION = "1.0.0";

    private final Directory directory;
    private final HeaderFactoryImpl headers = new HeaderFactoryImpl();
    private final AddressFactoryImpl addresses = new AddressFactoryImpl();
    private final MessageFactoryImpl messages = new MessageFactoryImpl();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong cseq = new AtomicLong(1);
    private final Map<String, Service> services = new ConcurrentHashMap<>();
    private SipStackImpl stack;
    private ListeningPoint listeningPoint;
    private SipProvider provider;

    /** An answer: the status (200 or 500, the two the app reads), its JSON body and extra headers. */
    static final class Answer {
        final int status;
        final JSONObject body;
        final List<String[]> headers = new ArrayList<>();
        Runnable then;

        Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A request kind (ServiceMessageType, else MessageType) of an authenticated session that another file of this stand-in answers. */
    interface Service {
        Answer answer(Directory.Device from, Request request, JSONObject body) throws JSONException;
    }

    /** Whether messages wait for the device's user (Authentication's messageswaiting); the messaging part sets it. */
    java.util.function.Predicate<Directory.Device> messagesWaiting = device -> false;
    /** Whether the server keeps conversations of the device's user (Authentication's ConversationsList); the messaging part sets it. */
    java.util.function.Predicate<Directory.Device> conversationsKept = device -> false;
    /** Sends the device its user's conversations (ConversationsList) when its Authentication said so; the messaging part sets it. */
    java.util.function.Consumer<Directory.Device> conversationsList = device -> { };
    /** Told of each device whose Authentication was accepted, after the settings went out. */
    final List<java.util.function.Consumer<Directory.Device>> sessionListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Lets another file of this stand-in answer one request kind. */
    void serve(String kind, Service service) {
        services.put(kind, service);
    }

    /** Settings another file of this stand-in adds to a user's CugSettingsRare (e.g. the emergency profile). */
    interface SettingsPart {
        void addTo(Directory.User user, JSONObject settings) throws JSONException;
    }

    /** Another file of this stand-in that follows a request kind a third file answers (e.g. emergency DISPLAY messages). */
    interface Watcher {
        void saw(Directory.Device from, String kind, Request request, JSONObject body, Answer answer) throws JSONException;
    }

    private final List<Watcher> watchers = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Lets another file of this stand-in see each served request and its answer. */
    void watch(Watcher watcher) {
        watchers.add(watcher);
    }

    private final List<SettingsPart> settingsParts = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Lets another file of this stand-in add settings to the CugSettingsRare sent after an Authentication. */
    void addSettings(SettingsPart part) {
        settingsParts.add(part);
    }

    /** The user's CugSettingsRare with the settings the other files add. */
    JSONObject settingsOf(Directory.User user) {
        JSONObject settings = cugSettingsRare(user);
        try {
            for (SettingsPart part : settingsParts) {
                part.addTo(user, settings);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return settings;
    }

    static Answer ok(JSONObject body) {
        return new Answer(200, body);
    }

    void log(String line) {
        received.add(line);
    }

    public SipSide(Directory directory) {
        this.directory = directory;
    }

    /** Listens on 127.0.0.1 over TCP, on a free port the system picks; returns it. */
    public int start() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        Properties properties = new Properties();
        // Its own stack object, not SipFactory's shared one (the app resets that factory).
        properties.setProperty("javax.sip.STACK_NAME", "standin-sip-" + port);
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        properties.setProperty("gov.nist.javax.sip.REENTRANT_LISTENER", "false");
        stack = new SipStackImpl(properties);
        stack.start();
        listeningPoint = stack.createListeningPoint(java.net.InetAddress.getLoopbackAddress().getHostAddress(), port, "TCP");
        provider = stack.createSipProvider(listeningPoint);
        provider.addSipListener(this);
        return port;
    }

    public int port() {
        return listeningPoint.getPort();
    }

    /** The SIP server address the configuration lookup hands the app: this side's host (the port is a setting of its own). */
    public String subscriptionServerFqdn() {
        return listeningPoint.getIPAddress();
    }

    public void stop() {
        if (stack != null) {
            stack.stop();
            stack = null;
        }
    }

    /** What this side received and answered, one line each. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        try {
            ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
                    : provider.getNewServerTransaction(request);
            String kind = Request.REGISTER.equals(request.getMethod()) ? header(request, "RegisterType") : serviceName(request);
            Answer answer;
            try {
                JSONObject body = body(request);
                answer = Request.REGISTER.equals(request.getMethod())
                        ? register(kind, request, body, (SIPTransaction) transaction) : service(kind, request);
            } catch (JSONException e) {
                answer = error("MSG_INVALID");
            }
            Response response = messages.createResponse(answer.status, request);
            for (String[] header : answer.headers) {
                response.addHeader(headers.createHeader(header[0], header[1]));
            }
            if (answer.body != null) {
                response.setContent(answer.body.toString(), headers.createContentTypeHeader("application", "json"));
            }
            transaction.sendResponse(response);
            received.add(request.getMethod() + " " + kind + " from " + user(request) + " " + text(request) + " -> "
                    + answer.status + (answer.body != null ? " " + answer.body : ""));
            if (answer.then != null) {
                answer.then.run();
            }
        } catch (Exception e) {
            received.add(request.getMethod() + " from " + user(request) + " failed: " + e);
        }
    }

    /** The three REGISTER kinds of the sign-in. */
    private Answer register(String kind, Request request, JSONObject body, SIPTransaction transaction) throws JSONException {
        String deviceId = header(request, "DeviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            return error("BAD_DEVICEID");
        }
        Directory.Device signedIn = directory.device(deviceId);
        if (signedIn != null && signedIn.sessionCallId != null) {
            // The app sends its later requests on the Call-ID of its last REGISTER (SipConnection): the session follows it.
            directory.openSession(signedIn, ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId(),
                    transaction.getPeerPacketSourceAddress().getHostAddress(), transaction.getPeerPacketSourcePort());
        }
        if ("FirstConnection".equals(kind) || "FirstConnectionConfirmation".equals(kind)) {
            Directory.Organization organization = directory.organization(body.optString("OrganizationIdentifier", null));
            Directory.User user = organization == null ? null : organization.user(user(request));
            if (user == null) {
                return error("NUMBER_NOT_ALLOWED");
            }
            JSONObject answer = new JSONObject();
            if ("FirstConnection".equals(kind)) {
                // The app asks for an activation code (GetActivationCode): it is sent to the user out of
                // band; otherwise the user types the one the administrator handed out.
                boolean send = body.optBoolean("GetActivationCode", false);
                String sentTo = directory.firstConnection(user, deviceId, send);
                answer.put("GetActivationCode", sentTo != null);
                answer.put("DisplayTokenInput", sentTo == null);
                answer.put("SmsEnabled", sentTo != null && sentTo.equals(user.phone));
                answer.put("IsSubscriberEmail", sentTo != null && sentTo.equals(user.email));
                if (sentTo != null && sentTo.equals(user.email)) {
                    answer.put("EmailSentTo", sentTo);
                }
                answer.put("TokenWithPSK", false);
                answer.put("UseTokenAuthentication", false);
                return new Answer(200, answer);
            }
            String password = directory.confirm(user, deviceId, body.optString("AuthenticationToken", null));
            if (password == null) {
                return error("BAD_AUTHENTICATION_TOKEN");
            }
            return new Answer(200, answer.put("Password", password));
        }
        if ("Authentication".equals(kind) || "AuthenticationConfirmation".equals(kind)) {
            // A new device may sign in with its user's own password (an NFC login tag carries it).
            Directory.Device device = signedIn != null ? signedIn
                    : directory.signIn(user(request), deviceId, header(request, "Password"));
            if (device == null) {
                return error("BAD_DEVICEID");
            }
            if (device.user != device.user.organization.user(user(request)) || !directory.passwordMatches(device, header(request, "Password"))) {
                return error("AUTH_BAD_PASSWORD");
            }
            String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
            directory.openSession(device, callId, transaction.getPeerPacketSourceAddress().getHostAddress(),
                    transaction.getPeerPacketSourcePort());
            // The conversations go out when the app asks for them (ConversationsListRequest) and the server keeps some.
            boolean conversations = Boolean.parseBoolean(header(request, "ConversationsListRequest")) && conversationsKept.test(device);
            JSONObject answerBody = new JSONObject().put("BackendVersion", BACKEND_VERSION)
                    .put("ConversationsList", conversations).put("ProcessesList", false);
            Answer answer = new Answer(200, answerBody);
            // Whether messages wait for the user (the messaging part keeps them).
            answer.headers.add(new String[]{"messageswaiting", String.valueOf(messagesWaiting.test(device))});
            Directory.Organization organization = device.user.organization;
            // The settings go out when the app's copy is older than the organization's.
            if (!String.valueOf(organization.settingsTimestamp).equals(header(request, "CugSettingsRareTimestamp"))) {
                answer.then = () -> sendService(device, "CugSettingsRare", settingsOf(device.user));
            }
            Runnable settings = answer.then;
            answer.then = () -> {
                if (settings != null) {
                    settings.run();
                }
                for (java.util.function.Consumer<Directory.Device> listener : sessionListeners) {
                    listener.accept(device);
                }
                if (conversations) {
                    conversationsList.accept(device);
                }
            };
            return answer;
        }
        return error("MSG_INVALID");
    }

    /** A request of an authenticated session (MESSAGE with MessageType / ServiceMessageType). */
    private Answer service(String kind, Request request) {
        Directory.Device device = directory.session(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId());
        if (device == null) {
            return error("MSG_INVALID");
        }
        if ("GetNewMessages".equals(kind) && !services.containsKey(kind)) {
            Answer answer = new Answer(200, null);
            answer.headers.add(new String[]{"messageswaiting", "false"});
            return answer;
        }
        if ("TermsOfUseAccepted".equals(kind)) {
            // The first-run wizard's answer to the terms of use.
            try {
                directory.acceptTermsOfUse(device, body(request).optBoolean("IsTermsOfUseAccepted", false));
            } catch (JSONException e) {
                return error("MSG_INVALID");
            }
            return new Answer(200, null);
        }
        Service service = services.get(kind);
        if (service != null) {
            try {
                JSONObject body = body(request);
                Answer answer = service.answer(device, request, body);
                for (Watcher watcher : watchers) {
                    watcher.saw(device, kind, request, body, answer);
                }
                return answer;
            } catch (JSONException e) {
                return error("MSG_INVALID");
            }
        }
        return error("MSG_INVALID");
    }

    /** The organization's settings for its user, in the shape CugSettingsRareTask2 reads. */
    static JSONObject cugSettingsRare(Directory.User user) {
        try {
            JSONObject settings = new JSONObject();
            settings.put("CugTimestamp", String.valueOf(user.organization.settingsTimestamp));
            settings.put("Msisdn", user.login);
            settings.put("FirstName", user.firstName);
            settings.put("LastName", user.lastName);
            settings.put("IsGuest", false);
            settings.put("AllowOrganizationLockChange", false);
            if (user.position != null) {
                settings.put("Position", user.position);
            }
            if (user.email != null) {
                settings.put("Email", user.email);
            }
            return settings;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a SERVICE request to the device, on its own connection and in its session (Call-ID). */
    void sendService(Directory.Device device, String serviceMessageType, JSONObject body) {
        send(device, "standin", serviceMessageType, body.toString(), "MessageType", "SERVICE", "ServiceMessageType", serviceMessageType);
    }

    /**
     * Sends a MESSAGE to the device, on its own connection and in its session (Call-ID), from the given user,
     * with the given headers (name, value, name, value ...) and body; what = the log's name of it.
     */
    void send(Directory.Device device, String from, String what, String body, String... extraHeaders) {
        try {
            SipURI target = addresses.createSipURI(device.user.login, device.peerHost);
            target.setPort(device.peerPort);
            target.setTransportParam("tcp");
            SipURI self = addresses.createSipURI(from, listeningPoint.getIPAddress());
            Request request = messages.createRequest(target, Request.MESSAGE,
                    headers.createCallIdHeader(device.sessionCallId),
                    headers.createCSeqHeader(cseq.getAndIncrement(), Request.MESSAGE),
                    headers.createFromHeader(addresses.createAddress(self), UUID.randomUUID().toString().substring(0, 8)),
                    headers.createToHeader(addresses.createAddress(addresses.createSipURI(device.user.login, listeningPoint.getIPAddress())), null),
                    new ArrayList<>(Collections.singletonList(headers.createViaHeader(listeningPoint.getIPAddress(), listeningPoint.getPort(), "tcp", null))),
                    headers.createMaxForwardsHeader(70));
            for (int i = 0; i + 1 < extraHeaders.length; i += 2) {
                request.addHeader(headers.createHeader(extraHeaders[i], extraHeaders[i + 1]));
            }
            request.setContent(body, headers.createContentTypeHeader("application", "json"));
            ClientTransaction transaction = provider.getNewClientTransaction(request);
            transaction.sendRequest();
            received.add("sent MESSAGE " + what + " to " + device.user + " " + body);
        } catch (Exception e) {
            received.add("sending " + what + " to " + device.user + " failed: " + e);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        received.add("answer " + response.getStatusCode() + " to " + response.getHeader("CSeq").toString().trim()
                + " from " + user(response.getHeader(javax.sip.header.ToHeader.NAME)));
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        received.add("no answer to " + (event.getClientTransaction() != null ? event.getClientTransaction().getRequest().getMethod() : "a request"));
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
        received.add("connection " + event.getHost() + ":" + event.getPort() + " closed");
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }

    static Answer error(String error) {
        try {
            return new Answer(500, new JSONObject().put("error", error));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ServiceMessageType of a SERVICE request, else its MessageType. */
    private static String serviceName(Request request) {
        String type = header(request, "MessageType");
        return "SERVICE".equalsIgnoreCase(type) ? header(request, "ServiceMessageType") : type;
    }

    static String header(javax.sip.message.Message message, String name) {
        Header header = message.getHeader(name);
        if (header instanceof ExtensionHeader) {
            return ((ExtensionHeader) header).getValue();
        }
        return header == null ? null : header.toString().substring(name.length() + 1).trim();
    }

    private static String user(Request request) {
        return user(request.getHeader(FromHeader.NAME));
    }

    private static String user(Header addressHeader) {
        if (addressHeader instanceof javax.sip.header.HeaderAddress
                && ((javax.sip.header.HeaderAddress) addressHeader).getAddress().getURI() instanceof SipURI) {
            return ((SipURI) ((javax.sip.header.HeaderAddress) addressHeader).getAddress().getURI()).getUser();
        }
        return null;
    }

    private static String text(Request request) {
        byte[] raw = request.getRawContent();
        return raw == null ? "" : new String(raw, StandardCharsets.UTF_8).trim();
    }

    private static JSONObject body(Request request) throws JSONException {
        String text = text(request);
        if (text.startsWith("--")) {
            // A multipart/mixed body (a message with its attachment's thumbnail): the JSON part is the body.
            String boundary = text.substring(0, text.indexOf('\n')).trim();
            int start = text.indexOf('{');
            int end = start < 0 ? -1 : text.indexOf(boundary, start);
            text = end < 0 ? "" : text.substring(start, end).trim();
        }
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }
}
