package com.qualcomm.embms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Qualcomm eMBMS middleware's AIDL callback interface (vendor SDK, served by no
 * registry): the notifications the app's Qualcomm MBMS session receives.
 */
public interface IEmbmsServiceCallback extends IInterface {

    void actDeactTMGIResponse(int traceId, int actStatus, byte[] actTmgi, int deactStatus, byte[] deactTmgi) throws RemoteException;

    void activateTMGIResponse(int traceId, int status, byte[] tmgi) throws RemoteException;

    void activeLogPacketIDsResponse(int traceId, int[] activeLogPacketIdList) throws RemoteException;

    void activeTMGIListNotification(int traceId, byte[] tmgiList) throws RemoteException;

    void availableTMGIListNotification(int traceId, byte[] tmgiList) throws RemoteException;

    void broadcastCoverageNotification(int traceId, int state) throws RemoteException;

    void cellGlobalIdNotification(int traceId, String cellId, String mcc, String mnc) throws RemoteException;

    void contentDescriptionPerObjectControl(int traceId, byte[] tmgi, int perObjectContentControl, int perObjectStatusControl) throws RemoteException;

    void deactivateTMGIResponse(int traceId, int status, byte[] tmgi) throws RemoteException;

    void disableResponse(int traceId, int status) throws RemoteException;

    void e911Notification(int traceId, int state) throws RemoteException;

    void enableResponse(int traceId, int status, String ifName, int index) throws RemoteException;

    void getPLMNListResponse(int traceId, byte[] plmnList) throws RemoteException;

    void oosNotification(int traceId, int reason, byte[] tmgi) throws RemoteException;

    void radioStateNotification(int traceId, int state) throws RemoteException;

    void saiNotification(int traceId, int[] camped, int[] saiPerGroup, int[] available) throws RemoteException;

    void signalStrengthResponse(int traceId, int status, int[] mbsfnAreaIds, float[] snr, float[] excessSnr, int[] numberOfTmgiPerMbsfn, byte[] tmgiList) throws RemoteException;

    void timeResponse(int traceId, int status, long timeMilliSeconds, boolean additionalInfo, boolean dayLightSaving, int leapSeconds, long localTimeOffset) throws RemoteException;

    abstract class Stub extends Binder implements IEmbmsServiceCallback {
        private static final String DESCRIPTOR = "com.qualcomm.embms.IEmbmsServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
