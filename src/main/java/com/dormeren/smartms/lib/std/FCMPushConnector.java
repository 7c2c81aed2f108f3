/*
 * Registers the app for Firebase Cloud Messaging push and reports whether a registration token is
 * already stored. initCallback puts the external registrator into a shared holder.
 * registerInBackground checks Google Play Services and, only if they are available, requests a
 * token asynchronously; the result comes back through onRegistrationResult, which hands it to the
 * caller's ConnectorCallback. checkRegistrationStatus uses the same Play Services check, raises
 * the error callback for fixable failures, and reads the saved token through the supplied handler.
 */
package com.dormeren.smartms.lib.std;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.dormeren.smartms.lib.std.logger.Logger;
import com.dormeren.smartms.lib.template.push.IPushConnector;
import com.dormeren.smartms.lib.template.push.IPushRegistrator;

import app.sms.PushRegistratorHolder;

public class FCMPushConnector implements IPushConnector {

    private static final String CLASS_NAME = "FCMPushConnector";

    @Override
    public void initCallback(@Nullable IPushRegistrator i_ExternalRegisterCallback) {
        // The registrator is kept in the shared holder, not in this connector, so each call
        // replaces the previous one; null is allowed.
        PushRegistratorHolder.INSTANCE.pushRegistrator = i_ExternalRegisterCallback;
    }

    @Override
    public void registerInBackground(Context context, ConnectorCallback i_ConnectorCallback) {
        Logger.debug(CLASS_NAME, " Start Register the application ");
        FirebaseMessaging gcm;
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        Logger.debug(CLASS_NAME, " resultCode " + resultCode);

        // Any other result code ends the call after the debug log, with no callback, so
        // i_ConnectorCallback hears nothing when Play Services are unavailable.
        if (resultCode == ConnectionResult.SUCCESS) {
            synchronized (FirebaseMessaging.class) {
                gcm = FirebaseMessaging.getInstance();
            }

            // Fetch the registration token on the messaging executor
            Task<String> tokenSource = gcm.getToken();
            // The fetch runs asynchronously on the messaging executor; the result only arrives
            // through the listener attached below.
            // The listener is attached after the task is submitted; the task completes its
            // listeners even when it finishes first.
            tokenSource.addOnCompleteListener(task -> onRegistrationResult(i_ConnectorCallback, task));
        }

    }

    @Override
    public boolean checkRegistrationStatus(Context a_Context, IErrorCallback a_errorCallback, TokenHandler a_tokenHandler) {
        boolean checkGoogleServices = checkPlayServices(a_Context, a_errorCallback);
        if (checkGoogleServices) {
            // A null handler counts the same as a missing or empty token.
            String savedToken = a_tokenHandler != null ? a_tokenHandler.getSavedToken() : null;
            if (TextUtils.isEmpty(savedToken)) {
                Logger.debug(CLASS_NAME, "Registration id is empty.");
                return false;
            } else {
                Logger.warn(CLASS_NAME, "GCM registration id is not empty");
                return true;
            }
        } else {
            Logger.warn(CLASS_NAME, "No valid Google Play Services APK found.");
        }
        // Reached only when Play Services are unavailable, and it returns true like the
        // stored-token case, so false means exactly this: services ready and no token saved.
        return true;
    }

    /**
     * Returns true only for SUCCESS. For any other code it calls a_errorCallback if the user can
     * resolve the problem, or else logs the device as unsupported, and returns false in both
     * cases.
     */
    private boolean checkPlayServices(@NonNull Context context, IErrorCallback a_errorCallback) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        Logger.debug(CLASS_NAME, "GCM Google Play Service status = " + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(resultCode)) {
                if (a_errorCallback != null) {
                    a_errorCallback.onError();
                }
            } else {
                Logger.info(CLASS_NAME, "This device is not supported.");
            }
            return false;
        }
        return true;
    }


    /**
     * Runs when the token task completes. A failed task is logged and ends here without calling
     * back, so the connector reports only success. A successful token goes to completeRegister,
     * and with a null callback it is only logged.
     */
    private static void onRegistrationResult(ConnectorCallback i_ConnectorCallback, Task task) {
        if (!task.isSuccessful()) {
            Logger.warn(CLASS_NAME, "Fetching FCM registration token failed " + task.getException());
            return;
        }

        // Get new FCM registration token
        String token = (String) task.getResult();
        Logger.debug(CLASS_NAME, "FCM Registration Token: " + token);

        if (i_ConnectorCallback != null) {
            i_ConnectorCallback.completeRegister(token);
        }
    }
}
