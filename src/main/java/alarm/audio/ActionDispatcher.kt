package alarm.audio

import accessibility.ViewCommand
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResult
import analytics.EventTiming
import analytics.MetricsListener
import android.content.ClipboardManager
import android.database.Cursor
import android.util.Pair
import android.view.Display
import android.view.View
import androidx.lifecycle.viewModelScope
import audio.AudioAttrs
import callbacks.IndexedCallback
import camera.SessionConfigurator
import com.google.android.exoplayer2.PlaybackException
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment
import com.dormeren.smartms.contact.view.ContactBottomBarKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.ForwardEvent
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.data.provider.ServerAddressHolder
import com.dormeren.smartms.ui.view.phone.NumberInputView
import app.contact.listeners.ContactFilterSwitchListener
import decoder.DecoderStats
import eventstore.CursorFunction
import eventstore.LocalEventStore
import com.dormeren.smartms.contact.viewModel.InviteExternalUserViewModel
import futures.FutureCompleter
import futures.FutureResolver
import java.io.IOException
import kotlinx.coroutines.launch
import media.LoadInfo
import media.LoadedMediaData
import app.meetingroom.ShareRoomCloseAction
import metadata.TimedMetadata
import metrics.ClientMetrics
import metrics.DropReason
import metricsbuilder.MetricsBuilder
import player.PlayerComponent
import player.PlayerListener
import player.PlayerMetadata
import playerutil.ListenerEvent
import playerutil.PlaybackLog
import queries.StoreQuery
import scheduling.MetricsUploader
import scheduling.WorkInitializer
import search.PlatformSearchRequest
import app.giphy.util.ContactsUpdater
import serverconfig.ServerAddress
import app.meetingroom2.shareToConversationsCoroutine
import app.autocomplete.SuggestionChangeListener
import synchronization.GuardedAction
import text.CueGroupData
import transport.DeliveryContext
import app.download.UrlProvider
import video.VideoSizeInfo
import videotiming.FrameReleaseTimer
import voip.DirectModeRepository
import voip.EventHandlingJob
import voip.EventRepository
import voip.ForwardedCallJob
import voip.OneToOneRepositoryImpl

/**
 * One class serves many callback interfaces; kind picks the branch and target is cast to the type
 * that branch expects, so a kind paired with the wrong target fails with a ClassCastException at
 * call time rather than at construction.
 */
class ActionDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : STWEventListener<STWEvent>, ActivityResultCallback<ActivityResult>, ContactFilterSwitchListener, ViewCommand, UrlProvider, GuardedAction, CursorFunction, SuggestionChangeListener, ListenerEvent, FutureResolver {

    /**
     * Load-error events always map to kind 27, which falls into the else branch of invoke and
     * records the media data type as the IO error type; the other arguments are ignored.
     */
    constructor(
        eventTime: EventTiming,
        loadInfo: LoadInfo,
        mediaLoadData: LoadedMediaData,
        error: IOException,
        wasCanceled: Boolean
    ) : this(mediaLoadData, 27)

    /**
     * The event timing is dropped; only target and kind are kept.
     */
    constructor(eventTime: EventTiming, target: Any?, kind: Int) : this(target, kind)

    override fun onEvent(event: STWEvent) {
        when (this.kind) {
            0 -> {
                val audioUtil = this.target as DradaVoAudioUtil
                val pair = Pair.create("DradaVoAudioUtil", "subscribeForIncomingCallEvent")
                STWLoggerHelper.LOGGER.d(pair, "DradaVoAudio", "receive " + event.type + " event")
                audioUtil.handleIncomingCall()
            }
            4 -> {
                // InviteExternalUserActivity subscribes its view model; the activity's observer of
                // liveData then refreshes the SMS / email boxes.
                val viewModel = this.target as InviteExternalUserViewModel
                val externalUserSendMethodEvent = event as ContactEvents.ExternalUserSendMethodEvent
                viewModel.liveData.postValue(
                    kotlin.Pair(externalUserSendMethodEvent.isSmsSendingEnabled, externalUserSendMethodEvent.isEmailSendingEnabled)
                )
            }
            14 -> {
                val directModeRepository = this.target as DirectModeRepository
                // Any other event type clears the indicator, so only the started event shows it.
                val displayIndicator = event.type == "direct.mode.service.started"
                directModeRepository.directModeStarted.value = displayIndicator
            }
            15 -> {
                val eventRepository = this.target as EventRepository
                val job = EventHandlingJob(event, eventRepository, null)
                eventRepository.scope.launch(block = job)
            }
            else -> {
                val repository = this.target as OneToOneRepositoryImpl
                val forwardedBy = (event as ForwardEvent).forwardedBy
                val pair2 = Pair.create("OneToOneRepositoryImpl", "subscribeToForwardedEvent")
                val logger = STWLoggerHelper.LOGGER
                logger.d(pair2, "VOIP", "received event = " + event.type + " , with forwardedBy = " + forwardedBy)
                val call = repository.currentCall
                if (call != null) {
                    val job = ForwardedCallJob(event, repository, forwardedBy, call, null)
                    repository.scope.launch(block = job)
                }
            }
        }
    }

