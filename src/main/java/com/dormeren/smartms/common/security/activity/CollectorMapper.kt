/*
 * Wraps a FlowCollector so that every value from one upstream flow is changed before it reaches
 * the downstream collector. The integer chosen at construction picks a branch of emit, and that
 * branch casts the value, converts it, filters it, or both. The branches drop loading view states,
 * turn scheduling action results into ApiResult values, reduce call states to booleans, resolve
 * stored favorites against device contacts, and unwrap pairs. A value whose type does not suit the
 * chosen selector makes that branch's cast throw.
 */
package com.dormeren.smartms.common.security.activity

import android.util.Pair
import app.audio3.toAudioOutputState
import app.callstate.CallState
import app.callstate.Calling
import app.callstate.Connected
import app.callstate.Held
import app.callstate.InCall
import app.callstate.Ringing2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.audio.AudioOutputOption
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.GeolocationErrorReason
import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.logger.Logger
import app.contacts5.ContactComparator
import com.dormeren.smartms.lib.core.api.account.ConnectionState
import app.contact.FavoriteContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import core.SdkEnvironment
import app.data.entity.GeolocationWithContactApiHolder
import app.data.entity.LiteGroup
import app.data.entity.PhoneNumberWithEmergencyAlert
import app.data.entity.SystemFavoriteContact
import geolocation.TrackingParticipant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util6.toSingleContact
import app.entity.ServiceOrderEntity
import app.scheduling.mapper.toServiceOrder
import app.scheduling.work.ActionResult
import app.scheduling.work.ResultStatus as ActionStatus
import app.dispatch3.LoadingState
import app.dispatch3.ViewState

/**
 * Maps each emitted value before passing it on to [downstream]; [selector] picks the mapping.
 */
