package com.dormeren.smartms.voip.audio;

import com.dormeren.smartms.voip.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager to create/access audio sinks (capture/play).
 */
public class SinkManager {
	/**
	 * Maps are keyed by media id, and each direction holds at most one sink per id.
	 */
	public Map<String, Sink> mSinksCapture = new HashMap<String, Sink>();
	public Map<String, Sink> mSinksPlay = new HashMap<String, Sink>();

	/**
	 * Returns 0 when no sink exists, matching Sink's own "no native sink" value. This lookup takes
	 * the lock used by getSink and removeSink.
	 */
	public static long find(final String mediaId, final boolean isCapture) {
		final SinkManager sinkManagerInstance = SinkManager.getInstance();
		final Map<String, Sink> sinks = isCapture ? sinkManagerInstance.mSinksCapture : sinkManagerInstance.mSinksPlay;

		final Sink sink;
		synchronized (sinkManagerInstance) {
			sink = sinks.get(mediaId);
		}
		return sink == null ? 0 : sink.getNativePointer();
	}

	/**
	 * The holder defers creating the singleton until the first getInstance call.
	 */
	public static class Holder {
		public static final SinkManager instance = new SinkManager();

		private Holder() {
		}
	}

	public static SinkManager getInstance() {
		return Holder.instance;
	}

	/**
	 * Returns the sink for capture or play, creating it if needed.
	 *
	 * @param mediaId The sink's media id.
	 * @param isCapture True if it's a capture.
	 * @return The Sink.
	 * @see Sink
	 */
	public synchronized Sink getSink(final String mediaId, final boolean isCapture) {
		final Map<String, Sink> sinks = (isCapture) ? mSinksCapture : mSinksPlay;

		Sink newSink = sinks.get(mediaId);
		if (newSink == null) {
			Log.dbg("Creating "+ (isCapture ? "capture" : "play") +" Sink with id: " + mediaId);
			newSink = new Sink();
			sinks.put(mediaId, newSink);
		} else {
			Log.dbg("Found " + mediaId + ": " + newSink);
		}

		return newSink;
	}

	/**
	 * Removes the sink with media id and direction flag.
	 *
	 * @param mediaId The sink's media id.
	 * @param isCapture True if it's a capture.
	 */
	public synchronized void removeSink(final String mediaId, final boolean isCapture) {
		final Map<String, Sink> sinks = isCapture ? mSinksCapture : mSinksPlay;
		// Removal only drops the map entry; the native sink is freed later by Sink.finalize.
		final Sink sink = sinks.remove(mediaId);

		if (sink != null) {
			Log.dbg("Removed sink " + mediaId + ": " + sink);
		}
	}

	/**
	 * Remove all sinks (capture and play) with media id.
	 *
	 * @param mediaId The sink mediaId to remove.
	 */
	public synchronized void removeSink(final String mediaId) {
		removeSink(mediaId, true);
		removeSink(mediaId, false);
	}

	private SinkManager() {
	}
}
