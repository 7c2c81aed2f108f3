/*
 * Implements the group-call session over a bound middleware service reached through an AIDL
 * interface. bindAndInitialize binds to the service: it tries the action name first and then an
 * explicit component in an older package. On connection it links a death recipient, keeps the
 * service in mService and registers mMBMSGroupCommListener. A group call flows through several
 * steps: internalStartGroupCall starts monitoring, an availability notification with value 0 makes
 * the executor open the group comm, and a successful open result resolves the network interface
 * and starts the matching MbmsGroupCall. Cell-info notifications signal middleware readiness, and
 * binding failures clear mService and report an error.
 */
package com.dormeren.smartms.mbms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dormeren.smartms.voip.Log;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.mcopenplatform.iapi.IMBMSGroupComm;
import org.mcopenplatform.iapi.IMBMSGroupCommListener;

/**
 * MBMS group call session backed by the MCOP middleware service.
 *
 */
public class MbmsGroupCallSessionMcop extends MbmsGroupCallSession
    {
    // MBMS Group Comm public path of MCOP middleware service (old version).
    private final static String SERVICE_NAME_OLD =
        "com.expway.embmsserver";
    // MBMS Group Comm public path of MCOP middleware service.
    private final static String SERVICE_NAME =
        "com.expway.intent.action.MBMS.GroupComm";
    /**
     * Current cell information.
     */
    private int mCellInfoMcc = 0;
    /**
     * Written by notifyCellInfo on a Binder thread and never read in the code shown.
     */
    private int mCellInfoMnc = 0;
    private int mCellInfoEci = 0;
    /**
     * AIDL to call MCOP/MBMS middleware service.
     */
    private AtomicReference<IMBMSGroupComm> mService = new AtomicReference<>(null);

    // Listener registered with the MCOP middleware; its callbacks run on Binder threads.
    private final IMBMSGroupCommListener.Stub mMBMSGroupCommListener = new IMBMSGroupCommListener.Stub()
        {
        /**
         * Not synchronized with any other information
         */
        @Override
        public void notifyCellInfo(final int mcc, final int mnc, final int eci)
            {
            /* Keep the mcc, mnc and eci values */
            mCellInfoMcc = mcc;
            // Stores the reported network codes and cell identity; they are also echoed in the log
            // below.
            mCellInfoMnc = mnc;
            mCellInfoEci = eci;

            Log.ifo("Cell info now set: mcc " + mcc + " / mnc: " + mnc + " / eci: " + eci);

            // Readiness is signalled on every cell-info notification, not only the first, so
            // repeated notifications call onMiddlewareReady again.
            mInternalCallback.onMiddlewareReady();
            }

        @Override
        public void notifyCloseMBMSGroupCommResult(long tmgi, int res)
            {
            // Only -1 counts as failure here; any other result is logged as a successful close.
            if (res == -1)
                {
                Log.wng("Failed to close MBMS Group Comm on tmgi " + Utils.tmgiToString(tmgi));
                }
            else
                {
                Log.ifo("Successfully closed MBMS Group Comm on tmgi " + Utils.tmgiToString(tmgi));
                }
            }

        @Override
        public void notifyMBMSGroupCommAvailability(long tmgi, int availability, int available)
            {
            // Starts empty, so an availability value outside 0, -1, -2 and -3 logs an empty status
            // text.
            String msg = "";
            switch (availability)
                {
                // For availability 0 the second argument only picks the quality text: 0 is good,
                // -1 is below QCI, and anything else is plain "Available".
                case 0:
                    switch (available)
                        {
                        case 0:
                            msg = "Available (Good quality)";
                            break;
                        case -1:
                            msg = "Available (Quality is below QCI)";
                            break;
                        default:
                            msg = "Available";
                            break;
                        }
                    break;
                case -3:
                    msg = "Not available (BEARER_SUSPENDED)";
                    break;
                case -2:
                    msg = "Not available (AREA_CHANGE)";
                    break;
                case -1:
                    msg = "Not available (NO_EMBMS_SIGNAL)";
                    break;
                }
            Log.ifo("MBMS group call on tmgi " + Utils.tmgiToString(tmgi) + ": " + msg);

            // Only an available TMGI gets opened
            if (availability != 0)
                {
                // Any availability other than 0 stops here, so unavailable TMGIs are only logged.
                return;
                }

            // open the group comm on the executor
            mExecutor.execute(() -> openGroupCommOnTmgi(tmgi));
            }

        // Runs on mExecutor, off the Binder thread. It opens with empty frequency and SAI arrays,
        // and if mService has been cleared, the resulting exception is caught and logged.
        private void openGroupCommOnTmgi(long tmgi)
            {
            int[] freqs = new int[0];
            int[] mSAIs = new int[0];
            Log.ifo("Now opening monitoring MBMS Group comm with tmgi: " + Utils.tmgiToString(tmgi));
            try
                {
                mService.get().openGroupComm(tmgi, freqs, mSAIs);
                }
            catch (Exception e)
                {
                Log.err("Failed to open group comm: " + e.getMessage());
                }
            }

        @Override
        public void notifyOpenMBMSGroupCommResult(long tmgi, int res, String nwInterface)
            {
            // Any nonzero result is a failure, and the group is never started.
            if (res != 0)
                {
                Log.err("Failed to open MBMS Group Comm on tmgi " + Utils.tmgiToString(tmgi) + ": " + res);
                }
            else
                {
                Log.ifo("Successfully opened MBMS Group Comm on tmgi " + Utils.tmgiToString(tmgi) + " on interface " + nwInterface);

                // retrieving the network-interface instance
                NetworkInterface networkInterface;
                try
                    {
                    // getByName returns null for an unknown name, so the getDisplayName call then
                    // throws into the catch, and the method returns without notifying the group.
                    networkInterface = NetworkInterface.getByName(nwInterface);
                    Log.ifo("Service is up with interface: " + networkInterface.getDisplayName() + " (" + networkInterface.getIndex() + ")");
                    }
                catch (Exception e)
                    {
                    Log.wng("Exception: " + e.getMessage());
                    return;
                    }

                // Notifying call-group
                synchronized (mTmgi2GCall)
                    {
                    // Looked up under the mTmgi2GCall lock, the same monitor used by
                    // internalStopGroupCall.
                    MbmsGroupCall mbmsGroup = mTmgi2GCall.get(tmgi);
                    if (mbmsGroup != null)
                        {
                        mbmsGroup.onGroupCallStarted(networkInterface);
                        }
                    else
                        {
                        Log.wng("No call group bound to this TMGI");
                        }
                    }
                }
            }

        @Override
        public void notifySaiList(int[] sais)
            {
            Log.ifo("List of Service Area Info: " + Arrays.toString(sais));
            }
        };

    /**
     * Only stores the context, executor and callback through the superclass; nothing is bound
     * until bindAndInitialize runs.
     */
    public MbmsGroupCallSessionMcop(Context context, ScheduledExecutorService executor, MbmsGroupCallSessionCallback appCallback)
        {
        super(context, executor, appCallback);
        }

    /**
     * Asynchronously binds to service.
     * <p>
     * Once the binding process is completed (with success or failure)
     * the {@link #mServiceConnection} is used to notify the upper layer using {@link MbmsGroupCallSessionCallback}.
     * <p>
     * Upper layer must define a {@link MbmsGroupCallSessionCallback} and call this method to initialize and bind MCOP service-middleware.
     */
    @Override
    public int bindAndInitialize()
        {
        // A new connection object is built on each call and stored in the shared field, replacing
        // any earlier one.
        mServiceConnection = new ServiceConnection()
            {
            @Override
            public void onBindingDied(ComponentName name)
                {
                Log.wng("Binding died with middleware: " + name);

                // Reports error code 3, then marks the session uninitialized and drops the service
                // reference before unbinding.
                mInternalCallback.onError(3, "Middleware binding died");
                sIsInitialized.set(false);
                mService.set(null);
                try
                    {
                    // Unbinding with this connection ends the dead binding; a failure is only
                    // logged at debug level.
                    mContext.unbindService(this);
                    }
                catch (Exception e)
                    {
                    Log.dbg("Failed to unbind service: " + e.getMessage());
                    Log.dbg(e.getStackTrace());
                    }
                }

            @Override
            public void onNullBinding(ComponentName name)
                {
                Log.wng("bindAndInitialize: Remote service returned null" + name);
                // Handled like a dead binding: the same error code, the same reset and an unbind.
                mInternalCallback.onError(3, "Middleware service binding returned null");

                // The session will not get initialized
                sIsInitialized.set(false);

                // Reset the service
                mService.set(null);

                try
                    {
                    mContext.unbindService(this);
                    }
                catch (Exception e)
                    {
                    Log.dbg("Failed to unbind service: " + e.getMessage());
                    Log.dbg(e.getStackTrace());
                    }
                }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
                {
                Log.ifo("Service connected: '" + name + "'");

                // Wraps the raw binder in the AIDL proxy used for all later calls.
                IMBMSGroupComm mbmsService = IMBMSGroupComm.Stub.asInterface(service);
                try
                    {
                    // The death link is made before mService is set, so a failure here leaves
                    // mService unchanged and returns without registering.
                    mbmsService.asBinder().linkToDeath(mDeathRecipient, 0);
                    }
                catch (RemoteException e)
                    {
                    mInternalCallback.onError(3, "Middleware lost during initialization");
                    sIsInitialized.set(false);
                    return;
                    }
                // Published before registerApplication, so listener callbacks that arrive during
                // registration can already use mService.
                mService.set(mbmsService);

                // On failure, whatever it means, the middleware is considered as not initialized
                try
                    {
                    // Registering the listener is what makes the middleware send cell-info,
                    // availability and open or close notifications.
                    mbmsService.registerApplication(mMBMSGroupCommListener);
                    }
                catch (Exception e)
                    {
                    Log.err("Failed to connect to middleware: " + e.getMessage());

                    // Releasing the death link and the binding (the middleware is not usable)
                    try
                        {
                        // Undoes the death link made above before the binding is dropped, so the
                        // recipient is not left attached.
                        mbmsService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                        }
                    catch (Exception ex)
                        {
                        Log.dbg("Failed to unlink death recipient: " + ex.getMessage());
                        }
                    try
                        {
                        mContext.unbindService(this);
                        }
                    catch (Exception ex)
                        {
                        Log.dbg("Failed to unbind service: " + ex.getMessage());
                        }

                    // Resetting the service (the middleware is not usable)
                    mService.set(null);

                    // Reporting the error to the app
                    mInternalCallback.onError(103, e.toString());
                    }
                }

            // Unlike the failure paths above, this does not unbind; under Android's binding rules
            // the connection stays registered and onServiceConnected runs again if the service
            // comes back.
            @Override
            public void onServiceDisconnected(ComponentName name)
                {
                Log.wng("Disconnected from middleware: " + name);

                // The session will not get initialized
                sIsInitialized.set(false);

                // Reset the service
                mService.set(null);
                }
            };
        // A status of 0 is treated as success; any other value triggers the fallback below.
        int status = bindAndInitialize(mContext, SERVICE_NAME, mServiceConnection);
        if (status != 0)
            {
            // Trying to bind with the service
            Intent intent = new Intent().setComponent(new ComponentName(SERVICE_NAME_OLD, "com.expway.embmsserver.MCOP"));

            // Logs the package and class of the explicit fallback component.
            Log.dbg("Binding to Package:" + intent.getComponent().getPackageName() + " - Component:" + intent.getComponent().getClassName());

            // Checking if the service is available
            if (mContext.bindService(intent, mServiceConnection, 0x01)) // BIND_AUTO_CREATE
                {
                Log.ifo("Successfully bound to " + intent.getComponent().toString());
                // A successful fallback bind overrides the failed status; if the fallback also
                // fails, the first attempt's status is returned.
                status = 0;
                }
            else
                {
                Log.ifo("Could not bind to " + intent.getComponent().toString());
                }
            }
        // Success only means the bind request was accepted; the connection outcome arrives later
        // through mServiceConnection.
        return status;
        }

    @Override
    public void internalClose()
        {
        // Only a live service reference is unlinked; the binding itself is not released here.
        if (mService.get() != null)
            {
            try
                {
                mService.get().asBinder().unlinkToDeath(mDeathRecipient, 0);
                }
            catch (Exception e)
                {
                Log.ifo(MbmsGroupCallSessionMcop.this.toString() + " Exception caught on unlinkToDeath: " + e.getMessage());
                Log.dbg(e.getStackTrace());
                }
            // Cleared even if unlinking threw, so later calls see no service.
            mService.set(null);
            }
        }

    @Override
    public void internalStartGroupCall(long tmgi, int[] sais, int[] frequencies) throws RemoteException
        {
        Log.ifo("start monitoring tmgi = " + Utils.tmgiToString(tmgi) + " sai: " + Arrays.toString(sais) + " frequencies: " + Arrays.toString(frequencies));
        // Only starts monitoring; the call opens later, once the listener reports availability 0
        // for this TMGI. If mService is null this throws a NullPointerException.
        mService.get().startMBMSGroupCommMonitoring(tmgi, sais, frequencies, 0);
        }

    @Override
    public void internalStopGroupCall(long tmgi) throws RemoteException
        {
        Log.ifo("stop monitoring tmgi = " + Utils.tmgiToString(tmgi));
        // The group is told it stopped right away on the caller's thread, without waiting for any
        // close result from the middleware.
        mService.get().stopMBMSGroupCommMonitoring(tmgi);

        synchronized (mTmgi2GCall)
            {
            MbmsGroupCall mbmsGroup = mTmgi2GCall.get(tmgi);
            if (mbmsGroup != null)
                {
                mbmsGroup.onGroupCallStopped();
                }
            else
                {
                Log.dbg("Could not find tmgi group call with tmgi: " + Utils.tmgiToString(tmgi));
                }
            }
        }

    @Override
    public String toString()
        {
        // Shows the action name even when the fallback component was the one bound.
        return "MCOP session [" + SERVICE_NAME + "] [service: " + mService.get() + "] handling: " + mTmgi2GCall.size() + " TMGIs";
        }
    }
