package com.dormeren.smartms.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import app.mybusiness.helper.MyBusinessFileStorage;
import app.storage.SecureFileStorage;
import com.dormeren.smartms.R;
import java.io.File;
import java.util.List;
import androidx.appcompat.widget.Toolbar;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import resolver.FileEntryResolverKt;
import standin.Processes;

/**
 * MyBusiness, forward: a completed process's Forward, "Forward to other". The app uploads the process, the
 * server renders its PDF and tells the app (ProcessPdfReady); the app downloads it and offers it to share (an email chooser).
 */
public class MyBusinessForwardTest extends OnSignInScreen {

    @Test
    public void aCompletedProcessIsForwardedAsItsPdf() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        File form = new File(MyBusinessFileStorage.getTemplatesFolderPath(MyBusinessTest.TEMPLATE), "template/template.json");
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(form::exists));
        Activity completed = MyBusinessCompleteTest.completedForm(trail);
        AppStart.tapMenuItem(completed, R.id.forward_process);
        AppStart.settle();
        AppStart.pickOption("Forward to other");
        Intent[] shared = new Intent[1];
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(() ->
                (shared[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertTrue(server.httpSide().received().toString().contains("/process_export_download/"));
        Intent send = shared[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(shared[0].toString(), send);
        Uri pdf = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The shared uri is the app's file provider's, for the PDF downloaded into its secure storage: the server's PDF.
        String text = new String(new SecureFileStorage().read(FileEntryResolverKt.resolveFileEntry(completed, pdf).path).readAllBytes(), "ISO-8859-1");
        assertTrue(text, text.startsWith("%PDF") && text.contains(Processes.kept(server).keySet().iterator().next()));
    }
}
