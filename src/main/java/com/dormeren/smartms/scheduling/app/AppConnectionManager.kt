/*
 * Routes requests from the scheduling feature into the app's conversation, process, calling and
 * map screens, and subscribes a listener for service order notifications. initialize stores a
 * StopListener and registers a ServiceOrderEventListener for two event types. Every other method
 * returns without doing anything until initialize has stored a non-null connector, so initialize
 * must run first. Conversation and call requests first resolve the given number to a contact and
 * stop when none is found.
 */
package com.dormeren.smartms.scheduling.app

import scheduling.events.ServiceOrderEventListener
import app.contact.LambdaDispatcher
import app.messages.MyBusinessNavigationManager
import app.shared2.StopListener
import app.util.startVoipSession
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import com.dormeren.smartms.schedulingcore.domain.api.SchedulingSDK
import geolocation.util.GeolocationIntentUtil
import java.util.ArrayList

object AppConnectionManager {

    /**
     * Set by initialize and never cleared here; while it is null, every entry point below is a
     * no-op.
     */
    private var _connector: StopListener? = null
    fun initialize(context: Context, connector: StopListener) {
        _connector = connector
        // Only the two listed event types reach ServiceOrderEventListener, which keeps the context
        // passed to initialize.
        SchedulingSDK.getApi().subscribeForNotifications(
            arrayOf(
                "SERVICE_ORDER_UPDATED",
                "SERVICE_ORDER_REMINDER",
            ),
            ServiceOrderEventListener(context),
        )
    }

    fun openConversation(context: Context, msisdn: String) {
        if (_connector == null) return

        // A null result ends the request with a warning instead of opening a conversation with
        // nobody.
        val contact = STWContactApi.getContactByInternationalPhoneNumber(context, msisdn)
        if (contact == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MyRulesConnectionManager", "openConversation"),
                "MESSAGE",
                "contact not found",
            )
            return
        }
        // The use case takes a list, so the single contact is wrapped; the null arguments leave
        // its other inputs unset.
        val contacts = ArrayList<STWSingleContact>().apply { add(contact) }
        ConversationUseCase.createOrOpenConversationNotSuspend(
            context,
            contacts,
            null,
            null,
            null,
            null,
            null,
        )
    }

    fun openProcess(context: Context, processUUID: String) {
        if (_connector == null) return
        MyBusinessNavigationManager.openExistingProcess(
            context,
            processUUID,
        )
    }

    fun startCall(context: Context, msisdn: String) {
        if (_connector == null) return

        // This lookup only gates the call: if no phone entry matches the number, a warning is
        // logged and no session starts.
        val phoneItem = STWContactManager.getInstance().getPhoneByNumber(context, msisdn)
        if (phoneItem == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MyRulesConnectionManager", "startCall"),
                "MESSAGE",
                "phoneItem is null",
            )
            return
        }
        // The call starts from the number's contact, as openConversation finds it.
        val contact = STWContactApi.getContactByInternationalPhoneNumber(context, msisdn) ?: return
        val phones = ArrayList<STWContact>().apply { add(contact) }
        // The contact goes in as a one-element list; the callback hands each result to a new
        // LambdaDispatcher.
        startVoipSession(
            context,
            phones,
            false,
            false,
            true,
            { LambdaDispatcher(16)(it) },
        )
    }

    fun startMapActivity(
        context: Context,
        item: String,
        latitude: Float?,
        longitude: Float?,
    ) {
        if (_connector == null) return

        // Coordinates are used only when both are present; a single missing value falls back to
        // the item text, passed as the address.
        if (latitude != null && longitude != null) {
            // Float.toString turns 52.37f into the text 52.37 for the map request.
            GeolocationIntentUtil.startThirdPartyMapActivity(
                context,
                latitude.toString(),
                longitude.toString(),
                null,
                true,
            )
        } else {
            // For example, latitude 48.1f with longitude null takes this branch and sends only
            // item, with no coordinates.
            GeolocationIntentUtil.startThirdPartyMapActivity(
                context,
                null,
                null,
                item,
                true,
            )
        }
    }
}
