package calling.ui;

import android.view.ViewGroup;

import app.voip5.VoipActionCallback;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;

import kotlin.jvm.functions.Function0;

/**
 * Most interfaces in this package extend this, so any method added here must be implemented by all
 * of them.
 */
public interface BaseCallback {


    void setActionCallback(VoipActionCallback callPresenter);

    void setOnActionListener(Function0 presentationChanger);

    /**
     * Returns a BaseCallback, so callers only see this contract on the result.
     */
    BaseCallback attachLayout(ViewGroup parent);

    /**
     * Parameter order is left, top, right, bottom.
     */
    void applyEdgePadding(int left, int top, int right, int bottom);

    void onDestroy();

    void refreshView();

    /** The accept request was handled (accepted or refused): the accept control is reset. */
    void onAcceptHandled();

    void setUpSingleCalleeNameView(STWSingleContact singleContact, String calleeName, boolean isIncomingCall);

    void setUpSingleCalleeView(STWSingleContact contact);

}
