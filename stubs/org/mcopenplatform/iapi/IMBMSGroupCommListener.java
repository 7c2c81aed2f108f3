package org.mcopenplatform.iapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the MCOP eMBMS group communication listener AIDL interface (middleware SDK, served
 * by no registry): the notifications the app's MCOP MBMS session receives.
 */
public interface IMBMSGroupCommListener extends IInterface {

    void notifyCellInfo(int mcc, int mnc, int eci) throws RemoteException;

    void notifyCloseMBMSGroupCommResult(long tmgi, int result) throws RemoteException;

    void notifyMBMSGroupCommAvailability(long tmgi, int availability, int available) throws RemoteException;

    void notifyOpenMBMSGroupCommResult(long tmgi, int result, String networkInterface) throws RemoteException;

    void notifySaiList(int[] sais) throws RemoteException;

    abstract class Stub extends Binder implements IMBMSGroupCommListener {
        private static final String DESCRIPTOR = "org.mcopenplatform.iapi.IMBMSGroupCommListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
