/*
 * Timer task whose run does one of five unrelated jobs on the object in target, chosen by variant.
 * Variant 0 restarts OpenID discovery with SessionExpiredHandler, 1 posts a message to a
 * ChannelItemView's info handler, and 2 resets MainManager to the idle connection state. Variant 3
 * sends one of two messages to DradaVoManager's handler, and any other value toggles which of two
 * texts a VoipWalkieTalkieInfoTextView shows. The two view branches hand their work to
 * MainThreadExecutor instead of touching views in run.
 */
package app.oidc;

import app.valviro.dradavo.DradaVoManager;
import app.main.MainManager;
import app.main.ServiceManager2;
import com.dormeren.smartms.ui.view.channel.ChannelItemView;
import app.concurrent.MainThreadExecutor;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.ui.view.voip.VoipWalkieTalkieInfoTextView;
import headset.TextViewUpdater;
import app.eventbus.MessageEventBusService;
import events.MainEvent;
import kotlin.jvm.functions.Function1;
import app.player.handlers.ServiceMessageHandler;

import java.util.TimerTask;

public final class DelayedActionTask extends TimerTask {
    public final int variant;
    /**
     * Must fit the variant: a Function1 for 0, ChannelItemView for 1, MainManager for 2,
     * DradaVoManager for 3 and VoipWalkieTalkieInfoTextView otherwise; a mismatch throws
     * ClassCastException when used.
     */
    public final Object target;

    public DelayedActionTask(Object obj, int i) {
        this.variant = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                OpenIDConnectManager openIDConnectManager = OpenIDConnectManager.INSTANCE;
                SessionExpiredHandler self = SessionExpiredHandler.INSTANCE;
                Function1 session = (Function1) this.target;
                openIDConnectManager.getClass();
                // Discovery is launched with true, SessionExpiredHandler as the first callback and
                // the target as the second.
                openIDConnectManager.launchDiscoveryTask(true, (Function1) self, session);
                return;
            case 1:
                // With no current activity the tick is dropped; nothing is queued to run later.
                if (MainApplication.getInstance().getCurrentActivity() != null) {
                    MainThreadExecutor.post(() -> ((ChannelItemView) this.target).getInfoTimerHandler().obtainMessage().sendToTarget());
                    return;
                }
                return;
            case 2:
                MainManager mainManager = (MainManager) this.target;
                // The field is set before the event is posted, so anything reacting to the event
                // and reading connectionState already sees "IDLE".
                mainManager.connectionState = "IDLE";
                MessageEventBusService.getInstance().post(new MainEvent(2071, "IDLE"));
                ServiceManager2.instance.getClass();
                ServiceManager2.updateNotification();
                return;
            case 3:
                DradaVoManager dradaVoManager = (DradaVoManager) this.target;
                // With start 1000, offset 500 and now 1600, 600 exceeds 500 and message 3 is sent;
                // an elapsed time equal to the offset counts as not yet passed and sends 0.
                if (System.currentTimeMillis() - dradaVoManager.startTimeMillis > dradaVoManager.timeOffset) {
                    ((ServiceMessageHandler) dradaVoManager.handler).obtainMessage(3).sendToTarget();
                    return;
                } else {
                    ((ServiceMessageHandler) dradaVoManager.handler).obtainMessage(0).sendToTarget();
                    return;
                }
            default:
                VoipWalkieTalkieInfoTextView voipWalkieTalkieInfoTextView = (VoipWalkieTalkieInfoTextView) this.target;
                // Flips between the two texts: 1 becomes 0, and any other value, including 0,
                // becomes 1.
                if (voipWalkieTalkieInfoTextView.getCurrentDislayed() == 1) {
                    voipWalkieTalkieInfoTextView.setCurrentDislayed(0);
                } else {
                    voipWalkieTalkieInfoTextView.setCurrentDislayed(1);
                }
                int currentDislayed = voipWalkieTalkieInfoTextView.getCurrentDislayed();
                voipWalkieTalkieInfoTextView.getClass();
                // The value is read after the flip and handed, together with the view, to a
                // TextViewUpdater posted through MainThreadExecutor.
                TextViewUpdater textViewUpdater = new TextViewUpdater(currentDislayed, 13, voipWalkieTalkieInfoTextView);
                MainThreadExecutor.post(textViewUpdater);
                return;
        }
    }
}
