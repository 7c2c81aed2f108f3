package callback;

import android.view.View;

/**
 * Click listener set on a bound view: a click is handed to the binding with this callback's
 * source id.
 */
public final class ClickCallback implements View.OnClickListener {
    public final int sourceId;
    public final int kind;
    public final ClickCallbackListener listener;

    public ClickCallback(int sourceId, int kind, ClickCallbackListener listener) {
        this.sourceId = sourceId;
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onCallbackClick(sourceId);
    }
}
