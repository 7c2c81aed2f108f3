/*
 * Handles the server's answer to the first-connection request. On success it parses the JSON body,
 * saves the password and msisdn as account credentials along with a region code taken from the
 * msisdn, then calls onSuccess and starts the post-registration flow. Error and failure paths log
 * and report through reportOpenIdError with onFail. Failure causes are mapped to their own codes,
 * and some causes also set preference flags.
 */
package app.oidc

import com.google.gson.GsonBuilder
import account.AccountManager
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import app.giphy.util.reportOpenIdError
import app.auth.firstconnection.FirstConnectionResponse
import app.di.PreferenceStore
import app.sip.request.BaseRequest
import app.media.CommonUtil

internal class FirstConnectionCallback(
  private val context: Context,
  private val onSuccess: () -> Unit,
  private val onSynchronizationStarted: () -> Unit,
  private val onSynchronizationFinished: () -> Unit,
  private val onFail: (Any?) -> Unit,
  private val withConfirmation: Boolean
): DataProvider() {

  override fun onSuccess(result: Any?) {
    val jsonString = result as String?

    Logger.i(
      Pair.create("OpenIDAuthenticatorKt", "firstConnection"), "OIDC|OPEN_ID_CONNECT",
      "first connection : success"
    )

    // Null and empty bodies are reported with the generic error code before any preference is
    // written.
    if (jsonString.isNullOrEmpty()) {
      reportOpenIdError(8,
        "Unknown error!",
        onFail
      )
      return
    }

    // The confirmation flag is saved before parsing, so it stays set even if the response then
    // turns out to be invalid.
    if (withConfirmation) {
      PreferenceStore.getPreferences(context).putBoolean("do_auth_confirmation", true)
    }

    Logger.d(
      Pair.create("OpenIDAuthenticatorKt", "firstConnection"), "OIDC|OPEN_ID_CONNECT",
      "first connection : success with content of length ${jsonString.length}"
    )

    val firstConnectionResponse: FirstConnectionResponse? =
      GsonBuilder().create().fromJson(jsonString, FirstConnectionResponse::class.java)

    val pwd = firstConnectionResponse?.password
    val msisdn = firstConnectionResponse?.msisdn


    // A response that lacks either field is rejected as invalid, so credentials are saved only
    // when both are present.
    if (firstConnectionResponse == null
        || pwd.isNullOrEmpty()
        || msisdn.isNullOrEmpty()) {
      Logger.w(
              Pair.create("OpenIDAuthenticatorKt", "firstConnection"), "OIDC|OPEN_ID_CONNECT",
              "first connection : firstConnectionResponse, pwd and msisdn are empty or null"
      )
      reportOpenIdError(5,
        "Invalid response!",
        onFail
      )
      return
    }

    // Credentials and the user name are stored before onSuccess runs, so the callback and the
    // registration flow can read them.
    AccountManager.putUserLoginPwd(context, pwd)
    AccountManager.userName = msisdn
    PreferenceStore.getPreferences(context).putString("user_name", msisdn)

    val regionCode = CommonUtil.getRegionCode(msisdn)
    PreferenceStore.getPreferences(context).putString("local_country_iso", regionCode)
    Logger.i(
            Pair.create("OpenIDAuthenticatorKt", "firstConnection"), "OIDC|OPEN_ID_CONNECT",
            "region code is successfully extracted from msisdn"
    )
    Logger.d(
            Pair.create("OpenIDAuthenticatorKt", "firstConnection"), "OIDC|OPEN_ID_CONNECT",
            "msisdn is $msisdn, region code is $regionCode"
    )

    // onSuccess runs before finishRegistrationProcess, so the caller is notified before any
    // synchronization callback fires.
    onSuccess()

    finishRegistrationProcess(  context,
                                onSynchronizationStarted,
                                onSynchronizationFinished
    )
  }

  /**
   * responseCode is only logged; every onError call reports the same generic error.
   */
  override fun onError(baseRequest: BaseRequest?, responseCode: Int) {

    Logger.w(
            Pair.create("OpenIDAuthenticatorKt", "firstConnection"), "OIDC|OPEN_ID_CONNECT",
            "first connection : onError with error = $responseCode"
    )

    reportOpenIdError(8,
      "Unknown error!",
      onFail
    )
  }

  override fun onFailure(cause: String?) {

    Logger.w(
            Pair.create("OpenIDAuthenticatorKt", "firstConnection"), "OIDC|OPEN_ID_CONNECT",
            "first connection : onFailed with error = $cause"
    )

    // This is a substring check, so any cause containing the marker sets the flag. The when below
    // needs an exact match to choose the dedicated code.
    if (cause.orEmpty().contains("BAD_DEVICEID")) {
      PreferenceStore.getPreferences(context).putBoolean("bad_device_error", true)
    }

    // Causes are matched as exact strings. Unknown and null causes fall through to the generic
    // code.
    when (cause) {
      "AUTH_BAD_PASSWORD" -> reportOpenIdError(12,
        "Bad password error.",
        onFail
      )
      "UPDATE_CLIENT" -> {
        // Unlike the other branches, this one stores the update flag as the string "true" and then
        // builds the OpenIDError itself and passes it straight to onFail.
        PreferenceStore.getPreferences(context).putString(
                "need_version_update", true.toString()
        )
        onFail(OpenIDError(10, "Application need to be updated."))
      }
      "BAD_DEVICEID" -> reportOpenIdError(9,
        "Bad device ID error.",
        onFail
      )
      "FORCE_WIPEOUT" -> reportOpenIdError(11,
        "All subscriber information has been " +
                "wiped out by the admin.",
        onFail
      )
      else -> reportOpenIdError(8,
        "Unknow error!",
        onFail
      )
    }
  }
}
