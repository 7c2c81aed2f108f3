/*
 * Static helpers that each pass their arguments to one Android platform method and supply any
 * fixed arguments themselves. They share no state and can be called in any order.
 */
package okhttp3.internal.platform.android;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;
import android.net.ssl.SSLSockets;
import android.os.Bundle;
import android.os.Trace;

import com.facebook.react.views.scroll.ReactHorizontalScrollContainerView;

import java.io.FileNotFoundException;

import javax.net.ssl.SSLSocket;

import org.jitsi.meet.sdk.JitsiMeetOngoingConferenceService;

import media.AudioAttributesHolder;

public abstract class a_2 {
    public static AssetFileDescriptor c(ContentResolver contentResolver, Uri uri, Bundle bundle) throws FileNotFoundException {
        return contentResolver.openTypedAssetFile(uri, "image/*", bundle, null);
    }

    public static void h(long value) {
        Trace.setCounter("RenderWindow", value);
    }

    public static void k(AudioAttributes.Builder builder, int policy) {
        builder.setAllowedCapturePolicy(policy);
    }

    public static void p(ReactHorizontalScrollContainerView view, int top, int right, int bottom) {
        // The left edge is always 0; only top, right and bottom come from the caller.
        view.setLeftTopRightBottom(0, top, right, bottom);
    }

    public static void q(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }

    public static void r(JitsiMeetOngoingConferenceService service, int id, Notification notification) {
        // The third argument is the foreground service type mask; r and x differ only in the value
        // they pass.
        service.startForeground(id, notification, 130);
    }

    public static boolean s(AudioFormat audioFormat) {
        // Checks the format against the shared AudioAttributesHolder.attributes rather than
        // attributes supplied by the caller.
        return AudioTrack.isDirectPlaybackSupported(audioFormat, AudioAttributesHolder.attributes);
    }

    public static void x(JitsiMeetOngoingConferenceService service, int id, Notification notification) {
        service.startForeground(id, notification, 2);
    }
}
