package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.LoginActivity;
import com.dormeren.smartms.ui.activity.SplashScreenActivity;

import java.util.List;

import org.junit.Test;

/**
 * Starts the app as the README's start command does: the manifest's Application, then the launcher's
 * splash, which hands a device with no signed-in account to the sign-in screen.
 */
public class AppStartTest extends OnHost {

    @Test
    public void splashLeadsToTheSignInScreen() throws Exception {
        assertTrue(AppStart.startApplication() instanceof MainApplication);

        List<Activity> trail = AppStart.launchToFirstScreen();

        assertEquals(SplashScreenActivity.class, trail.get(0).getClass());
        Activity first = trail.get(trail.size() - 1);
        assertEquals(LoginActivity.class, first.getClass());
        assertFalse(first.isFinishing());
        View submit = first.findViewById(R.id.authentication_connect);
        assertTrue(submit.isShown());
        List<String> texts = AppStart.visibleTexts(first);
        assertTrue(texts.toString(), texts.contains(first.getString(R.string.join_organization)));
        assertTrue(texts.toString(), texts.contains(first.getString(R.string.next)));
    }
}
