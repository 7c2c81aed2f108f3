package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.R;

import java.util.List;

import org.junit.Test;

/** A wrong activation code is refused: the sign-in screen stays, showing the activation code's error. */
public class SignInRefusalTest extends OnSignInScreen {

    @Test
    public void aWrongActivationCodeIsRefusedOnTheSignInScreen() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "000000");

        assertEquals(1, trail.size());
        assertTrue(login.findViewById(R.id.code_error_hint).isShown());
    }
}
