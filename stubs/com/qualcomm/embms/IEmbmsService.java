package com.qualcomm.embms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Qualcomm eMBMS middleware's AIDL service interface (vendor SDK, served by no
 * registry): the calls the app's Qualcomm MBMS session makes. Only a service in the same process
 * is reached; the vendor's binder proxy is not part of this stand-in.
 */
public interface IEmbmsService extends IInterface {

    String getVersion(int traceId) throws RemoteException;

    int registerCallback(int traceId, IEmbmsServiceCallback callback) throws RemoteException;

    int deregisterCallback(int traceId, IEmbmsServiceCallback callback) throws RemoteException;

    int enable(int traceId) throws RemoteException;

    int disable(int traceId) throws RemoteException;

    int activateTMGI(int traceId, byte[] tmgi, int priority, int[] saiList, int[] frequencies) throws RemoteException;

    int deactivateTMGI(int traceId, byte[] tmgi) throws RemoteException;

    int getAvailableTMGIList(int traceId) throws RemoteException;

    int getActiveTMGIList(int traceId) throws RemoteException;

    abstract class Stub extends Binder implements IEmbmsService {
        private static final String DESCRIPTOR = "com.qualcomm.embms.IEmbmsService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEmbmsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IEmbmsService ? (IEmbmsService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
