package app.attachment5;

import android.view.View;

import com.dormeren.smartms.ui.view.attachment.CalendarAttachmentReceiveView;

/**
 * Title click of a received calendar attachment: opens the event as a tap on the image does.
 */
public final class CalendarTitleClickListener implements View.OnClickListener {

    public final CalendarAttachmentReceiveView view;

    public CalendarTitleClickListener(CalendarAttachmentReceiveView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.onImageClick();
    }
}
