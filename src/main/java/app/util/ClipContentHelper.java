/*
 * Holds one-line static wrappers that build and configure ContentInfo objects and register
 * TelephonyCallback listeners. Each call goes straight to the platform method. The two register
 * methods differ only in the executor that runs the callbacks.
 */
package app.util;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.ContentInfo;

import app.timer.ExecutorHolder;
import app.concurrent.MainThreadExecutor;

public abstract class ClipContentHelper {

    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    /**
     * source is one of the ContentInfo SOURCE_* constants and tells where the clip came from.
     */
    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void registerPrimaryTelephonyCallback(TelephonyManager manager, TelephonyCallback callback) {
        // Callbacks run on the shared ExecutorHolder.executor, not on the thread that registers.
        manager.registerTelephonyCallback(ExecutorHolder.executor, callback);
    }

    public static void registerSecondaryTelephonyCallback(TelephonyManager manager, TelephonyCallback callback) {
        // The method reference turns MainThreadExecutor.post into an Executor, so each callback
        // Runnable is handed to post.
        manager.registerTelephonyCallback(MainThreadExecutor::post, callback);
    }

    public static TelephonyCallback asTelephonyCallback(Object obj) {
        // An unchecked cast; it throws ClassCastException if obj is not a TelephonyCallback.
        return (TelephonyCallback) obj;
    }
}
