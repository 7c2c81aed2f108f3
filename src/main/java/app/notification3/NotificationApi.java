/*
 * Holds static one-line wrappers over platform calls from Android O onward: NotificationChannel,
 * AudioFocusRequest and BitmapFactory.Options.inPreferredColorSpace. None of them checks
 * Build.VERSION itself, so callers make the SDK check first, as NotificationChannels does before
 * calling createChannel.
 */
package app.notification3;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Static wrappers around API level dependent platform calls.
 **/
public abstract class NotificationApi {

    public static void setPreferredColorSpace(BitmapFactory.Options _options, ColorSpace _colorSpace) {
        _options.inPreferredColorSpace = _colorSpace;
    }

    public static void setChannelGroup(NotificationChannel _channel) {
        _channel.setGroup(NotificationChannels.MESSAGES_NOTIFICATION_GROUP_ID);
    }

    public static void setChannelImportance(NotificationChannel _channel) {

        // Raises the channel to IMPORTANCE_HIGH; on a channel already registered with the system,
        // this only takes effect if the channel is registered again under a new id.
        _channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
    }

    public static void enableChannelLights(NotificationChannel _channel) {
        _channel.enableLights(true);
    }

    public static AudioFocusRequest.Builder newAudioFocusBuilder(int focusGain) {

        return new AudioFocusRequest.Builder(focusGain);
    }

    public static AudioFocusRequest.Builder newAudioFocusBuilderFrom(AudioFocusRequest request) {
        return new AudioFocusRequest.Builder(request);
    }

    public static void abandonAudioFocus(AudioManager _audioManager, AudioFocusRequest _audioFocusRequest) {
        _audioManager.abandonAudioFocusRequest(_audioFocusRequest);
    }

    public static void doNothing() {
        // intentionally left empty
    }

    /**
     * Both channel factories only build the object; nothing is registered until
     * NotificationManager.createNotificationChannel is called with it.
     */
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannel createDefaultChannel(String CHANNEL_ID_DEFAULT, String CHANNEL_TITLE_DEFAULT) {
        return new NotificationChannel(CHANNEL_ID_DEFAULT, CHANNEL_TITLE_DEFAULT,
                NotificationManager.IMPORTANCE_HIGH);
    }
}
