/*
 * Shows text on a display held in TeloActionHolder and manages a listener list and broadcast
 * receiver kept in the FlowTerminal singleton. Callers get the manager through instance and call
 * registerForTeloManagerCallback first. That call adds the listener, registers one StateReceiver
 * for the PTT and key action strings, and stores the action callback. drawText clears the content
 * area and redraws it. cleanScreen calls unregisterEvent, clears the area and sets screenState to
 * 0. unregisterForTeloManagerCallback removes a listener and unregisters the receiver once no
 * listener remains.
 */
package com.dormeren.smartms.lib.telosystem.api

import telo.FlowTerminal
import telo.StateReceiver
import telo.TeloActionHolder

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.util.Pair

import com.dormeren.smartms.lib.telosystem.logger.Logger


import telo.TeloReceiverHelper

/**
 * This class is a manager class for Telo system.
 *
 */
class STWTeloSystemManager
private constructor() {
    // Exceptions from the display calls are logged, not thrown. If one is thrown, the screenState
    // reset is skipped. A null display value only skips the two display calls.
    fun cleanScreen(context: Context?) {
        val impl = FlowTerminal.getInstance()
        val telodeviceImpl = TeloActionHolder.display
        try {
            if (telodeviceImpl.value != null) {
                telodeviceImpl.value!!.unregisterEvent(context)
                telodeviceImpl.value!!.clearContentArea(context, true)
            }
            impl.screenState = 0
        } catch (e: Exception) {
            Logger.error(
                CLASS_NAME,
                "cleanScreen ", e
            )
        }
    }

    // A null content only logs and returns. After that the display value is dereferenced with !!,
    // so a null display throws here, unlike in cleanScreen.
    fun drawText(context: Context?, content: Pair<String, String>?) {
        // Makes sure the manager implementation exists before drawing
        FlowTerminal.getInstance()
        val telodeviceImpl = TeloActionHolder.display
        if(content==null){
            Logger.debug(
                "TeloToolKit",
                "drawTextno think to draw"
            )
            return;
        }

        var groupName = content.first
        val channelState = content.second
        Logger.debug(
            "TeloToolKit",
            "drawText groupName = $groupName ,channelState = $channelState"
        )
        // The layout is chosen by channelState. For example, Pair("Team A", "") draws the group
        // name alone at x 0, y 25, 128 by 20. A non-empty state draws the name at y 15 and the
        // state at y 37 in a box 15 high.
        if (channelState.equals("", ignoreCase = true)) {
            telodeviceImpl.value!!.clearContentArea(context, true)
            telodeviceImpl.value!!
                .drawText(context, 0, 25, 128, 20, 0x0f, groupName, 0xffffff, 1, 0)
        } else {
            telodeviceImpl.value!!.clearContentArea(context, true)
            telodeviceImpl.value!!.drawText(context, 0, 15, 128, 20, 0x0f, groupName, 0xffffff, 1, 0)
            telodeviceImpl.value!!
                .drawText(context, 0, 37, 128, 15, 0x0f, channelState, 0xffffff, 1, 1)
        }
    }

    // Adds the listener, creates a fresh helper with its receiver for the key and PTT broadcasts
    // unless a receiver is already registered, and stores the action callback. A null listener
    // only logs, so the callback is not stored either.
    fun registerForTeloManagerCallback(
        context: Context?,
        tag: String?,
        listener: ITeloSystemManagerCallback?,
        callback: ITeloActionCallback?
    ) {
        val impl = FlowTerminal.getInstance()

        if (listener != null) {
            impl.callbacks.add(listener)

            // registered is read before the helper is replaced, so the check sees the previous
            // helper's receiver rather than the new helper's empty one.
            val registered = impl.helper?.receiver != null
            val teloSystemReceiver = TeloReceiverHelper()

            teloSystemReceiver.tag = null
            if (!registered) impl.helper = teloSystemReceiver
            teloSystemReceiver.holder = kotlin.Pair(impl, context)

            Logger.debug(
                CLASS_NAME,
                "register"
            )
            // Registration runs only when this call installed the new helper. Priority 1000 places
            // this receiver ahead of lower-priority receivers of ordered broadcasts.
            if (!registered && impl.helper != null && context != null) {
                impl.helper!!.tag = tag
                impl.helper!!.receiver = StateReceiver(impl.helper, 0)
                val filter = IntentFilter()
                filter.addAction("com.android.action.START_PTT")
                filter.addAction("com.android.action.KEYCODE_BACK")
                filter.addAction("com.android.action.KEYCODE_SURE")
                filter.addAction("com.android.action.KEYCODE_BACKWARD")
                filter.addAction("com.android.action.KEYCODE_FORWARD_NEW")
                filter.priority = 1000
                val subLcdReceiver = impl.helper!!.receiver
                // From Android 13, runtime receivers must state whether they are exported.
                // Exported lets broadcasts from other apps reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(subLcdReceiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    context.registerReceiver(subLcdReceiver, filter)
                }
            }

            if (callback != null) {
                // The holder is created lazily, and each non-null callback replaces the one stored
                // before.
                if (TeloActionHolder.instance == null) {
                    TeloActionHolder.instance = TeloActionHolder()
                }
                TeloActionHolder.instance!!.value = callback
            }
        } else {
            Logger.error(
                CLASS_NAME,
                "registerForTeloManagerCallback, listener is null !! "
            )
        }
    }

    // Receivers are unregistered only when the listener is non-null, a context is given and no
    // listener remains.
    fun unregisterForTeloManagerCallback(context: Context?, listener: ITeloSystemManagerCallback?) {
        val impl = FlowTerminal.getInstance()
        if (listener != null) {
            impl.callbacks.remove(listener)
            Logger.debug(
                CLASS_NAME,
                "unregister"
            )
            // Clearing the receiver field after unregistering lets a later register call see no
            // receiver and install a new helper.
            if (impl.helper != null && context != null && impl.callbacks.isEmpty()) {
                val receiver = impl.helper!!.receiver
                if (receiver != null) {
                    context.unregisterReceiver(receiver)
                    impl.helper!!.receiver = null
                }
            }
        } else {
            Logger.error(
                CLASS_NAME,
                "unregisterForTeloManagerEvents, listener is null !! "
            )
        }
    }

    companion object {
        private const val CLASS_NAME: String = "STWTeloSystemManager"
        private var mInstance: STWTeloSystemManager? = null

        /**
         * The synchronized getter keeps concurrent first calls from creating two managers.
         */
        @JvmStatic
        @get:Synchronized
        val instance: STWTeloSystemManager
            get() {
                if (mInstance == null) {
                    mInstance =
                        STWTeloSystemManager()
                }
                return mInstance!!
            }
    }
}
