package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dormeren.smartms.ui.activity.LoginActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/**
 * The app started to its sign-in screen and pointed at a fresh server stand-in, as a new user finds it. Each test
 * class runs in a process of its own (pom.xml), as the app does on a device.
 */
public abstract class OnSignInScreen extends OnHost {

    StandInServer server;
    Activity login;

    @Before
    public void startAppAndServer() throws Exception {
        server = AppStart.startStandIn();
        List<Activity> trail = AppStart.launchToFirstScreen();
        AppStart.pointAt(server);
        login = trail.get(trail.size() - 1);
        assertEquals(LoginActivity.class, login.getClass());
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
