package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.mybusiness.helper.MyBusinessFileStorage;

import com.dormeren.smartms.ui.activity.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * MyBusiness (issue 36): after the sign-in the server sends the organization's process templates (ProcessTemplates);
 * the app stores them and downloads each template's package over HTTP, which it unzips into the template's folder.
 */
public class MyBusinessTest extends OnSignInScreen {

    static final String TEMPLATE = "5f0c2a1e-7b3d-4c1a-9e22-1a2b3c4d5e6f";

    @Test
    public void theOrganizationsTemplateReachesTheApp() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        assertEquals(MainActivity.class, trail.get(trail.size() - 1).getClass());

        File form = new File(MyBusinessFileStorage.getTemplatesFolderPath(TEMPLATE), "template/template.json");
        assertTrue(server.sipSide().received() + "\n" + server.httpSide().received(), AppStart.settleUntil(form::exists));
        assertTrue(server.httpSide().received().toString(), server.httpSide().received().stream()
                .anyMatch(line -> line.startsWith("GET /template_download/" + TEMPLATE + "/1 -> 200")));
    }
}
