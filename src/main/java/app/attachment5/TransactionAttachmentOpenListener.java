package app.attachment5;

import android.view.View;

import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentTransactionView;

/**
 * Tap on a transaction attachment's content or image once its transfer succeeded: opens the
 * attachment through the view's onImageClick (each attachment view overrides it with its open
 * step). A message the filtering system rejected throws MessageInfectedException there, and the
 * click is dropped, as onImageClick's callers do.
 */
public final class TransactionAttachmentOpenListener implements View.OnClickListener {

    public final BaseAttachmentTransactionView view;

    public TransactionAttachmentOpenListener(BaseAttachmentTransactionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        try {
            view.onImageClick();
        } catch (MessageInfectedException e) {
            // infected message: the click is dropped
        }
    }
}
