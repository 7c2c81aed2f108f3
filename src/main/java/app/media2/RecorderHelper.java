/*
 * Serves several unrelated roles picked by the constructor: kind names the role, and first and
 * second hold its two objects, which each method casts to the types it expects. As an encoder
 * setup callback it installs the video encoder on a VideoRecorder and, under the recorder's lock,
 * restarts encoding, starts or finalizes a pending recording, or enters ERROR. With size quirks it
 * drops profiles whose video sizes not every quirk supports. The shared kind 9 instance feeds one
 * priority queue drained by four worker threads. Other kinds serialize metadata entries into a
 * reused buffer, describe an output file or forward results.
 */
package app.media2;

import app.auth.AuthUtil;

import app.callbacks.CallbackAdapter;

import app.calls.CallManager;
import utils.EmergencyCallUtils;

import app.camera.ImmutableProfiles;
import app.camera.ProfileProvider;
import app.camera.TransmitterRenderFactory;
import app.camera.VideoProfile;

import app.checks.StateChecks;

import app.compat.BeaconEntry;

import app.db.RenvaVelRequestItemBinding;

import app.devsupport.DevSupportHost;

import app.encoder.EncoderInfo;
import app.encoder.EncoderSetupResult;
import app.encoder.VideoEncoder;

import app.executor.SerialExecutor;

import app.geo.GeoCodeListener;

import app.http.auth.ArcGisOsmMapProvider;

import app.ipc.ServiceProxy;

import app.loading.ResponseParser;

import app.messaging.MessageAutoDeletionAlarm;

import app.metadata.MetadataEntry;

import app.network.RequestWorker;

import app.parser.ArchiveCoroutine;

import app.quirks.SizeQuirk;

import app.request.RequestCallback;
import app.request.RequestHandler;
import app.request.RequestType;

import app.support.CallOverlayBinding;
import app.support.ProgressParamsHolder;
import app.support.ViewWrapper;

import app.tasks.AcceptAllFilter;
import app.tasks.FutureUtils;

import app.template.download.CallSession;

import app.ui.SecureFileStrategy;

import app.util.StringUtils;

import app.util.buffer.AddressWidget;

import app.video.EncoderCallback;
import app.video.EncoderSession;
import app.video.RecorderState;
import app.video.RecordingRecord;
import app.video.VideoRecorder;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Size;
import android.view.Surface;

