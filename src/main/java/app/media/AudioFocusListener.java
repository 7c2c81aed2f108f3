/*
 * Reacts to Android audio focus changes for VoIP calls. Transient losses and unknown codes are
 * only logged. A full loss tells each listener registered with CallManager to handle it, and a
 * gain tells them to resume only if the previous change was a full loss. On any gain, if a VoIP
 * session has call status 3, a BackgroundTask is posted to run 500 ms later. Each change is stored
 * in helper.focusState at the end, so the next call compares against it.
 */
package app.media;

import android.media.AudioManager;
import android.os.Handler;
import android.util.Pair;

import app.call5.CallManager;
import app.util.BackgroundTask;

import com.dormeren.smartms.lib.core.api.call.AudioFocusChangedListener;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashSet;
import java.util.Iterator;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final AudioHelper helper;

    public AudioFocusListener(AudioHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            Logger.d(Pair.create("AudioHelper", "initFocusListener"), "VOIP|VOIP_AUDIO", "OnAudioFocusChangeListener : AUDIOFOCUS_LOSS_TRANSIENT");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            Logger.d(Pair.create("AudioHelper", "initFocusListener"), "VOIP|VOIP_AUDIO", "OnAudioFocusChangeListener : AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            Logger.d(Pair.create("AudioHelper", "initFocusListener"), "VOIP|VOIP_AUDIO", "OnAudioFocusChangeListener : AUDIOFOCUS_GAIN");

            // focusState still holds the previous change here, because it is overwritten only at
            // the end. A gain after a transient loss therefore notifies no listeners.
            if (helper.focusState == AudioManager.AUDIOFOCUS_LOSS) {
                Logger.d(Pair.create("AudioHelper", "initFocusListener"), "VOIP|VOIP_AUDIO", "LastAudioFocusState = AudioManager.AUDIOFOCUS_LOSS -> resumeOnHoldSessions");
                CallManager callManager = CallManager.getInstance();
                // Iterates a copy, so a listener that registers or unregisters during its callback
                // does not disturb this loop.
                for (Iterator iterator = new HashSet<>(callManager.audioFocusListeners).iterator(); iterator.hasNext(); ) {
                    AudioFocusChangedListener listener = (AudioFocusChangedListener) iterator.next();
                    listener.onAudioFocusGain();
                }
            }

            boolean existSessionInCall = VoipSessionManager.getInstance().hasVCallWithCallStatus(3);
            Logger.d(Pair.create("AudioHelper", "initFocusListener"), "VOIP|VOIP_AUDIO", ConfigurationTextHelper.translate("existSessionInCall :", existSessionInCall));
            if (existSessionInCall) {
                // The no-argument Handler binds to the calling thread's Looper, so this needs a
                // thread that has one.
                new Handler().postDelayed(new BackgroundTask(2), 500L);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            Logger.d(Pair.create("AudioHelper", "initFocusListener"), "VOIP|VOIP_AUDIO", "OnAudioFocusChangeListener : AUDIOFOCUS_LOSS -> putOnHoldSessions");
            CallManager callManager = CallManager.getInstance();
            // Iterates a copy here as well, as on the gain path.
            for (Iterator iterator = new HashSet<>(callManager.audioFocusListeners).iterator(); iterator.hasNext(); ) {
                AudioFocusChangedListener listener = (AudioFocusChangedListener) iterator.next();
                listener.onAudioFocusLoss();
            }
        } else {
            Logger.d(Pair.create("AudioHelper", "initFocusListener"), "VOIP|VOIP_AUDIO", ConfigurationLabelHelper.getLabel("OnAudioFocusChangeListener : OTHER AUDIOFOCUS -> focusChange = ", focusChange));
        }
        helper.focusState = focusChange;
    }
}
