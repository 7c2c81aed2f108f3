/*
 * Holds a handle to a native playlist entry and exposes its settings through native getters and
 * setters. These cover file name, gain in dB, asset flag, repeat flag, an in-memory buffer with
 * its mime type, a key and a usage value. Setters return this, so calls can be chained on one
 * entry. The copy constructor clones the native object, giving each Java entry its own handle.
 * Player.enqueue reads the handle through getNativePointer, and finalize destroys it once.
 */
package com.dormeren.smartms.voip.file;

public class PlaylistEntry {

	/***************
	 * NATIVE PART *
	 ***************/
	private long mJniPtr; //Do not use any initialization here

	private static native long    nativeCreate();
	private static native void    nativeDestroy(long ptr);

	/**
	 * Returns a handle to a new native copy, not the same handle, so the two entries are destroyed
	 * independently.
	 */
	private static native long    nativeClone(long ptr);

    private static native void    nativeSetFilename(long ptr, String filename);
    private static native String  nativeGetFilename(long ptr);
    private static native void    nativeSetGain(long ptr, int db);
    private static native int     nativeGetGain(long ptr);
    private static native void    nativeSetAsset(long ptr, boolean asset);
    private static native boolean nativeIsAsset(long ptr);
    private static native void    nativeSetOnRepeat(long ptr, boolean repeat);
    private static native boolean nativeIsOnRepeat(long ptr);
    private static native void    nativeSetBuffer(long ptr, byte[] buffer, String mime);
    private static native void    nativeSetKey(long ptr, byte[] key);
    private static native byte[]  nativeGetKey(long ptr);
    private static native void    nativeSetUsage(long ptr, int usage);
    private static native int     nativeGetUsage(long ptr);

	/*******************
	 * PUBLIC METHODS  *
	 *******************/
	public PlaylistEntry() {
		mJniPtr = nativeCreate();
	}
	
	public PlaylistEntry(PlaylistEntry entry) {
		// Reads the source entry's private handle directly; a null entry throws
		// NullPointerException.
		mJniPtr = nativeClone(entry.mJniPtr);
    }    

	@Override
	public void finalize() throws Throwable {
		// The zero check means destroy runs only for a live handle, and zeroing afterwards makes a
		// repeated finalize do nothing.
		if (mJniPtr != 0) {
			nativeDestroy(mJniPtr);
			mJniPtr = 0;
		}
		super.finalize();
	}
	
	/**
	 * The handle stays owned by this entry; this is the value Player.enqueue gives to native code.
	 */
	public long getNativePointer() { 
		return mJniPtr;
	}
	
	/**
	 * Fluent setter: new PlaylistEntry().setFilename(f).setGain(-6) applies both settings to the
	 * same native entry.
	 */
	public PlaylistEntry setFilename(String filename) {
		nativeSetFilename(mJniPtr, filename);
        return this;
	}     

	public String getFilename() {
		return nativeGetFilename(mJniPtr);
    }

	public PlaylistEntry setGain(int db) {
		nativeSetGain(mJniPtr, db);
        return this;
	}     

	public int getGain() {
		return nativeGetGain(mJniPtr);
    }

	public PlaylistEntry setAsset(boolean asset) {
		nativeSetAsset(mJniPtr, asset);
        return this;
	}     

	public boolean isAsset() {
		return nativeIsAsset(mJniPtr);
    }                            

	public PlaylistEntry setOnRepeat(boolean repeat) {
		nativeSetOnRepeat(mJniPtr, repeat);
        return this;
	}     

	public boolean isOnRepeat() {
		return nativeIsOnRepeat(mJniPtr);
    }

	/**
	 * The buffer and its mime type are set together in one native call; this class has no getter
	 * for the buffer.
	 */
	public PlaylistEntry setBuffer(byte[] buffer, String mime) {
		nativeSetBuffer(mJniPtr, buffer, mime);
        return this;
	}     

	/**
	 * getKey below returns the key bytes from the native side.
	 */
	public PlaylistEntry setKey(byte[] key) {
		nativeSetKey(mJniPtr, key);
        return this;
	}     

	public byte[] getKey() {
		return nativeGetKey(mJniPtr);
    }

	public PlaylistEntry setUsage(int usage) {
		nativeSetUsage(mJniPtr, usage);
		return this;
	}

	public int getUsage() {
		return nativeGetUsage(mJniPtr);
	}
}