import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.devsupport.interfaces.PackagerStatusCallback;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.internal.auth.F_2;
import com.google.android.gms.internal.auth.N;
import com.google.android.gms.internal.auth.d_2;
import com.google.android.gms.internal.auth.q_2;
import com.google.firebase.messaging.r_2;
import com.dormeren.smartms.lib.template.map.ISearchLocation;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class RecorderHelper implements GeoCodeListener, AcceptAllFilter, PackagerStatusCallback {

    /**
     * Selects the role; toString and the int constructor branch on it, while other methods rely
     * only on what first and second hold.
     */
    public final int kind;
    /**
     * Role-dependent payloads with no fixed type; a method works only on an instance built by the
     * constructor that stores the types it casts to.
     */
    public Object first;
    public Object second;

    public static RecorderHelper sCachedInstance;
    public static RecorderHelper sInstance;

    /**
     * singleton access
     */
    public static RecorderHelper getSharedInstance() {
        // The check runs under the class lock, so only one instance with its worker threads is
        // built.
        synchronized (RecorderHelper.class) {
            if (sCachedInstance == null) {
                // Kind 9 builds the request dispatcher, so enqueue and cancelByTag can be used on
                // the shared instance.
                sCachedInstance = new RecorderHelper(9);
            }
        }
        return sCachedInstance;
    }

    public RecorderHelper(
            int kind, Object listener2, Object listener1) {
        // The second argument is stored in second and the third in first, the reverse of their
        // order in the parameter list.
        this.kind = kind;
        this.second = listener2;
        this.first = listener1;

    }

    public RecorderHelper(Context context) {
        kind = 0;
        // Stores the application context of the given context; second stays null.
        this.first = context.getApplicationContext();
    }

    public RecorderHelper(Object obj, Object listener, boolean isSamePiecesIdentity,
                          int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = listener;
    }

    /**
     * Kind 2: the ViewWrapper in second holds every SizeQuirk from filterList and the sizes all of
     * them support; with no quirks the set is empty and the profile methods return the provider's
     * results unchanged.
     */
    public RecorderHelper(ProfileProvider resolutionList, ProgressParamsHolder filterList) {
        kind = 2;
        this.first = resolutionList;
        ArrayList aspectRatios = filterList.getAll(SizeQuirk.class);
        ViewWrapper customResolutionVerifier = new ViewWrapper();
        customResolutionVerifier.quirks = new ArrayList();
        ((ArrayList) customResolutionVerifier.quirks).addAll(aspectRatios);
        Set commonSizes;
        if (aspectRatios.isEmpty()) {
            commonSizes = Collections.emptySet();
        } else {
            // Starts from the first quirk's sizes and keeps only those each later quirk also
            // lists; {1280x720, 1920x1080} and {1920x1080, 3840x2160} leave {1920x1080}.
            commonSizes = new HashSet(((BeaconEntry) ((SizeQuirk) aspectRatios.get(0))).getSupportedSizes());

            for (int i = 1; i < aspectRatios.size(); ++i) {
                commonSizes.retainAll(((BeaconEntry) ((SizeQuirk) aspectRatios.get(i))).getSupportedSizes());
            }
        }
        customResolutionVerifier.supportedSizes = commonSizes;
        this.second = customResolutionVerifier;
    }

    public final ResponseParser createParser(RequestType type0, RequestCallback listener1) {
        // first must be a RequestHandler and second a List; the handler's parser is wrapped
        // together with that list.
        return new ArchiveCoroutine(((RequestHandler) first).createParser(type0, listener1),
          (List) second);
    }

    public ResponseParser createDefaultParser() {
        // Same wrapping as createParser, around the handler's default parser.
        return new ArchiveCoroutine(((RequestHandler) first).createDefaultParser(),
          (List) second);
    }

    @Override
    public void onPackagerStatusFetched(boolean developerSupportEnabled) {
        // The handling is deferred to the UI thread, passing this helper, the flag and the
        // DevSupportHost held in first.
        UiThreadUtil.runOnUiThread(new r_2(
          this, developerSupportEnabled, (DevSupportHost) first, 4));
    }

    /**
     * Hands the configured encoder to the recorder and continues the work its state calls for.
     */
    @Override
    public final void onSuccess(Object value) {
        EncoderSetupResult result = (EncoderSetupResult) value;
        Objects.toString(result);
        EmergencyCallUtils.truncateTag("Recorder");
        // Here first is the EncoderSession and second the VideoRecorder; a null result changes
        // nothing.
        if (result != null) {
            // Requires that the callback belongs to the recorder's current video session and that
            // no encoder has been installed yet, so a stale or repeated callback is caught here.
            StateChecks.check(null, ((VideoRecorder) second).videoEncoderSession == (EncoderSession) first);
            StateChecks.check(null, ((VideoRecorder) second).videoEncoder == null);
            VideoRecorder recorder = (VideoRecorder) second;
            EncoderSession audioEncoder =
              (EncoderSession) first;
            // The session's encoder becomes the recorder's video encoder, and its info is
            // refreshed before the surface is read.
            recorder.videoEncoder = (VideoEncoder) audioEncoder.encoder;
            ((EncoderInfo) recorder.videoEncoder.info).refresh();

            // Extract bit rate
            MediaFormat format = recorder.videoEncoder.mediaFormat;
            if (format.containsKey("bitrate")) {
                format.getInteger("bitrate");
            }

            // Get TX surface
            final Surface transmitSurface;
            // Only when the session state is 4 is its surface passed on; in every other state the
            // recorder gets null.
            if (audioEncoder.state != 4) {
                transmitSurface = null;
            } else {
                transmitSurface = (Surface) audioEncoder.surface;
            }
            recorder.latestSurface = transmitSurface;
            // latestSurface is set first, then the recorder is notified with the same value.
            recorder.onSurfaceUpdated(transmitSurface);

            SerialExecutor executor = recorder.executor;
            EncoderCallback encoderCallback = new EncoderCallback(recorder);
            // The session callback and the readiness callback below share the recorder's executor.
            audioEncoder.executor = executor;
            audioEncoder.callback = encoderCallback;

            // When the session's ready future completes, a CallbackAdapter for this recorder and
            // session runs on that executor.
            FutureUtils.addCallback(
                    FutureUtils.wrapIfPending(((CallManager) audioEncoder.readyFuture)),
              new CallbackAdapter(recorder, audioEncoder, false, 5),
              executor);

            VideoRecorder recorder2 = (VideoRecorder) second;
            // Decisions are taken under the lock, while starting the encoder or a recording runs
            // after the lock is released.
            boolean startRecording = false;
            boolean startPaused = false;
            RecordingRecord pendingRecordingSuspension = null;
            RecordingRecord deferredTransmitEncodedData = null;
            synchronized (recorder2.lock) {
                // Branches on the enum ordinal, so reordering RecorderState constants changes
                // which case runs.
                int ordinal = recorder2.state.ordinal();
                switch (ordinal) {
                    case 0:
                        // Ordinal 0 only moves to IDLING; nothing is started.
                        recorder2.setState(RecorderState.IDLING);
                        break;
                    case 1:
                    case 2:
                        // Ordinals 1 and 2 differ only in startPaused; with an active recording
                        // already present nothing more happens.
                        startPaused = ordinal == 2;
                        if (recorder2.activeRecording != null) {
                            break;
                        }
                        // With audioState 3 the pending recording is detached and finalized after
                        // the lock with code 4 instead of being started.
                        if (recorder2.audioState == 3) {
                            deferredTransmitEncodedData = recorder2.pendingRecording;
                            recorder2.pendingRecording = null;
                            recorder2.refreshState();
                            Set pendingStates = VideoRecorder.PENDING_STATES;
                            break;
                        }
                        // Otherwise the pending recording becomes active and is started after the
                        // lock, paused for ordinal 2.
                        pendingRecordingSuspension = recorder2.makePendingRecordingActive(recorder2.state);
                        break;
                    case 3:
                    case 7:
                        // Ordinals 3 and 7 must never receive this callback.
                        throw new AssertionError("Incorrectly invoke onConfigured() in state " + recorder2.state);
                    case 4:
                    case 5:
                        startPaused = ordinal == 5;
                        // Ordinals 4 and 5 require a persistent recording already in progress,
                        // whose encoding restarts on the new encoder, paused for ordinal 5.
                        StateChecks.check("Unexpectedly invoke onConfigured() when there's a non-persistent in-progress recording", recorder2.isPersistentRecordingInProgress());
                        startRecording = true;
                        break;
                    case 6:
                        // Ordinal 6 is allowed only while a new surface is awaited, and then does
                        // nothing.
                        if (!recorder2.shouldWaitForNewSurface) {
                            throw new AssertionError(
                                    "Unexpectedly invoke onConfigured() in a STOPPING state " +
                                            "when it's not waiting for a new surface.");
                        }
                        break;
                    case 8:
                        EmergencyCallUtils.truncateTag(
                          "Recorder");
                        break;
                    default:
                        break;
                }

            }

            // At most one action runs, in this priority: restart the encoder for the in-progress
            // recording, start the newly active recording, or finalize the detached one.
            if (startRecording) {
                // In-progress status is updated before the encoder starts; pause, when needed,
                // comes right after start.
                recorder2.updateInProgressStatus(recorder2.inProgressRecording, true);
                recorder2.videoEncoder.start();
                if (startPaused) {
                    recorder2.videoEncoder.pause();
                }
            } else if (pendingRecordingSuspension != null) {
                recorder2.startRecording(pendingRecordingSuspension, startPaused);
            } else if (deferredTransmitEncodedData != null) {
                recorder2.finalizeRecording(deferredTransmitEncodedData, 4);
            }
        }
    }

    /**
     * Moves the recorder to the error state when the encoder setup failed.
     */
    @Override
    public final void onFailure(Throwable ex) {
        Objects.toString(ex);
        EmergencyCallUtils.truncateTag("Recorder");
        VideoRecorder recorder = (VideoRecorder) second;
        RecordingRecord pendingRecordingSuspension = null;
        // Here second is the VideoRecorder; state is read and changed only under its lock.
        synchronized (recorder.lock) {
            switch (recorder.state.ordinal()) {
                case 1:
                case 2:
                    // Ordinals 1 and 2 detach the pending recording, then fall through so they too
                    // drop the stream id (-1) and enter ERROR like ordinal 0.
                    pendingRecordingSuspension = recorder.pendingRecording;
                    recorder.pendingRecording = null;
                    // fall through
                case 0:
                    recorder.setStreamId(-1);
                    recorder.setState(RecorderState.ERROR);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // A setup failure in ordinals 3 to 7 is treated as a broken state sequence.
                    throw new AssertionError("Encountered encoder setup error while in unexpected state " + recorder.state + ": " + ex);
                default:
                    break;
            }

        }

        if (pendingRecordingSuspension != null) {
            // Finalizing runs outside the lock, with code 7.
            recorder.finalizeRecording(pendingRecordingSuspension, 7);
        }
    }

    /**
     * Returns the profiles for the index, keeping only the video sizes allowed by the quirks.
     *
     * @param index profile index
     * @return the filtered profiles, or null when none remain
     */
    public TransmitterRenderFactory getResolutionFilter(int index) {
        // Here first is the ProfileProvider and second the ViewWrapper built by the kind 2
        // constructor.
        ProfileProvider provider = (ProfileProvider) first;
        if (!provider.isSupported(index)) {
            // An unsupported index returns null before the provider's profiles are fetched.
            return null;
        }
        TransmitterRenderFactory config = provider
          .getResolutionFilter(index);

        ViewWrapper filter = (ViewWrapper) second;
        // With no quirks the provider's config is returned unchanged.
        if (!((ArrayList) filter.quirks).isEmpty()) {
            TransmitterRenderFactory videoCaptureConfig = null;
            if (config != null) {
                if (((ArrayList) filter.quirks).isEmpty()) {
                    videoCaptureConfig = config;
                } else {
                    ArrayList list = new ArrayList<>();
                    // Keeps each video profile whose width x height is in the shared size set;
                    // with {1920x1080}, a 1280x720 profile is dropped and a 1920x1080 one kept.
                    for (Object item : config.getVideoProfiles()) {
                        VideoProfile profile = (VideoProfile) item;
                        Size size = new Size(profile.width, profile.height);
                        if (((Set) filter.supportedSizes).contains(size)) {
                            list.add(profile);
                        }
                    }
                    // If every video profile is dropped the result is null rather than an empty
                    // config; duration, file format and audio profiles are carried over unchanged.
                    if (!list.isEmpty()) {
                        videoCaptureConfig = ImmutableProfiles.create(config.getDurationSeconds(),
                                config.getFileFormat(), config.getAudioProfiles(), list);
                    }
                }
            }
            // A null config from the provider stays null.
            config = videoCaptureConfig;
        }

        return config;
    }

    /**
     * Whether profiles exist for the index once the quirks have been applied.
     *
     * @param index profile index
     * @return true when at least one allowed video size remains
     */
    public boolean isSupported(int index) {
        ProfileProvider provider = (ProfileProvider) first;
        if (!provider.isSupported(index)) {
            return false;
        }
        ViewWrapper filter = (ViewWrapper) second;
        // Applies the same size test as getResolutionFilter but stops at the first allowed size,
        // so both methods agree on which indexes have profiles.
        if (!((ArrayList) filter.quirks).isEmpty()) {
            TransmitterRenderFactory secondResolutionList = provider
              .getResolutionFilter(index);
            boolean supported = false;
            if (secondResolutionList != null) {
                if (!((ArrayList) filter.quirks).isEmpty()) {
                    for (Object item : secondResolutionList.getVideoProfiles()) {
                        VideoProfile profile = (VideoProfile) item;
                        Size size = new Size(profile.width, profile.height);
                        if (((Set) filter.supportedSizes).contains(size)) {
                            return true;
                        }
                    }
                    return false;
                }
                supported = !secondResolutionList.getVideoProfiles().isEmpty();
            }
            return supported;
        }
        // Without quirks the provider's own answer stands.
        return true;
    }

    /**
     * Adds a request to the queue.
     *
     * @param request to enqueue
     * @param tag tag to set on the request, "d" when empty
     */
    public void enqueue(AddressWidget request, String tag) {
        // A request always gets a tag; an empty one is replaced by "d", which cancelByTag can
        // later match.
        if (!StringUtils.isEmpty(tag)) {
            request.tag = tag;
        } else {
            request.tag = "d";
        }

        // Here first is the dispatcher built by the kind 9 constructor.
        RenvaVelRequestItemBinding dispatcher = (RenvaVelRequestItemBinding) first;
        request.requestQueue = dispatcher;
        // The set is changed under its own lock, the same lock cancelByTag holds while iterating
        // it.
        synchronized (dispatcher.currentRequests) {
            ((HashSet) dispatcher.currentRequests).add(request);
        }
        // Sequence numbers come from an atomic counter, so concurrent callers get distinct values;
        // the first request gets 1.
        request.sequence = ((AtomicInteger) dispatcher.sequenceGenerator).incrementAndGet();

        // The request is marked queued before it enters the priority queue that the worker threads
        // take from.
        request.markQueued();
        ((PriorityBlockingQueue) dispatcher.requestQueue).add(request);
    }

    public void cancelByTag(String tag) {

        // An empty tag cancels nothing.
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        RenvaVelRequestItemBinding argObj = (RenvaVelRequestItemBinding) first;
        synchronized (argObj.currentRequests) {
            for (AddressWidget request : ((HashSet<AddressWidget>) argObj.currentRequests)) {
                if (request.tag == tag) {
                    // Cancelling sets the flag and clears the listener under the request's own
                    // lock; the request stays in currentRequests and in the queue.
                    request.canceled = true;
                    synchronized (request.lock) {
                        request.listener = null;
                    }
                }
            }
        }
    }

    /**
     * Uses the buffer in first and the stream over it in second, as set by the int constructor;
     * calls on one instance must not overlap, while each returned array is a copy that later calls
     * leave untouched.
     */
    public byte[] serializeEntry(MetadataEntry entry) {
        ((ByteArrayOutputStream) first).reset();
        try {
            ((DataOutputStream) second).writeBytes(entry.scheme);
            ((DataOutputStream) second).writeByte(0);
            String value = entry.value;
            ((DataOutputStream) second).writeBytes(value == null ? "" : value);
            ((DataOutputStream) second).writeByte(0);
            ((DataOutputStream) second).writeLong(entry.duration);
            ((DataOutputStream) second).writeLong(entry.id);
            ((DataOutputStream) second).write(entry.messageData);
            ((DataOutputStream) second).flush();
            return ((ByteArrayOutputStream) first).toByteArray();
        } catch (IOException e) {
            // Any IOException is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Kind 1 is built from a File; it prints that file as mFile and the object in second as
        // mMetadata, with the other fields printed as null.
        switch (kind) {
            case 1:
                return "OutputFileOptions{mFile=" + first + ", mContentResolver=" + null + ", mSaveCollection=" + null + ", mContentValues=" + null + ", mOutputStream=" + null + ", mMetadata=" + second + '}';
            default:
                return super.toString();
        }
    }

    /**
     * first must hold the String argument and second the Bundle; they are written after the
     * interface token and sent as transaction 2.
     */
    public Object fetchAuthToken(IBinder binder) throws RemoteException, GoogleAuthException, IOException {
        int serviceFlag = F_2.f;
        N service;
        if (binder == null) {
            service = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.auth.IAuthManagerService");
            // A local implementation is used directly; otherwise the binder is wrapped with the
            // same descriptor.
            service = localInterface instanceof N ? (N) localInterface
                    : new q_2(binder, "com.google.android.auth.IAuthManagerService", 5);
        }
        ServiceProxy matcher = (q_2) service;
        String str = (String) first;
        Bundle bundle = (Bundle) second;
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(matcher.descriptor);
        parcel.writeString(str);
        d_2.b(parcel, bundle);
        Parcel results = matcher.transactForReply(parcel, 2);
        Bundle bundle2 = (Bundle) d_2.a(results, Bundle.CREATOR);
        // The reply parcel is recycled once its Bundle has been read out.
        results.recycle();
        // A missing reply bundle is logged and raised as IOException; a false "booleanResult"
        // raises GoogleAuthException carrying the "Error" string; success returns null.
        if (bundle2 == null) {
            AuthUtil.logger.warn("Service call returned null.", new Object[0]);
            throw new IOException("Service unavailable.");
        } else {
            String string = bundle2.getString("Error");
            if ((!bundle2.getBoolean("booleanResult"))) {
                throw new GoogleAuthException(string);
            } else {
                return null;
            }
        }
    }

    public RecorderHelper(File file) {
        kind = 1;
        first = file;
        // The MessageAutoDeletionAlarm stored in second is what toString prints as mMetadata.
        second = new MessageAutoDeletionAlarm(2);
    }

    /**
     * Receives the geocoded country code and forwards it to the search listener.
     */
    @Override
    public void onGeoCodeResult(Object value) {
        // value must be a String; the provider in second parses the country code, and the result
        // goes to the ISearchLocation in first, which is skipped when first is null.
        String listener = ((ArcGisOsmMapProvider) second).handleParseGeoCoderCountryCode(
          (String) value);
        if (((ISearchLocation) first) != null) {
            ((ISearchLocation) first).onComplete(listener);
        }
    }

    public RecorderHelper(int kind) {
        this.kind = kind;
        // Kind 9 builds the request dispatcher into first, kind 8 leaves both slots null, and any
        // other kind sets up the streams serializeEntry needs.
        switch(kind) {
            case 9:
                // create the default strategy when none is set
                if (second == null) {
                    second = new SecureFileStrategy();
                }
                SecureFileStrategy strategy = (SecureFileStrategy) second;

                // The network layer gets the strategy, and the delivery gets a Handler bound to
                // the main looper.
                RenvaVelRequestItemBinding dispatcher = getRebinder2(
                  new CallOverlayBinding(
                    strategy == null ? new SecureFileStrategy() : strategy
                  ),
                  new CallSession(
                    new Handler(
                      Looper.getMainLooper()),25));

                this.first = dispatcher;
                break;
            case 8: break;
            default:
                // Initial buffer of 512 bytes to limit reallocations while serializing.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
                this.first = byteArrayOutputStream;
                // The DataOutputStream writes into the buffer held in first, so serializeEntry
                // resets one and reads the bytes back from the other.
                this.second = new DataOutputStream(byteArrayOutputStream);
        }
    }

    private RenvaVelRequestItemBinding getRebinder2(CallOverlayBinding argObj, CallSession argObj2) {
        // The dispatcher gets an atomic sequence counter, a set of tracked requests, one priority
        // queue, a finished-listener list, the network and delivery, and four worker slots.
        RenvaVelRequestItemBinding dispatcher = new RenvaVelRequestItemBinding();
        dispatcher.sequenceGenerator = new AtomicInteger();
        new HashMap<>();
        dispatcher.currentRequests = new HashSet(); // for tracking the requests
        new PriorityBlockingQueue<>();
        dispatcher.requestQueue = new PriorityBlockingQueue();
        dispatcher.finishedListeners = new ArrayList();
        dispatcher.network = argObj; // CallOverlayBinding
        dispatcher.workers = new RequestWorker[4];
        dispatcher.delivery = argObj2;

        // stop any running workers
        {
            for (int i = 0; i < ((RequestWorker[]) dispatcher.workers).length; i++) {
                RequestWorker worker = ((RequestWorker[]) dispatcher.workers)[i];
                if (worker != null) {
                    worker.quit = true;
                    worker.interrupt();
                }
            }
        }

        // start new workers
        {
            for (int i = 0; i < ((RequestWorker[]) dispatcher.workers).length; i++) {
                // All workers share the one queue, network and delivery, and each is stored before
                // it starts, so building a kind 9 instance already starts four threads.
                RequestWorker networkDispatcher = new RequestWorker(
                  (PriorityBlockingQueue) dispatcher.requestQueue,
                  ((CallSession) dispatcher.delivery),
                  ((CallOverlayBinding) dispatcher.network));

                ((RequestWorker[]) dispatcher.workers)[i] = networkDispatcher;
                networkDispatcher.start();
            }
        }
        return dispatcher;
    }
}
