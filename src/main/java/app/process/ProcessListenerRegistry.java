package app.process;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.react.bridge.Promise;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.reactnativegooglesignin.RNGoogleSigninModule;
import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;

import app.tasks.TaskListener;
import app.timer.TaskExecutor;
import app.core.adapter.SeekHandler;
import app.core.adapter.ExtractorInput;
import app.core.adapter.SeekResult;

import audioconfig.ChannelDefaults;
import audioprofile.ProfileSource;
import audiospec.AudioSpec;
import checks.Assertions;
import common.AudioSettingsBuilder;
import completion.ResultCallback;
import completion.SignOutRequest;
import datasource.ConfigSource;
import datasource.ContextHandle;
import datasource.ContextSource;
import datasource.ScopedContext;
import decoding.DecodeOptions;
import app.process3.MappedFlow;
import flows.FlowFactory;
import flows.ValueFlow;
import futures.PendingHolder;
import imagedecoders.DecoderProvider;
import imageformat.FormatDetector;
import imageformat.ImageFormat;
import images.CloseableImage;
import images.EncodedImage;
import images.ImageQuality;
import images.ImmutableQuality;
import images.StaticBitmap;
import logging.DebugLog;
import media.BinaryReader;
import media.MediaUtil;
import media.TimestampAdjuster;
import mpeg.StartCodeReader;
import pairs.ValuePair;
import pending.PendingRequest;
import platformdecoder.BitmapPool;
import providers.DatabaseProvider;
import ps.ScrTimestamp;
import refcache.CountedReference;
import refcache.ReferenceRegistry;
import references.ResultListener;
import references.SharedReference;
import suppliers.ValueSupplier;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;

/**
 * Shared implementation behind several small callbacks; the two fields hold whatever the
 * constructor in use was given.
 */
public final class ProcessListenerRegistry implements TaskListener, SeekHandler, ResultCallback, ValueSupplier, ResultListener, DecoderProvider, ContextSource {
  /**
   * Created lazily by getInstance with kind 0, so listeners and delegate start as empty HashSets.
   */
  public static ProcessListenerRegistry instance;
  public Object listeners;
  public Object delegate;

  public ProcessListenerRegistry(Object listeners, Object delegate) {
    this.listeners = listeners;
    this.delegate = delegate;
  }

  /**
   * Creation happens under the class lock, so concurrent first calls build only one instance.
   */
  public static ProcessListenerRegistry getInstance() {
    synchronized (ProcessListenerRegistry.class) {
      if (instance == null) {
        instance = new ProcessListenerRegistry(0);
      }
    }
    return instance;
  }

