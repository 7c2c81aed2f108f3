/*
 * Routes each emitted value through one of several fixed behaviours picked by the integer kind
 * given at construction, so one collector class serves many different flow operators. Most kinds
 * filter or transform the value and pass it to delegate as the downstream collector. Others write
 * it into a repository's cached contact or call a function on delegate. The type of extra depends
 * on kind, so a kind paired with the wrong objects fails with ClassCastException on its first
 * emit.
 */
@file:Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow.dispatch

import android.util.Pair
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import app.ptt.TailTimeModel
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRoleIcon
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import app.contacts5.ContactListViewModel3
import freecall.FreeCallRepository
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.sync.withLock
import app.whereareyou.BaseMapViewModel
import app.engine.MultiTaskHandler
import app.voip.onetoone.OneToOneCallRepository
import app.roleicon.RoleIcon
import z1.A0_2
import z1.D_2
import z1.H_2
import z1.M_2
import z1.Z_2
import z1.e1_2
import z1.t1_2
import z1.v1_2

/**
 * Flow collector whose behaviour on [emit] is selected by [kind].
 * [delegate] and [extra] hold the values captured for that kind.
 */
class SwitchingFlowCollector(
    @JvmField val kind: Int,
    @JvmField val delegate: Any?,
    @JvmField val extra: Any?,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // Kind 0 stores any exception thrown downstream in the shared ref before
                // rethrowing it, so the holder of the ref can see the failure after collection
                // stops.
                try {
                    (delegate as FlowCollector<Any?>).emit(value)
                } catch (e: Throwable) {
                    (extra as Ref.ObjectRef<Any?>).element = e
                    throw e
                }
            }
            1 -> {
                // Kind 1 stops at the first value the predicate accepts: it stores that value,
                // then aborts with an exception carrying this collector. For example, a predicate
                // of "greater than 3" over 1, 4, 5 stores 4 and never sees 5.
                if ((delegate as suspend (Any?) -> Boolean)(value)) {
                    (extra as Ref.ObjectRef<Any?>).element = value
                    throw AbortFlowException(this)
                }
            }
            2 -> {
                // Kind 2 reads one key from each preferences snapshot, and a missing key emits
                // null.
                var item: Any? = (value as androidx.datastore.preferences.core.Preferences).asMap()[extra as androidx.datastore.preferences.core.Preferences.Key<*>]
                // Byte arrays are copied so downstream code cannot change the array held in the
                // snapshot.
                if (item is ByteArray) {
                    item = item.copyOf()
                }
                (delegate as FlowCollector<Any?>).emit(item)
            }
            3 -> {
                // Kind 3 forwards only the first folding feature of each layout and drops layouts
                // that have none.
                val feature = (value as WindowLayoutInfo).displayFeatures
                    .firstOrNull { it is FoldingFeature } as FoldingFeature?
                if (feature != null) (delegate as FlowCollector<Any?>).emit(feature)
            }
            4 -> {
                val event = value as TailTimeModel
                val sessionId = extra as String
                // Kind 4 logs both session ids for every event, matching or not.
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ChannelTailTimeManager", "filter"),
                    "CHANNEL",
                    "sessionId: $sessionId, it.sessionId: ${event.sessionId}"
                )
                if (event.sessionId == sessionId) (delegate as FlowCollector<Any?>).emit(value)
            }
            5 -> {
                // Kind 5 ignores the incoming value and emits a fresh permission check for each
                // emission.
                val allowed = STWCallApi.isChannelsAllowed(MainApplication.context)
                (delegate as FlowCollector<Any?>).emit(allowed)
            }
            6 -> {
                // Kind 6 keeps the keys and fetches one bitmap per entry on every emission.
                val result = (value as Map<*, *>).mapValues { entry ->
                    val roleIcon = entry.value as RoleIcon
                    val bitmap = (extra as MultiTaskHandler).fetchRoleIconBitmap(roleIcon.roleIconId)
                    // The stored icon's id, name, date and picture time stamp, with its bitmap.
                    STWRoleIcon(
                        roleIcon.roleIconId,
                        roleIcon.name ?: "",
                        bitmap,
                        roleIcon.lastModificationDate,
                        roleIcon.pictureTimeStamp.toString()
                    )
                }
                (delegate as FlowCollector<Any?>).emit(result)
            }
            7 -> {
                // Kind 7 emits nothing when the map is null or holds no value for the phone
                // number.
                val v = (value as Map<*, *>?)?.get((extra as BaseMapViewModel).phoneNumber) as Int?
                if (v != null) (delegate as FlowCollector<Any?>).emit(v)
            }
            // Kind 8 emits nothing downstream and caches the pair even when the contact is null.
            8 -> {
                (delegate as FreeCallRepository).cachedContact.value =
                    Pair.create(extra as String, value as STWSingleContact?)
            }
            9 -> (delegate as h2.e_2).d(extra as l2.o_2, value as h2.c_2)
            10 -> {
                val uiState = extra as ContactListViewModel3
                // Kind 10 forwards the value only while either flag reads true at the moment of
                // emission.
                if (uiState.isCellularCallAllowed().value || uiState.isCallOutAllowed().value)
                    (delegate as FlowCollector<Any?>).emit(value)
            }
            11 -> {
                // Kind 11 behaves like kind 8 but leaves the cache unchanged for a null contact.
                val contact = value as STWSingleContact?
                if (contact != null) {
                    (delegate as OneToOneCallRepository).cachedContact.value =
                        Pair.create(extra as String, contact)
                }
            }
            12 -> A0_2.b(delegate as A0_2, extra as M_2, value as D_2)
            13 -> {
                val snapshot = delegate as A0_2
                val holder = snapshot.i
                // Kind 13 reads the load states and applies the state update inside one lock
                // section, so no other lock holder runs between the two steps.
                val loadStates = holder.a.withLock {
                    val state = holder.b
                    val states = state.l.e()
                    state.a((snapshot.f.a as ri.c_2).c as t1_2)
                    states
                }

                // Retries a load type whose last load failed.
                suspend fun retry(loadType: M_2) {
                    // The lock is taken separately for each step and is released while A0_2.c
                    // runs.
                    snapshot.i.a.withLock { snapshot.j(snapshot.i.b, loadType) }
                    val hint = when (loadType) {
                        // A refresh starts without a hint, while the other load types reuse the
                        // hint stored for them.
                        M_2.REFRESH -> null
                        else -> snapshot.i.a.withLock { snapshot.i.b.k[loadType] as v1_2? }
                    }
                    A0_2.c(snapshot, loadType, hint)
                    if (loadType == M_2.REFRESH) {
                        val refreshState = snapshot.i.a.withLock { snapshot.i.b.l.b(M_2.REFRESH) }
                        if (refreshState !is H_2) A0_2.d(snapshot, extra as kotlinx.coroutines.CoroutineScope)
                    }
                }

                // Retries run in a fixed order: refresh, then prepend, then append.
                if (loadStates.a is H_2) retry(M_2.REFRESH)
                if (loadStates.b is H_2) retry(M_2.PREPEND)
                if (loadStates.c is H_2) retry(M_2.APPEND)
            }
            14 -> {
                val hint = value as v1_2
                val threshold = (extra as A0_2).c.f
                // Kind 14 passes the hint when either field, negated, exceeds the threshold. With
                // a threshold of 3, a = -5 passes because 5 > 3, while a = -2 and b = 4 give 2 and
                // -4, so that hint is dropped.
                if (hint.a * -1 > threshold || hint.b * -1 > threshold)
                    (delegate as FlowCollector<Any?>).emit(value)
            }
            else -> {
                // Any other kind, negative ones included, maps the value through extra and emits
                // the result.
                val collector = delegate as FlowCollector<Any?>
                val result = (extra as e1_2).a(value as Z_2)
                collector.emit(result)
            }
        }
    }
}
