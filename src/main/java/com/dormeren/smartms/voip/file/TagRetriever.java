/*
 * Creates a native retriever and runs the retrieval on the given file inside the constructor, with
 * an optional key. After construction, getDuration and getTag only read results through the
 * handle. finalize destroys the native object.
 */
package com.dormeren.smartms.voip.file;

public class TagRetriever {

	/***************
	 * NATIVE PART *
	 ***************/
	long mJniPtr = 0;
	
	private static native long  nativeCreate();
	private static native void  nativeDestroy(long ptr);
	private static native boolean nativeRetrieve(long ptr, String filename, boolean detecteMimeType, byte[] encKey);
	private static native String nativeGetTag(long ptr, int tag);
	private static native long   nativeGetDuration(long ptr);

	
	/*******************
	 * PUBLIC METHODS  *
	 *******************/
	public TagRetriever(String filename, boolean detectTag) {
		mJniPtr = nativeCreate();
		// The two-argument form passes a null key; otherwise it matches the three-argument
		// constructor.
		nativeRetrieve(mJniPtr, filename, detectTag, null);
	}
	
	public TagRetriever(String filename, boolean detectTag, byte[] encKey) {
		mJniPtr = nativeCreate();
		nativeRetrieve(mJniPtr, filename, detectTag, encKey);
	}	
	
	@Override
	public void finalize() throws Throwable {
		nativeDestroy(mJniPtr);
		mJniPtr = 0;
		super.finalize();
	}
	
	public long getDuration() {
		return nativeGetDuration(mJniPtr);
	}
	
	public String getTag(Tag tag) {
		// The tag's int code selects the value; a null tag throws NullPointerException.
		return nativeGetTag(mJniPtr, tag.getValue());
	}
}
