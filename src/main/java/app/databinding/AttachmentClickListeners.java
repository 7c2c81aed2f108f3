package app.databinding;

import android.view.View;

/**
 * Click listeners of the attachment row bindings: each view's listener reports its source id to
 * the binding, which decides what the click does.
 */
public final class AttachmentClickListeners {

    /** The binding that handles the clicks of its views, by source id. */
    public interface AttachmentActionHandler {
        void onClick(int sourceId);
    }

    /** The listener of one view: passes its source id to the binding. */
    public static final class AttachmentClickHandler implements View.OnClickListener {
        public final int sourceId;
        public final int kind;
        public final AttachmentActionHandler handler;

        public AttachmentClickHandler(int sourceId, int kind, AttachmentActionHandler handler) {
            this.sourceId = sourceId;
            this.kind = kind;
            this.handler = handler;
        }

        @Override
        public void onClick(View view) {
            handler.onClick(sourceId);
        }
    }
}