  /**
   * The notify methods need listeners to be a HashSet of listeners, as the default branch of the
   * int constructor sets up. Each listener gets its own posted task; set iteration order is
   * unspecified.
   */
  public void notifyProcessStarted(Context context, String processId, String processTypeId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      // Type 0 reaches the listener as event code 1.
      TaskExecutor.post(new ProcessEventRunnable(listener, context, processId, processTypeId, 0));
    }
  }

  public void notifyProcessStateChanged(Context context, String processId, String processTypeId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessEventRunnable(listener, context, processId, processTypeId, 2));
    }
  }

  public void notifyProcessCompleted(Context context, String processId, String processTypeId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessEventRunnable(listener, context, processId, processTypeId, 1));
    }
  }

  public void notifyNetworkStateChanged(boolean isConnected, boolean isReachable) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new NetworkStateTask(listener, isConnected, isReachable));
    }
  }

  /**
   * Unlike the posting methods, this calls listeners directly on the calling thread; a listener
   * that changes the set during the call makes the iterator throw ConcurrentModificationException.
   */
  public void notifyProcessListReceived() {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      if (listener != null) {
        listener.processListReceived();
      }
    }
  }

  /**
   * Also delivered synchronously, with the same restriction on changing the set.
   */
  public void notifyOwnedRevoked(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      if (listener != null) {
        listener.processOwnedRevoked(processId);
      }
    }
  }

  /**
   * The ProcessIdTask type is fixed per method: canceled 0, aborted 1, stopped 2, failed 3, paused
   * 4, resumed 5.
   */
  public void notifyProcessAborted(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 1));
    }
  }

  public void notifyProcessStopped(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 2));
    }
  }

  public void notifyProcessPaused(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 4));
    }
  }

  public void notifyProcessResumed(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 5));
    }
  }

  public void notifyProcessFailed(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 3));
    }
  }

  public void notifyProcessCanceled(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 0));
    }
  }

  public void notifyProcessItemUpdated(Context context, ProcessItem processItem) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessItemTask(listener, context, processItem, 0));
    }
  }

  public void notifyProcessRemoved(Context context, String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessEventTask(listener, context, processId, 1));
    }
  }

  /** Scans program stream pack headers for the clock reference nearest to the target time. */
  @Override
  public SeekResult searchForTimestamp(ExtractorInput input, long targetTimestamp) throws IOException {
    // Scans at most 20000 bytes from the current position; at position 5000 of a 12000-byte input
    // only 7000 are scanned. Returned positions are absolute: startPosition plus the buffer
    // offset.
    long startPosition = input.position;
    int searchLength = (int) Math.min(20000L, input.length - startPosition);
    BinaryReader reader = (BinaryReader) delegate;
    reader.reset(searchLength);
    input.peekFully(reader.data, 0, searchLength, false);
    int lastPacketEnd = -1;
    int lastScrPosition = -1;
    // This value marks a missing timestamp, both here and when returned by readScr.
    long lastScr = -9223372036854775807L;
    while (reader.bytesLeft() >= 4) {
      // Steps one byte at a time until the next four bytes read as 442, the code this search
      // treats as a pack start.
      if (StartCodeReader.peekInt(reader.position, reader.data) != 442) {
        reader.skipBytes(1);
        continue;
      }
      reader.skipBytes(4);
      long scr = ScrTimestamp.readScr(reader);
      if (scr != -9223372036854775807L) {
        long adjusted = ((TimestampAdjuster) listeners).adjustTimestamp(scr);
        // If the first timestamp found is already past the target, return it with the window
        // start; otherwise point at the previous timestamp's position.
        if (adjusted > targetTimestamp) {
          return lastScr == -9223372036854775807L ? new SeekResult(adjusted, -1, startPosition)
              : new SeekResult(-9223372036854775807L, 0, startPosition + lastScrPosition);
        }
        // Within 100000 below the target is close enough: with target 500000, an adjusted 450000
        // returns this position.
        if (100000L + adjusted > targetTimestamp) {
          long offset = startPosition + reader.position;
          return new SeekResult(-9223372036854775807L, 0, offset);
        }
        lastScrPosition = reader.position;
        lastScr = adjusted;
      }
      int limit = reader.limit;
      skipPacket: {
        // Any field that would run past the buffered data jumps to limit, which ends the scan.
        if (reader.bytesLeft() < 10) {
          reader.setPosition(limit);
        } else {
          reader.skipBytes(9);
          // Only the low three bits give the stuffing length, so it is 0 to 7; a byte of 250
          // yields 2.
          int stuffingLength = reader.readUnsignedByte() & 7;
          if (reader.bytesLeft() < stuffingLength) {
            reader.setPosition(limit);
          } else {
            reader.skipBytes(stuffingLength);
            if (reader.bytesLeft() >= 4) {
              // An optional 443 block carries its own 16-bit length and is skipped whole.
              if (StartCodeReader.peekInt(reader.position, reader.data) == 443) {
                reader.skipBytes(4);
                int headerLength = reader.readUnsignedShort();
                if (reader.bytesLeft() < headerLength) {
                  reader.setPosition(limit);
                  break skipPacket;
                }
                reader.skipBytes(headerLength);
              }
              while (reader.bytesLeft() >= 4) {
                int startCode = StartCodeReader.peekInt(reader.position, reader.data);
                // Stops at the next 442 or 441 code, or when the top three bytes are not 00 00 01;
                // other packets are skipped by their 16-bit length, clamped to limit.
                if (startCode == 442 || startCode == 441 || startCode >>> 8 != 1) {
                  break;
                }
                reader.skipBytes(4);
                if (reader.bytesLeft() < 2) {
                  reader.setPosition(limit);
                  break;
                }
                int packetLength = reader.readUnsignedShort();
                reader.setPosition(Math.min(reader.limit, reader.position + packetLength));
              }
            } else {
              reader.setPosition(limit);
            }
          }
        }
      }
      // Updated after every pack walked, with or without a timestamp; the final result uses it.
      lastPacketEnd = reader.position;
    }
    // With no close match, fall back to the last timestamp seen, positioned at the end of the last
    // pack walked.
    return lastScr != -9223372036854775807L ? new SeekResult(lastScr, -2, startPosition + lastPacketEnd) : SeekResult.NOT_FOUND;
  }

  @Override
  public ContextHandle create() {
    ContextHandle handle = ((ContextSource) delegate).create();
    Context context = (Context) listeners;
    return new ScopedContext(context, handle);
  }

  /** Drops one client of the cached entry and closes whatever the registry hands back. */
  @Override
  public void release(Object value) {
    ReferenceRegistry registry = (ReferenceRegistry) delegate;
    CountedReference entry = (CountedReference) listeners;
    SharedReference toClose;
    synchronized (registry) {
      // The nested blocks lock the same registry; Java monitors are reentrant, so they do not
      // deadlock.
      synchronized (registry) {
        // A release without a matching client fails this check instead of driving the count
        // negative.
        Assertions.checkState(entry.clientCount > 0);
        entry.clientCount--;
      }
      synchronized (registry) {
        // An entry left with no clients and not orphaned becomes exclusive again.
        if (!entry.orphan && entry.clientCount == 0) {
          registry.exclusiveEntries.put(entry.key, entry);
        }
      }
      toClose = registry.releaseEntry(entry);
    }
    // Closing, parameter update and trimming run after the lock is dropped, so close work never
    // runs while the registry is held.
    SharedReference.closeSafely(toClose);
    registry.updateParams();
    registry.trim();
  }

  @Override
  public void onSuccess(Object result) {
    // Success carries no value and needs no action.
    Void unused = (Void) result;
  }

  @Override
  public void onSeekFinished() {
    // Points the reader at an empty array, dropping the search buffer once seeking is done.
    byte[] empty = MediaUtil.EMPTY_BYTES;
    BinaryReader reader = (BinaryReader) delegate;
    reader.resetData(empty.length, empty);
  }

  @Override
  public void onComplete(SignOutRequest task) {
    ((RNGoogleSigninModule) delegate).handleSignOutOrRevokeAccessTask(task, (Promise) listeners);
  }

  @Override
  public Object get() {
    // A field of -1 falls back: source 5, format 2, channel count from the profile; spec channels
    // -1 with profile channels 2 gives 2.
    AudioSpec spec = (AudioSpec) listeners;
    int source = spec.audioSource;
    if (source == -1) {
      DebugLog.trace("AudioConfigUtil");
      source = 5;
    } else {
      DebugLog.trace("AudioConfigUtil");
    }
    int format = spec.audioFormat;
    if (format == -1) {
      DebugLog.trace("AudioConfigUtil");
      format = 2;
    } else {
      DebugLog.trace("AudioConfigUtil");
    }
    ProfileSource profile = (ProfileSource) delegate;
    int channelCount = profile.channels;
    int specChannelCount = spec.channelCount;
    if (specChannelCount == -1) {
      DebugLog.trace("AudioSrcAdPrflRslvr");
    } else {
      DebugLog.trace("AudioSrcAdPrflRslvr");
      channelCount = specChannelCount;
    }
    int sampleRate = o0_2.x(spec.sampleRate, channelCount, format, profile.sampleRate);
    DebugLog.trace("AudioSrcAdPrflRslvr");
    List defaults = ChannelDefaults.values;
    AudioSettingsBuilder builder = new AudioSettingsBuilder();
    builder.source = -1;
    builder.sampleRate = -1;
    builder.channelCount = -1;
    builder.format = -1;
    builder.source = source;
    builder.format = format;
    builder.channelCount = channelCount;
    builder.sampleRate = sampleRate;
    return builder.build();
  }

  @Override
  public CloseableImage decode(EncodedImage image, int length, ImageQuality quality, DecodeOptions options) {
    image.ensureMetadata();
    ImageFormat format = image.format;
    // Only a missing or unknown format triggers detection; a null stream leaves the format as is,
    // and an IOException from detection propagates out of decode.
    if (format == null || format == ImageFormat.UNKNOWN) {
      InputStream stream = image.getInputStream();
      if (stream != null) {
        ImageFormat detected;
        try {
          if (false) {
            throw (IOException) null;
          }
          detected = FormatDetector.detect(stream);
        } catch (IOException e) {
          Assertions.propagate(e);
          throw null;
        }
        image.format = detected;
      }
    }
    return ((DataProvider) delegate).decode(image, length, quality, options);
  }

  @Override
  public void onFailure(Throwable error) {
    DatabaseProvider.notifyFailure();
    PendingHolder holder = (PendingHolder) delegate;
    PendingRequest current = (PendingRequest) holder.current;
    // Clears only if the holder still points at this request, so a newer one is not dropped.
    if ((PendingRequest) listeners == current) {
      holder.current = null;
    }
  }

  public StaticBitmap decodeStatic(EncodedImage image, DecodeOptions options) {
    Bitmap.Config config = options.bitmapConfig;
    // The local reference is closed in finally on every path, even when building the bitmap
    // throws.
    SharedReference reference = ((BitmapPool) listeners).decode(image, config);
    StaticBitmap bitmap;
    try {
      ImmutableQuality quality = ImmutableQuality.FULL;
      image.ensureMetadata();
      int rotation = image.rotation;
      image.ensureMetadata();
      int orientation = image.orientation;
      int count = StaticBitmap.count;
      bitmap = new StaticBitmap(reference, quality, rotation, orientation);
      Boolean isRounded = Boolean.FALSE;
      // The rounded flag is added only when it is a known extra key.
      if (StaticBitmap.KNOWN_EXTRAS.contains("is_rounded")) {
        bitmap.extras.put("is_rounded", isRounded);
      }
    } finally {
      SharedReference.closeSafely(reference);
    }
    return bitmap;
  }

  /** Publishes the value together with a counter one higher than the current one. */
  public void emitNext(Object value) {
    ValueFlow flow = (ValueFlow) listeners;
    // From the kind 12 start value Integer.MIN_VALUE, the first emit publishes MIN_VALUE + 1;
    // counting past Integer.MAX_VALUE wraps back to MIN_VALUE.
    ValuePair next = new ValuePair(((Number) ((ValuePair) flow.getValue()).first).intValue() + 1, value);
    flow.updateState(null, next);
  }

  /**
   * Takes delegate before listeners, the reverse of the two-argument constructor; the boolean only
   * selects this overload.
   */
  public ProcessListenerRegistry(Object delegate, Object listeners, boolean swapped) {
    this.delegate = delegate;
    this.listeners = listeners;
  }

  /**
   * Kind 12 pairs a value flow with a mapped view of it; any other kind gives two empty HashSets,
   * the shape the notify methods expect.
   */
  public ProcessListenerRegistry(int kind) {
    switch (kind) {
      case 12: {
        ValueFlow flow = FlowFactory.create(new ValuePair(Integer.MIN_VALUE, null));
        listeners = flow;
        delegate = new MappedFlow(flow, 10);
        return;
      }
      default:
        listeners = new HashSet<>();
        delegate = new HashSet<>();
        return;
    }
  }

  public ProcessListenerRegistry(Context context, ConfigSource factory) {
    // Keeps the application context rather than the one given, so an Activity passed in is not
    // retained.
    listeners = context.getApplicationContext();
    delegate = factory;
  }

  /**
   * Leaves both fields null; every method dereferences one, so assign them before use.
   */
  public ProcessListenerRegistry() {}
}
