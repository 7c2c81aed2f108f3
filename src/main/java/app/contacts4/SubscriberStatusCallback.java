/*
 * Receives a subscriber status lookup's disconnect flag or its failure.
 */
package app.contacts4;

public interface SubscriberStatusCallback {
   void onTechnicalStatus(boolean technicalDisconnected);

   void onError();
}
