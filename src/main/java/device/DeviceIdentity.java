/*
 * Reads an instance id in two ways through reflection and saves one into the React Native
 * device-info shared preferences under the key "instanceId". Reflection failures are not caught.
 * They reach the caller as the declared checked exceptions.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;

import com.learnium.RNDeviceInfo.RNDeviceModule;

import app.storage.InstanceIdProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DeviceIdentity {
    public final Context context;

    public DeviceIdentity(Context context) {
        this.context = context;
    }

    public final String fetchInstanceId()
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getDeclaredMethod finds only methods declared on InstanceIdProvider itself. Passing null
        // as the receiver means getInstance must be static. The application context is passed
        // rather than the stored context.
        Object FirebaseInstanceId = InstanceIdProvider.class
                .getDeclaredMethod("getInstance", Context.class)
                .invoke(null, context.getApplicationContext());
        return
                (String) FirebaseInstanceId
                        .getClass()
                        .getMethod("getId")
                        .invoke(FirebaseInstanceId);
    }

    public static String getFirebaseInstanceId()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // Loading the class by name means a missing library shows up as ClassNotFoundException at
        // call time.
        Class<?> FirebaseInstanceIdClass = Class.forName("com.google.firebase.iid.FirebaseInstanceId");
        Method firebaseInstanceIdMethod = FirebaseInstanceIdClass.getDeclaredMethod("getInstance");
        Object instance = firebaseInstanceIdMethod.invoke(null);

        // getId is looked up on the runtime class of the instance, so it must be a public method.
        Method getIdMethod = instance.getClass().getMethod("getId");
        return (String) getIdMethod.invoke(instance);
    }

    public final void saveInstanceId(String instanceId) {
        SharedPreferences rnDISharedPreferences = RNDeviceModule.getRNDISharedPreferences(context);
        SharedPreferences.Editor rnDIdSharedPreferencesEdit = rnDISharedPreferences.edit();
        rnDIdSharedPreferencesEdit.putString("instanceId", instanceId);
        // apply queues the write without reporting whether it succeeded.
        rnDIdSharedPreferencesEdit.apply();
    }
}
