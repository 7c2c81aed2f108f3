/*
 * Wraps one native player object whose handle lives in mJniPtr, created by the constructor and
 * released in finalize. Every public control or query method passes that handle to a matching
 * native call and returns its result unchanged. Playback items are queued by handing over a
 * PlaylistEntry's own native handle. Native code reports state changes by calling onEvent with an
 * int code. That code is mapped to an Event constant and forwarded to the one registered listener.
 */
package com.dormeren.smartms.voip.file;

public class Player {
	
	/**
	 * Receives translated player events; the boolean it returns is ignored by onEvent below.
	 */
	public interface EventHandlerInterface {
		boolean onEvent(Event event);
	}

	/***************
	 * NATIVE PART *
	 ***************/
	long mJniPtr = 0;
	
	private native long  nativeCreate();
	private native void  nativeDestroy(long ptr);
	
	private native boolean nativeEnqueue(long ptr, long entry);	
	private native boolean nativeSetPosition(long ptr, long pos);
	private native long    nativeGetPosition(long ptr);
	private native String  nativeGetFilename(long ptr);
	private native int     nativeGetDuration(long ptr);
	private native int     nativeGetVolume(long ptr);
	private native boolean nativeStop(long ptr);
	private native boolean nativePause(long ptr);
	private native boolean nativeResume(long ptr);
	private native boolean nativeIsPaused(long ptr);
	private native boolean nativeDone(long ptr);
	/**
	 * Static, so it needs no Player instance or handle; it takes a file name and an overwrite flag
	 * and returns the native result as an int.
	 */
	public  static native int getFileDuration(String filename, boolean overwrite);

	
	/*******************
	 * PUBLIC MEMBERS  *
	 *******************/
	public enum Event {
		/**
		 * Each constant's int code is fetched from native code when Event is initialised, so the
		 * native library must already be loaded by then or initialisation fails.
		 */
		STARTED(nativeGetStarted()),
		STOPPED(nativeGetStopped()),
		PAUSED(nativeGetPaused()),
		RESUME(nativeGetResume()),
		NEW(nativeGetNew()),
		EOF(nativeGetEof()),
		ERROR(nativeGetError()),
    VOLUME(nativeGetVolumeEvent()),
		AUDIO_READY(nativeGetReady()),
		AUDIO_ERROR(nativeGetAudioError()),
		AUDIO_ENDED(nativeGetAudioEnded());
		
		private static native String eventToString(int eventValue);
		private static native int  nativeGetAudioEnded();
		private static native int  nativeGetAudioError();
		private static native int  nativeGetEof();
		private static native int  nativeGetError();
		private static native int  nativeGetNew();
		private static native int  nativeGetPaused();
		private static native int  nativeGetReady();
		private static native int  nativeGetResume();
		private static native int  nativeGetStarted();
		private static native int  nativeGetStopped();
    private static native int  nativeGetVolumeEvent();
		private final int mVal;

		Event(int val) {
			mVal = val;
		}

		/**
		 * Linear search over the constants; an unknown code returns null, and if two constants
		 * ever shared a code the first one declared would win.
		 */
		static public Event getEvent(int val) {
			for (Event e: Event.values()) {
				if (e.mVal == val) {
					return e;
				}
			}
			return null;
		}
		
		@Override
		public  String toString() {
			// The text comes from native code, so toString() can differ from name().
			return eventToString(mVal);
		}
	};
	

	/*******************
	 * PUBLIC METHODS  *
	 *******************/
	public Player() {
		// Every other method passes this handle, so it must exist before any call.
		mJniPtr = nativeCreate();
	}
	
	@Override
	public void finalize() throws Throwable {
		// Runs when the garbage collector finalises the object; the handle is zeroed after being
		// freed.
		nativeDestroy(mJniPtr);
		mJniPtr = 0;
		super.finalize();
	}
	
	public boolean enqueue(PlaylistEntry entry) {
		// Only the entry's native handle crosses over, not the Java object; a null entry throws
		// NullPointerException here.
		return nativeEnqueue(mJniPtr, entry.getNativePointer());
	}	
	
	public long getPosition() {
		return nativeGetPosition(mJniPtr);
	}

	public boolean setPosition(long ms) {
		return nativeSetPosition(mJniPtr, ms);
	}	
	
	/**
	 * Only stop is synchronized, so it is serialised against other stop calls on this instance,
	 * not against pause, resume or the getters.
	 */
	public synchronized boolean stop() {
		return nativeStop(mJniPtr);
	}
	
	public boolean pause() {
		return nativePause(mJniPtr);
	}
	
	public boolean resume() {
		return nativeResume(mJniPtr);
	}
	
	public boolean isPaused() {
		return nativeIsPaused(mJniPtr);
	}	
	
	public boolean done() {
		return nativeDone(mJniPtr);
	}
	
	public String getFilename() {
		return nativeGetFilename(mJniPtr);
	}
	
	public int getDuration() {
		return nativeGetDuration(mJniPtr);
	}

	public int getVolume() {
		return nativeGetVolume(mJniPtr);
	}
	
	
	/**************
	 * LISTENERS  *
	 **************/
	private EventHandlerInterface listener = null;

	/**
	 * Replaces any earlier listener; passing null turns delivery off because onEvent returns
	 * early.
	 */
	public void setEventListener(EventHandlerInterface l) {
		listener = l;
	}
	
	// Called from native code
	@SuppressWarnings("unused")
	private void onEvent(int val) {
		// Checked first, so with no listener nothing is looked up at all.
		if (listener == null) {
			return;
		}

		// A code that matches no Event constant is dropped instead of being passed on as null.
		Event e = Event.getEvent(val);
		if (e == null) {
			return;
		}

		listener.onEvent(e);
	}
}
