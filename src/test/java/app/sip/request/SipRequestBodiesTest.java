package app.sip.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * SIP service MESSAGE requests: body and headers as SipConnection.buildRequest fills them
 * (a fresh JSON body through fillBodyParam, sent as getBody; then the request's own headers),
 * with the optional fields each request leaves out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SipRequestBodiesTest {

    /** The body as it goes on the wire, read back as JSON. */
    private static JSONObject sentBody(BaseRequest request) throws Exception {
        request.body = new JSONObject();
        request.fillBodyParam(request.body);
        return new JSONObject((String) request.getBody());
    }

    private static Map<String, String> sentHeaders(BaseRequest request) {
        Map<String, String> headers = new HashMap<>();
        request.fillHeaderParam(headers);
        return headers;
    }

    @Test
    public void getNewMessagesPollSendsHeadersAndAnEmptyBody() throws Exception {
        GetNewMessagesRequest request = new GetNewMessagesRequest(RuntimeEnvironment.getApplication());

        assertEquals(0, sentBody(request).length());
        Map<String, String> headers = sentHeaders(request);
        assertEquals("SERVICE", headers.get("MessageType"));
        assertEquals("GetNewMessages", headers.get("ServiceMessageType"));
        assertEquals("MESSAGE", request.getChannel());
        assertEquals(13, request.getRequestCode());
    }

    @Test
    public void conversationsListLeavesOutOldestIdOnTheFirstPageOnly() throws Exception {
        JSONObject firstPage = sentBody(new ConversationsListRequest(RuntimeEnvironment.getApplication(), 0, 20));
        assertEquals(20, firstPage.getInt("ConversationCount"));
        assertFalse(firstPage.has("OldestConversationId"));

        ConversationsListRequest next = new ConversationsListRequest(RuntimeEnvironment.getApplication(), 57, 20);
        JSONObject nextPage = sentBody(next);
        assertEquals(20, nextPage.getInt("ConversationCount"));
        assertEquals(57, nextPage.getInt("OldestConversationId"));
        assertEquals("ConversationsListRequest", sentHeaders(next).get("servicemessagetype"));
    }

    @Test
    public void userActivitySendsSensitivityUnlessMinusOneAndTheEventTypeAsHeader() throws Exception {
        UserActivityRequest withSensitivity =
                new UserActivityRequest(RuntimeEnvironment.getApplication(), "FALL", "2020-05-01T10:30:15Z", 5);
        JSONObject body = sentBody(withSensitivity);
        assertEquals("2020-05-01T10:30:15Z", body.getString("EventDate"));
        assertEquals(5, body.getInt("DradaVoAngularSensibility"));
        Map<String, String> headers = sentHeaders(withSensitivity);
        assertEquals("UserActivity", headers.get("servicemessagetype"));
        assertEquals("FALL", headers.get("EventType"));

        JSONObject without = sentBody(
                new UserActivityRequest(RuntimeEnvironment.getApplication(), "FALL", "2020-05-01T10:30:15Z", -1));
        assertEquals("2020-05-01T10:30:15Z", without.getString("EventDate"));
        assertFalse(without.has("DradaVoAngularSensibility"));
    }

    @Test
    public void voipRefusalSendsFlagsAsTextUnderKeysEndingWithASpace() throws Exception {
        VoipSessionRefusedRequest request = new VoipSessionRefusedRequest(RuntimeEnvironment.getApplication());
        request.sessionId = "s-1";
        request.reason = "BUSY";
        request.broadcastCall = true;
        request.emergencyCall = false;
        request.toId = "42";
        request.originalFrom = "alice";

        JSONObject body = sentBody(request);
        assertEquals("s-1", body.getString("SessionId"));
        assertEquals("BUSY", body.getString("Reason"));
        assertEquals("true", body.get("IsBroadcastCall "));
        assertFalse(body.has("IsBroadcastCall"));

        Map<String, String> headers = sentHeaders(request);
        assertEquals("VoipSessionInvitationRefused", headers.get("servicemessagetype"));
        assertEquals("smartms-voip@42", headers.get("SWTo"));
        assertEquals("false", headers.get("IsEmergencyCall "));
        assertEquals("alice", headers.get("OriginalFrom"));
        assertTrue(headers.containsKey("messagetype"));
    }
}
