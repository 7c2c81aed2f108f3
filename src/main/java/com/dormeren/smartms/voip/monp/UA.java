/*
 * Owns a native user agent: it loads the native library first, creates the agent on construction
 * and hands the agent's handle to each Call made by newCall.
 */
package com.dormeren.smartms.voip.monp;

import com.dormeren.smartms.voip.call.Parameters;

public class UA {
    static {
        com.dormeren.smartms.voip.UA.loadLibrary();
    }

    private long mJniPtr;

    public UA() {
        mJniPtr = nativeCreate();
    }

    private static native long nativeCreate();

    @Override
    public void finalize() throws Throwable {
        // Zeroing the handle makes a repeated finalize skip nativeDestroy.
        if (mJniPtr != 0) {
            nativeDestroy(mJniPtr);
            mJniPtr = 0;
        }
        super.finalize();
    }

    private static native void nativeDestroy(long ua);

    public Call newCall(Parameters params) throws IllegalArgumentException {
        return new Call(mJniPtr, params);
    }
}
