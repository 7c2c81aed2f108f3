package com.dormeren.smartms.start;

import android.app.Activity;

import java.io.File;
import java.util.List;

import org.junit.Test;

import standin.StandInServer;

/**
 * The README's start command: starts the server stand-in (stubs/standin) and the app as a launcher does
 * (AppStart), prints each screen it passes through with the texts a user sees on it, and writes each screen's
 * picture as a PNG into the folder the start.out property names (target/start by default). Given an organization,
 * a user and an activation code (start.org, start.user, start.code), it signs in through the sign-in screen's
 * own fields and buttons and follows the screens that come, through the wizard to the main screen; without them
 * it stops at the sign-in screen.
 */
public class StartScreens extends OnHost {

    @Test
    public void start() throws Exception {
        File out = new File(System.getProperty("start.out", "target/start"));
        String organization = System.getProperty("start.org");
        StandInServer server = AppStart.startStandIn();
        try {
            System.out.println("== Application: " + AppStart.startApplication().getClass().getName());
            System.out.println("== Server stand-in: http on localhost:" + server.httpPort() + ", sip on " + server.sipHost());
            List<Activity> trail = AppStart.launchToFirstScreen();
            AppStart.pointAt(server);
            if (organization == null) {
                print(trail, 0, true, out);
            } else {
                // The sign-in screen is printed once, as it stands after the sign-in.
                Activity login = trail.get(trail.size() - 1);
                int shown = print(trail.subList(0, trail.size() - 1), 0, false, out);
                System.out.println("== Signing in: organization " + organization + ", user " + System.getProperty("start.user"));
                List<Activity> signedIn = AppStart.signIn(login, organization, System.getProperty("start.user", ""),
                        System.getProperty("start.code", ""));
                print(signedIn, shown, true, out);
            }
        } finally {
            server.stop();
        }
    }

    /** Prints each screen of the trail after the first `from` numbers, and writes its picture; answers the count. */
    private static int print(List<Activity> trail, int from, boolean last, File out) throws Exception {
        for (int i = 0; i < trail.size(); i++) {
            Activity activity = trail.get(i);
            boolean top = last && i == trail.size() - 1;
            int number = from + i + 1;
            System.out.println("== Screen " + number + ": " + activity.getClass().getName()
                    + (top ? " (on screen)" : " (handed over)"));
            for (String text : AppStart.visibleTexts(activity)) {
                System.out.println("   " + text);
            }
            for (String tab : AppStart.tabs(activity)) {
                System.out.println("   " + tab);
            }
            File png = AppStart.screenshot(activity, new File(out, number + "-" + activity.getClass().getSimpleName() + ".png"));
            System.out.println("   picture: " + png.getPath());
        }
        return from + trail.size();
    }
}
