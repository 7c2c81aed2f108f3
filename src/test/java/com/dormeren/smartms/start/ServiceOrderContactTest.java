package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import com.dormeren.smartms.R;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Scheduling: from a service order's row, its icon offers the contacts (call or chat with the dispatcher,
 * call the customer, which dials the customer's number), its badge opens the itinerary (the map at the customer's
 * address) and a tap on the row opens the order's process in its form.
 */
public class ServiceOrderContactTest extends OnSignInScreen {

    @Test
    public void theRowOffersContactItineraryAndTheOrdersProcess() throws Exception {
        Activity main = ServiceOrderStepsTest.orderRow(server, login, "Remplacement compteur");
        CallSteps.tapSetting(main.findViewById(R.id.id_5d8));
        AppStart.settle();
        ListAdapter options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < options.getCount(); i++) {
            shown.add(String.valueOf(options.getItem(i)));
        }
        assertEquals(List.of(main.getString(R.string.service_order_popup_contact_dispatcher_call),
                main.getString(R.string.service_order_popup_contact_dispatcher_chat),
                main.getString(R.string.service_order_popup_contact_customer_call)), shown);
        AppStart.pickOption(main.getString(R.string.service_order_popup_contact_customer_call));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+33612345678", dial.getAction() + " " + dial.getData());

        CallSteps.tapSetting(main.findViewById(R.id.id_5df));
        AppStart.settle();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " geo:0,0?z=16&q=3 rue des Lilas, Lyon", map.getAction() + " " + map.getData().getScheme() + ":"
                + map.getData().getSchemeSpecificPart());

        List<Activity> trail = new ArrayList<>(List.of(main));
        CallSteps.tapSetting(MyBusinessSubmitTest.withText(main.getWindow().getDecorView(), "Remplacement compteur"));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity process = trail.get(trail.size() - 1);
        assertEquals(ProcessFormActivity.class, process.getClass());
        assertTrue(AppStart.visibleTexts(process).toString(), AppStart.visibleTexts(process).contains("Remplacement compteur"));
    }
}
