/*
 * Adapts many single-argument result callbacks into one Function1. The kind is fixed at
 * construction, so each instance always takes the same branch of invoke. Branches 0 to 13 cast the
 * argument and forward it, a value taken from it, or a fixed flag to the wrapped callback,
 * sometimes after logging. Kinds 14 onward hand the callback and the cast argument to static
 * helpers on the API objects.
 */
package app.util

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.util.Pair
import app.camera3.EventObservers
import app.oidc.OpenIDConnectManager
import audio.route.AudioOption
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NumberItem
import com.dormeren.smartms.lib.logger.Logger

/**
 * One class serves many call sites: the constructor's kind picks which branch runs, and each branch
 * casts the argument to the type its call site passes, so a mismatched kind and argument fails with
 * ClassCastException.
 */
class ResultLambda(private val kind: Int, private val callback: Function1<Any?, Any?>?): Function1<Any?, Any?> {
    /**
     * Local branches return Unit, except 1 to 3, which return null. Every branch except 11 and 12
     * casts to a non-null type, so a null argument throws there.
     */
    override fun invoke(p1: Any?): Any? {
      val it = p1

      // Kind 20, and any unlisted kind, fall into the final branch, which expects a Disposable.
      when (kind) {
        // The intent is forwarded unchanged, and the callback's own return value is dropped.
        0 -> {
          val intent = it as Intent
          return run {
            callback?.invoke(intent)
            Unit
          }
        }
        1 -> {
          // In this branch true is logged as a successful launch and forwarded to the callback
          // as true.
          if (it as Boolean) {
            LOGGER.d(Pair.create("VoipCallUtil", "handleStartVoipSession"), "EMERGENCY", "The call was successfully launched")
            callback?.invoke(true)
          } else {
            LOGGER.w(Pair.create("VoipCallUtil", "handleStartVoipSession"), "EMERGENCY", " could not establish call")
            callback?.invoke(false)
          }
          return null
        }
        2 -> {
          if (it as Boolean) {
            LOGGER.d(Pair.create("VoipCallUtil", "handleStartVoipSession"), "VOIP", "The call was successfully launched")
            callback?.invoke(true)
          } else {
            LOGGER.w(Pair.create("VoipCallUtil", "handleStartVoipSession"), "VOIP", " could not establish call")
            callback?.invoke(false)
          }
          return null
        }
        // Kind 3 logs success under the VOIP tag and failure under EMERGENCY, while kinds 1 and 2
        // use one tag for both outcomes.
        3 -> {
          if (it as Boolean) {
            LOGGER.d(Pair.create("VoipCallUtil", "handleStartVoipSession"), "VOIP", "The call was successfully launched")
            callback?.invoke(true)
          } else {
            LOGGER.w(Pair.create("VoipCallUtil", "handleStartVoipSession"), "EMERGENCY", " could not establish call")
            callback?.invoke(false)
          }
          return null
        }
        // Kinds 4 to 6 behave the same way: the cast only checks the type before the error is
        // forwarded.
        4 -> {
          return run {
            callback?.invoke(it as MyBusinessError)
            Unit
          }
        }
        5 -> {
          return run {
            callback?.invoke(it as MyBusinessError)
            Unit
          }
        }
        6 -> {
          return run {
            callback?.invoke(it as MyBusinessError)
            Unit
          }
        }
        // Unlike kinds 4 to 6, this branch logs the failure before the callback sees it.
        7 -> {
          return run {
            val error = it as MyBusinessError
            LOGGER.w(Pair.create("ProcessStackImpl", "saveProcess"), "MY_BUSINESS", "save process failed = $error")
            callback?.invoke(error)
            Unit
          }
        }
        8 -> {
          return run {
            val flagImmutable = it as Boolean
            // Only the received flag reaches the callback.
            callback?.invoke(flagImmutable)
            Unit
          }
        }
        // The callback receives the error before logout starts. It must be non-null, or the !!
        // throws after the log line and logout never runs. Both logout outcome handlers run a new
        // EventObservers(0).
        9 -> {
          val result = callback
          return run {
            Logger.w(Pair("OpenIDConnectManager", "registrationWorkFlow"), "OIDC|OPEN_ID_CONNECT", "fail registration work flow, start logout to reset the OpenID Connect session")
            result!!.invoke(it as OpenIDError)
            OpenIDConnectManager.logout({ EventObservers(0)() }, { EventObservers(0)() }, false)
            Unit
          }
        }
        // This branch also requires a callback: a null callback throws before the option is
        // forwarded.
        10 -> {
          val result = callback
          return run {
            result!!.invoke(it as AudioOption)
            Unit
          }
        }
        // Kinds 11 and 12 never read the argument, so any value is accepted; they log the outcome
        // and report a fixed true or false.
        11 -> {
          LOGGER.i(Pair.create("GeolocationIntentUtil", "startBackgroundLocationPromptActivity"), "GEOLOCATION", "GeolocationPromptActivity accepted")
          return run {
            callback?.invoke(true)
            Unit
          }
        }
        12 -> {
          LOGGER.i(Pair.create("GeolocationIntentUtil", "startBackgroundLocationPromptActivity"), "GEOLOCATION", "GeolocationPromptActivity canceled")
          return run {
            callback?.invoke(false)
            Unit
          }
        }
        // Only the drawable's bitmap is forwarded, not the drawable itself.
        13 -> {
          return run {
            val bitmap = (it as BitmapDrawable).bitmap
            callback?.invoke(bitmap)
            Unit
          }
        }
        14 -> {
          // Branches 14 to 19 and the default pass their return value straight through from the
          // helper.
          return STWAccountManagerKt.invokeWithDisposable(callback, it as Disposable)
        }
        15 -> {
          return STWCallApi.invokeGetDisposable(callback, it as Disposable)
        }
        16 -> {
          return STWEmergencyApi.invokeDisposable(callback, it as Disposable)
        }
        17 -> {
          return STWGeolocationApi.onDisposableEvent(callback, it as Disposable)
        }
        // Unlike its neighbours, kind 18 expects a Boolean rather than a Disposable.
        18 -> {
          return STWMessagesApi.invokeDeleteConversationsCallback(callback, it as Boolean)
        }
        19 -> {
          return STWMessagesApi.invokeFeatureDisposableCallback(callback, it as Disposable)
        }
        // 20, the last kind; nothing builds 21 or above.
        else -> {
          return STWMyBusinessSettingsApi.invokeDisposableCallback(callback, it as Disposable)
        }
      }
    }
}