    override fun provideUrl(): String? {
        when (this.kind) {
            6 -> {
                val request = this.target as PlatformSearchRequest
                val buffer = ContactsUpdater.getBaseUrl()
                // If the base URL is null the whole chain yields null. The path segments follow
                // the order category, query, offset, limit.
                return buffer?.append("/subscriber_platform_wide_search")?.append("/")
                    ?.append(request.category as String?)?.append("/")
                    ?.append(request.query as String?)?.append("/")
                    ?.append(request.offset as Int?)?.append("/")
                    ?.append(request.limit as Int?)?.toString()
            }
            else -> {
                // Every kind other than 6 reads the URL from the server address holder.
                val holder = this.target as ServerAddressHolder
                return (holder.address as ServerAddress).url
            }
        }
    }

    override fun attach(completer: FutureCompleter): Any? {
        val configurator = this.target as SessionConfigurator
        // The configuration update runs on the configurator's own executor and the completer is
        // resolved from that task, not from this call.
        val task = TaskRunnable(3, configurator, completer)
        configurator.executor.execute(task)
        // tag describing the pending future
        return "updateSessionConfigAsync"
    }

    override fun onActivityResult(result: ActivityResult) {
        val activityResult = result
        val shareMeetingRoomFragment = this.target as ShareMeetingRoomFragment
        // -1 is Activity.RESULT_OK
        if (activityResult.resultCode == -1) {
            val intent = activityResult.data
            val extras = intent?.extras
            // A missing intent or missing extras are treated the same as no selection.
            val integerArrayList = if (intent == null || extras == null) null else extras.getIntegerArrayList("selected_conversations")
            if (integerArrayList != null) {
                // An empty selection shares nothing; sharing also needs a meeting room in the
                // current UI state.
                if (!integerArrayList.isEmpty()) {
                    val viewModel = shareMeetingRoomFragment.viewModel
                    val requireContext = shareMeetingRoomFragment.requireContext()
                    val callback = ShareRoomCloseAction(shareMeetingRoomFragment, 0)
                    val meetingRoom = viewModel.roomsFlow.value.meetingRoom
                    if (meetingRoom != null) {
                        viewModel.viewModelScope.launch { shareToConversationsCoroutine(viewModel, integerArrayList, meetingRoom, requireContext, callback) }
                    }
                }
            }
        }
    }

