/*
 * Failure listener for starting the SMS retriever: it logs the exception with its stack and then
 * reports the failure to the stored OTP listener through onError.
 */
package app.sms;

import com.dormeren.smartms.lib.std.logger.Logger;
import com.dormeren.smartms.lib.std.service.sms.ISMSConnector;

import com.google.android.gms.tasks.OnFailureListener;

public final class SmsRetrieverFailureCallback implements OnFailureListener {
   public final ISMSConnector.OTPListener listener;

   public SmsRetrieverFailureCallback(ISMSConnector.OTPListener listener) {
      this.listener = listener;
   }

   @Override
   public final void onFailure(Exception e) {
      Logger.error("SMSConnector", "Failed to start SmsRetriever ", e);
      ISMSConnector.OTPListener listener = this.listener;
      // The listener may be null, in which case the failure is only logged.
      if (listener != null) {
         listener.onError();
      }
   }
}
