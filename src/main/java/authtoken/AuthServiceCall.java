package authtoken;

import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;

/**
 * One call made on a bound Google auth service: given the service binder, it returns the result
 * bundle (or value) of the request.
 */
public interface AuthServiceCall {
    Object fetchAuthBundle(IBinder binder) throws RemoteException, IOException;
}