class CollectorMapper(
    val downstream: FlowCollector<Any?>,
    val selector: Int
) : FlowCollector<Any?> {

    /**
     * The suppression covers the casts to generic lists, whose element type cannot be checked at
     * runtime, so a wrong element type shows up only when an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // The selector is fixed for the collector's lifetime, so one instance serves one kind of
        // upstream flow.
        when (selector) {
            // Loading states are swallowed here, so downstream receives only non-loading view
            // states.
            0  -> if ((value as ViewState) !is LoadingState) downstream.emit(value)
            1  -> if ((value as ViewState) !is LoadingState) downstream.emit(value)
            2  -> {
                val result = value as ActionResult<*>
                val data = result.data
                // Orders is nullable because loading or error results may carry no data, and the
                // log then reports 0 items.
                val orders = data as List<ServiceOrderEntity>?
                Logger.info(
                    "SchedulingApi",
                    "getServiceOrdersAsFlow: Status= ${result.status}, Data= ${orders?.size ?: 0} items"
                )
                downstream.emit(
                    when (result.status) {
                        // A successful result must carry data, since the data is force-unwrapped
                        // before the conversion.
                        ActionStatus.SUCCESS ->
                            ApiResult.success((data!! as Iterable<ServiceOrderEntity>).map { it.toServiceOrder() })
                        ActionStatus.ERROR -> {
                            val message = result.message
                            Logger.warning("SchedulingApi", "getServiceOrdersAsFlow: Error= $message")
                            // An error result must carry a message, since it is force-unwrapped.
                            ApiResult.error(message!!)
                        }
                        // Partial data from a loading result is converted and passed on, or null
                        // is passed if there is none.
                        ActionStatus.LOADING -> ApiResult.loading(orders?.map { it.toServiceOrder() })
                    }
                )
            }
            3  -> downstream.emit((value as List<ServiceOrderEntity>).map { it.toServiceOrder() })
            4  -> {
                // Resolved favorites are gathered in upstream order, and the list is emitted once
                // per upstream list.
                val favorites = ArrayList<STWContactDirectory>()
                (value as List<SystemFavoriteContact>).forEach { favorite ->
                    val context = SdkEnvironment.sdkState.context
                    val contactIds = ContactMapper.toPhoneList(favorite.systemContactId)
                    // Each lookup runs on the IO dispatcher and suspends emit until it finishes,
                    // so favorites are resolved one after another.
                    val favoriteContact = withContext(Dispatchers.IO) {
                        FavoriteContactDirectory.findFavoriteContact(contactIds, context, favorite.phoneNumber)
                    }

                    if (favoriteContact != null) {
                        // The shared map records phone number to system contact id, and the safe
                        // call skips the record when the map is null.
                        FavoriteContactDirectory.favoriteContacts?.put(
                            favorite.phoneNumber,
                            favorite.systemContactId
                        )
                        favorites.add(favoriteContact)
                    } else {
                        // An unresolvable favorite is deleted in a detached scope, so emit does
                        // not wait for the deletion, and the emitted list already leaves that
                        // favorite out.
                        CoroutineScope(Dispatchers.IO).launch {
                            FavoriteContactDirectory.deleteSystemFavoriteContact(favorite)
                        }
                    }
                }

                // An empty upstream list, or one where no favorite resolved, still emits an empty
                // list.
                downstream.emit(favorites)

            }
            // A null group passes through as null instead of being wrapped.
            5  -> downstream.emit((value as LiteGroup?)?.let { STWGroup(it) })
            6  -> {
                val state = (value as Number).toInt()
                // For example, 1 gives true, while 2 and 3 both give false.
                downstream.emit(state != 2 && state != 3)
            }
            // If two entries share a phone number, associate keeps the later one's alert level,
            // and a null list stays null.
            7  -> downstream.emit((value as List<PhoneNumberWithEmergencyAlert>?)?.associate {
                it.phoneNumber to it.alertLevel
            })
            8  -> {
                // Held and Connected are always true, InCall needs both no reconnection and no
                // hold, and any state not listed is false.
                downstream.emit(when (val state = value as CallState) {
                    is InCall -> !state.reconnecting && !state.onHold
                    is Calling -> !state.isReconnecting
                    is Ringing2 -> !state.isReconnecting
                    is Held -> true
                    is Connected -> true
                    else -> false
                })
            }
            // True only for an InCall that is neither reconnecting nor on hold.
            9  -> {
                val state = value as CallState
                downstream.emit(
                    state is InCall
                            && !state.reconnecting
                            && !state.onHold
                )
            }
            // Gives the same result as selector 9; only the order of the checks differs.
            10 -> {
                val state = value as CallState
                downstream.emit(
                    state is InCall &&
                            !state.onHold &&
                            !state.reconnecting
                )
            }
            // Selectors 11 and 15 (MappedFlow types 5 and 9, which nothing builds) were dropped: they
            // read tracking fields and a connection.GroupPair that stand nowhere in the tree.
            // Filtering happens before sorting, so the comparator only ever sees the outputs that
            // are kept.
            12 -> downstream.emit((value as List<AudioOutputOption>).mapNotNull { audioOutput ->
                STWLoggerHelper.LOGGER.d(
                    Pair.create("BaseVoIPViewModel", "getAvailableUiAudioOutputAsStateFlow"),
                    "VOIP",
                    "item: $audioOutput"
                )
                when {
                    // The earpiece is left out while an output of type 2 is available
                    audioOutput is AudioOutputOption.EarpieceAudioOption &&
                            STWCallApi.audioOutputAsStateFlow.value.any { it.audioOutputType == 2 } -> null
                    else -> audioOutput.toAudioOutputState()
                }
            }.sortedWith(ContactComparator(18)))
            // Emits the negation of the incoming flag.
            13 -> downstream.emit(!(value as Boolean))
            // A null state falls to the else branch and gives false, Ringing2 is always true, and
            // InCall needs no reconnection and no hold.
            14 -> downstream.emit(
                when (val state = value as CallState?) {
                    is Ringing2 -> true
                    is InCall -> !state.reconnecting && !state.onHold
                    else -> false
                }
            )
            else -> {
                // Any selector not listed above ends up here, where the first component is ignored
                // and a null second component emits nothing.
                val second = (value as kotlin.Pair<*, *>).second
                if (second != null) downstream.emit(second)
            }
        }
    }
}
