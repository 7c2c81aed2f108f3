/*
 * Runs one of several unrelated one-shot actions on whatever thread executes it, chosen by the id
 * fixed at construction. Ids 0 to 9 each have their own case: disconnect handling, hiding the
 * floating camera preview, refreshing speakers on active calls, audio output requests, emoji
 * loading, a speaker toast, a Bluetooth alert, propagating the read-receipt setting and starting
 * the SDK service. Any other id, negative ones included, stops that service. Most branches read
 * process-wide singletons, so the application, its current activity or the SDK environment must be
 * set up before the task runs.
 */
package app.util;

import android.os.Trace;
import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.STWServiceListener;
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessagingSettingsChanged;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview;

import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;

import app.media.AudioOutputManager;
import app.media.AudioOutputRequest;
import app.main.MainManager;
import app.messaging3.MessagingSettingsNotifier;
import app.timer.TaskExecutor;
import app.di.PreferenceStore;
import config.AppResources;
import core.CoreConfig;
import core.SdkEnvironment;
import androidx.emoji2.text.EmojiCompat;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run; because it is final, one instance performs the same action every
     * time it runs.
     */
    public final int taskId;

    public BackgroundTask(final int id) {
        this.taskId = id;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                // The dialog is dismissed and the vibrator stopped before disconnecting, using
                // whatever activity is current when the task runs.
                DisconnectUtil.dismissDialogAndStopVibrator();
                DisconnectUtil.disconnectAutomatically(MainApplication.getInstance().getCurrentActivity());
                break;
            case 1:
                final MainManager instance = MainManager.getInstance();
                final FloatingCameraPreview cameraPreview = instance.getCameraPreview();
                // With no preview there is nothing to change, and the task ends.
                if (cameraPreview != null) {
                    cameraPreview.setViewVisibility(4, null);
                    break;
                }
                break;
            case 2:
                final VoipSessionManager sessionManager = VoipSessionManager.getInstance();
                // Iterating a ConcurrentLinkedQueue is weakly consistent, so calls added or
                // removed during the loop do not throw; only calls whose status equals 3 and that
                // are not on hold get their speaker refreshed.
                final ConcurrentLinkedQueue activeCalls = sessionManager.getCalls();
                if (activeCalls != null && activeCalls.size() > 0) {
                    for (STWVCall call : (ConcurrentLinkedQueue<STWVCall>) sessionManager.getCalls()) {
                        if (call.getCallStatus() == 3 && !call.isSessionOnHold()) {
                            call.refreshSpeaker();
                        }
                    }
                }
                break;
            case 3:
                // Cases 3 and 4 submit the same request; case 4 only writes a log line first.
                AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 0, null));
                break;
            case 4:
                Logger.i(Pair.create("AudioHelper", "redirectAudioOutput"), "VOIP|VOIP_AUDIO", "force Bluetooth sco to on status");
                AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 0, null));
                break;
            case 5:
                // The trace section is ended on both the normal and the throwing path, so a failed
                // load still leaves begin and end paired; loading is attempted only when
                // EmojiCompat has been configured.
                try {
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (EmojiCompat.isConfigured()) {
                        EmojiCompat.get().load();
                    }
                } catch (final Throwable t) {
                    Trace.endSection();
                    throw t;
                }
                Trace.endSection();
                break;
            case 6:
                Toast.makeText(MainApplication.getContext(), R.string.DV_DEFAULT_SPEAKER_TOAST_LABEL, Toast.LENGTH_LONG).show();
                break;
            case 7:
                BeaconAlertUtil.displayBluetoothRequiredAlert(MainApplication.getInstance().getCurrentActivity(), true);
                break;
            case 8:
                final CoreConfig sdkState = SdkEnvironment.sdkState;
                // The stored read-receipt flag is used when present; AppResources.fourthFlag
                // applies only when the preference was never written.
                final boolean readReceiptStatus = PreferenceStore.getPreferences(sdkState.context).getBoolean("ReadReceiptStatus", AppResources.fourthFlag);
                app.messaging2.MessagingManager.INSTANCE.dispatchEvent(new MessagingSettingsChanged(readReceiptStatus, "settings.read.receipt.status.changed"));
                final app.messaging3.MessagingManager notifier = app.messaging3.MessagingManager.INSTANCE;
                // The settings event is always dispatched, but the follow-up notifier is scheduled
                // only while the second messaging manager still has pending requests.
                if (!notifier.pendingRequests.isEmpty()) {
                    TaskExecutor.execute(new MessagingSettingsNotifier(notifier, readReceiptStatus, 1));
                }
                break;
            case 9:
                final CoreConfig sdkState2 = SdkEnvironment.sdkState;
                final STWServiceListener serviceListener = sdkState2.serviceListener;
                // Without a registered service listener there is nothing to start, and the default
                // branch likewise skips stopping.
                if (serviceListener != null) {
                    serviceListener.startService(sdkState2.context);
                    break;
                }
                break;
            default:
                final CoreConfig sdkState3 = SdkEnvironment.sdkState;
                final STWServiceListener serviceListener2 = sdkState3.serviceListener;
                if (serviceListener2 != null) {
                    serviceListener2.stopService(sdkState3.context);
                    break;
                }
                break;
        }
    }
}
