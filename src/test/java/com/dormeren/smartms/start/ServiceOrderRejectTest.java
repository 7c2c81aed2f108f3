package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.dormeren.smartms.R;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Scheduling: a service order rejected from its row: the reject sheet refuses an empty reason (it stays
 * open and nothing is sent); with a reason typed, the rejection reaches the stand-in, which keeps the reason, and the
 * row shows the order rejected.
 */
public class ServiceOrderRejectTest extends OnSignInScreen {

    @Test
    public void anOrderIsRejectedWithAReason() throws Exception {
        Activity main = ServiceOrderStepsTest.orderRow(server, login, "Remplacement compteur");
        CallSteps.tapSetting(ServiceOrderStepsTest.action(main, main.getString(R.string.label_reject)));
        AppStart.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(sheet), sheet != null && sheet.isShowing());
        AppStart.tap(sheet.findViewById(R.id.bt_positive));
        AppStart.settle();
        assertTrue(sheet.isShowing());
        assertTrue(server.httpSide().received().stream().noneMatch(l -> l.contains("/reject")));
        EditText reason = sheet.findViewById(R.id.view_tv_message_text);
        AppStart.tap(reason);
        reason.setText("Customer away");
        AppStart.tap(sheet.findViewById(R.id.bt_positive));
        assertTrue(AppStart.settleUntil(() -> "Rejected".equals(ServiceOrderStepsTest.order(server, "Remplacement compteur").optString("status"))));
        assertEquals("Customer away", ServiceOrderStepsTest.order(server, "Remplacement compteur").optString("notes"));
        // The app drops the rejected order from its list; on the next day, then this day again, it reads the day from the server.
        AppStart.click(main, R.id.iv_date_next_day);
        assertTrue(AppStart.settleUntil(() -> server.httpSide().received().stream().anyMatch(l -> l.contains("&date=" + LocalDate.now().plusDays(1)))));
        AppStart.click(main, R.id.iv_date_previous);
        assertTrue(AppStart.visibleTexts(main).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains(main.getString(R.string.label_rejected))
                && ServiceOrderStepsTest.action(main, main.getString(R.string.label_accept)) == null));
    }
}
