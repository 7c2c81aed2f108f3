/*
 * Success listener for an SMS connector task; it only logs the success and notifies nobody else.
 */
package app.sms;

import com.dormeren.smartms.lib.std.logger.Logger;

import com.google.android.gms.tasks.OnSuccessListener;

public final class SmsConnectorSuccessCallback implements OnSuccessListener<Void> {
   @Override
   public final void onSuccess(Void result) {
      Logger.info("SMSConnector", " on success");
   }
}
