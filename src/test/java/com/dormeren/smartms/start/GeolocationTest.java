package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Directory;
import standin.Emergency;

/**
 * A shared location: bob (played by the stand-in) shares his last position the server keeps into his
 * conversation with alice; her app stores the message with its location attachment.
 */
public class GeolocationTest extends OnSignInScreen {

    @Test
    public void aLocationSharedByBobIsStoredInHisConversation() throws Exception {
        AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Directory.Organization acme = server.directory().organization("acmecorp");
        Emergency emergency = Emergency.of(server);
        emergency.locateAs(acme.user("bob"), 45.764, 4.8357);
        emergency.shareLocationAs(acme.user("bob"), acme.user("alice"));

        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> MessageSendTest.rows("SELECT a.* FROM messages m"
                + " JOIN attachments a ON a.attachment_id = m.ref_attachment_id").contains("\"mLatitude\":\"45.764\"")));
    }
}