    override fun apply(obj: Any?): Any? {
        val cursor = obj as Cursor
        val store = this.target as LocalEventStore
        // Each row holds a count in column 0 and a transport name in column 1, matching the order
        // of the GROUP BY query in kind 8. An empty cursor records nothing.
        while (cursor.moveToNext()) {
            val count = cursor.getInt(0)
            store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, cursor.getString(1))
        }
        return null
    }

    override fun onFilterSwitched(type: Int) {
        val contactBottomBarKt = this.target as ContactBottomBarKt
        val pair = Pair.create("ContactBottomBarKt", "initEvent")
        val logger = STWLoggerHelper.LOGGER
        logger.d(pair, "CONTACT", "Contact filter switcher is pressed type = $type")
        contactBottomBarKt.onFilterTypeSelected?.invoke(type)
    }

    override fun invoke(obj: Any?) {
        when (this.kind) {
            18 -> (obj as PlayerListener).onMetadataChanged(this.target as PlayerMetadata)
            19 -> (obj as PlayerListener).onAudioAttributesChanged(this.target as AudioAttrs)
            20 -> (obj as PlayerListener).onVideoSizeChanged(this.target as VideoSizeInfo)
            21 -> (obj as PlayerListener).onCues(this.target as CueGroupData)
            22 -> (obj as PlayerListener).onMetadataChanged((this.target as PlayerComponent).player.metadata)
            23 -> (obj as PlayerListener).onTimedMetadata(this.target as TimedMetadata)
            // Only the latest playback error is kept; a later error overwrites an earlier one.
            25 -> (obj as MetricsListener).pendingError = this.target as PlaybackException
            26 -> {
                val listener = obj as MetricsListener
                val stats = this.target as DecoderStats
                // Frame counts accumulate across calls rather than being replaced.
                listener.droppedFrames += stats.droppedBuffers
                listener.playedFrames += stats.renderedBuffers
            }
            else -> {
                val listener = obj as MetricsListener
                listener.ioErrorType = (this.target as LoadedMediaData).dataType
            }
        }
    }

    override fun perform(view: View?): Boolean {
        return (this.target as BottomSheetDragHandleView).b()
    }

    override fun onPaste() {
        val numberInputView = this.target as NumberInputView
        val primaryClip = (numberInputView.context.getSystemService("clipboard") as ClipboardManager).primaryClip
        // Only the first clip item is used; an empty clipboard or an item without text passes null
        // to the input view.
        numberInputView.setNumericText(if (primaryClip == null) null else primaryClip.getItemAt(0).text?.toString())
    }

    override fun execute(): Any? {
        val obj = this.target
        when (this.kind) {
            7 -> {
                val store = obj as LocalEventStore
                val builder = MetricsBuilder()
                builder.window = null
                builder.sourceMetrics = ArrayList()
                builder.globalMetrics = null
                builder.appNamespace = ""
                val map = HashMap<Any?, Any?>()
                val database = store.openDatabase()
                // The metrics read runs inside a transaction so the dropped-event rows are read as
                // one consistent snapshot; metrics is only assigned when the query returns, so a
                // throw propagates after endTransaction.
                database.beginTransaction()
                val metrics: ClientMetrics
                try {
                    val queryString = "SELECT log_source, reason, events_dropped_count FROM log_event_dropped"
                    val rowHandler = IndexedCallback(store, map, 16, builder)
                    metrics = LocalEventStore.tryWithCursor(database.rawQuery(queryString, arrayOf<String>()), rowHandler) as ClientMetrics
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return metrics
            }
            8 -> {
                val store = obj as LocalEventStore
                // Events older than the cleanup age are expired. For example, now = 10000 ms and
                // an age of 4000 ms give a cutoff of 6000, so only timestamps below 6000 are
                // counted and deleted.
                val cutoff = store.clock.now() - store.config.eventCleanUpAgeMs
                val database = store.openDatabase()
                database.beginTransaction()
                val deleted: Int
                try {
                    val args = arrayOf(cutoff.toString())
                    val queryString = "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name"
                    // records the expired events per transport as dropped before deleting them
                    LocalEventStore.tryWithCursor(database.rawQuery(queryString, args), ActionDispatcher(store, 12))
                    deleted = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return deleted
            }
            9 -> {
                val store = (obj as MetricsUploader).healthStore as LocalEventStore
                val database = store.openDatabase()
                database.beginTransaction()
                // Clearing dropped-event counts and stamping the upload time are committed
                // together, so counts are never cleared without the timestamp moving, or the
                // reverse.
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.now())
                        .execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }
            else -> {
                val initializer = obj as WorkInitializer
                @Suppress("UNCHECKED_CAST")
                val contexts = (initializer.eventStore as LocalEventStore).runInTransaction(StoreQuery(18)) as Iterable<DeliveryContext>
                // Every delivery context returned by the store is scheduled with attempt 1; an
                // empty result schedules nothing.
                for (deliveryContext in contexts) {
                    initializer.scheduler.schedule(deliveryContext, 1, false)
                }
                return null
            }
        }
    }

    fun onDisplayChanged(display: Display?) {
        val timer = this.target as FrameReleaseTimer
        if (display != null) {
            // The vsync duration is one second divided by the refresh rate, for example 1e9 / 60
            // Hz gives 16666666 ns, and the offset is then 13333332 ns.
            timer.vsyncDurationNs = (1E09 / display.refreshRate).toLong()
            // offset is 80% of the vsync duration
            timer.vsyncOffsetNs = timer.vsyncDurationNs * 80L / 100L
        } else {
            PlaybackLog.warnDisplayUnavailable()
            // marks the vsync timing as unknown
            timer.vsyncDurationNs = -9223372036854775807L
            timer.vsyncOffsetNs = -9223372036854775807L
        }
    }
}
