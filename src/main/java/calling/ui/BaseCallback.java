package calling.ui;

import android.view.ViewGroup;

import app.voip5.VoipActionCallback;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Most interfaces in this package extend this, so any method added here must be implemented by all
 * of them.
 */
public interface BaseCallback {


    /** Click listener of the reject (end call) control. */
    void setRejectClickListener(VoipActionCallback listener);

    /** Click listener of the accept control. */
    void setAcceptListener(Function0<Unit> listener);

    /**
     * Returns a BaseCallback, so callers only see this contract on the result.
     */
    BaseCallback attachLayout(ViewGroup parent);

    /**
     * Parameter order is left, top, right, bottom.
     */
    void applyEdgePadding(int left, int top, int right, int bottom);

    /** The reject request was handled: the reject control is enabled again. */
    void handleRejectState();

    /** Dismisses the audio output dialog, when one is shown. */
    void onRefresh();

    /** The accept request was handled (accepted or refused): the accept control is reset. */
    void onAcceptHandled();

    void setUpSingleCalleeNameView(STWSingleContact singleContact, String calleeName, boolean isIncomingCall);

    void setUpSingleCalleeView(STWSingleContact contact);

}
