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


    void setMediaPresenter(VoipActionCallback callPresenter);

    void setEventListener(Function0 presentationChanger);

    /**
     * Returns a BaseCallback, so callers only see this contract on the result.
     */
    BaseCallback inflateView(ViewGroup parent);

    /**
     * Parameter order is left, top, right, bottom.
     */
    void setBounds(int left, int top, int right, int bottom);

    void onDestroy();

    void refresh();

    void setUpSingleCalleeNameView(STWSingleContact singleContact, String calleeName, boolean isIncomingCall);

    void setUpSingleCalleeView(STWSingleContact contact);

}
