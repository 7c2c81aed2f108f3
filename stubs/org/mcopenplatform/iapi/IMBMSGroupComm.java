package org.mcopenplatform.iapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the MCOP (Mission Critical Open Platform) eMBMS group communication service's AIDL
 * interface (middleware SDK, served by no registry): the calls the app's MCOP MBMS session makes.
 * Only a service in the same process is reached; the binder proxy is not part of this stand-in.
 */
public interface IMBMSGroupComm extends IInterface {

    void registerApplication(IMBMSGroupCommListener listener) throws RemoteException;

    void openGroupComm(long tmgi, int[] frequencies, int[] sais) throws RemoteException;

    void startMBMSGroupCommMonitoring(long tmgi, int[] sais, int[] frequencies, int flags) throws RemoteException;

    void stopMBMSGroupCommMonitoring(long tmgi) throws RemoteException;

    abstract class Stub extends Binder implements IMBMSGroupComm {
        private static final String DESCRIPTOR = "org.mcopenplatform.iapi.IMBMSGroupComm";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMBMSGroupComm asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMBMSGroupComm ? (IMBMSGroupComm) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
