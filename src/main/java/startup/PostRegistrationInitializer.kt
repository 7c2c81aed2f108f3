package startup

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment

/**
 * What a newly registered account needs before its first synchronization starts
 * (account.Authenticator.onRegistrationCompleted and the OpenID finishRegistrationProcess call it
 * right before): the part of the SDK's start-up that runs only for a signed-in user, which the
 * app's start skipped while no one was signed in. SdkEnvironment.initServices does it: it registers
 * the SDK's receivers and observers if a locally disconnected start left them out, then, for the
 * signed-in user, starts the main service (or stops it while no configuration was ever fetched and
 * the always-connected mode is off) and initializes the KMS service.
 */
object PostRegistrationInitializer {

    @JvmStatic
    fun initialize(context: Context) {
        Logger.i(
            Pair.create("PostRegistrationInitializer", "initialize"), "AUTHENTICATION",
            "initialize the services of the registered account (${context.packageName})"
        )
        SdkEnvironment.initServices()
    }
}
