package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.ui.activity.MainActivity;

import java.util.List;

import org.junit.Test;


/**
 * Signs in from the sign-in screen as a user does, against the server stand-in: the organization, the user's
 * number and the activation code the server sent lead through the wizard to the main screen.
 */
public class SignInTest extends OnSignInScreen {

    @Test
    public void theActivationCodeLeadsToTheMainScreen() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");

        Activity main = trail.get(trail.size() - 1);
        assertEquals(trail.toString(), MainActivity.class, main.getClass());
        // The main screen opens on its tabs: the conversations first.
        assertEquals("tab 1 (selected): ThreadFragmentKt", AppStart.tabs(main).get(0));
        // The wizard's accepted terms reached the server from the signed-in device.
        assertEquals("acmecorp/alice", server.directory().devices().get(0).user.toString());
        assertTrue(server.directory().devices().get(0).termsOfUseAccepted);
        // A password stored again (as a new sign-in stores the server's) is the one read back, not the one read before.
        account.AccountManager.putUserLoginPwd(main, "second password");
        assertEquals("second password", account.AccountManager.getUserLoginPwd(main));
    }
}
