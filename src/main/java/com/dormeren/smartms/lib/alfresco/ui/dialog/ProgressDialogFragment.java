/*
 * Fills a progress dialog layout with an optional title and message and hides whichever parts are
 * empty. The base class calls bindViews and then updateContent from onCreateView, so progressTitle
 * and progressMessage must be assigned before the dialog's view is created. When both strings are
 * empty, the window and root backgrounds are made transparent so only the progress view shows.
 * When the fragment is cancelable, touches outside the dialog are made not to cancel it.
 */
package com.dormeren.smartms.lib.alfresco.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.lib.alfresco.logger.Logger;

import com.dormeren.smartms.R;

/**
 * A dialog fragment that shows a progress view with an optional title and message.
 * When neither title nor message is set, the dialog background is made transparent.
 */
public class ProgressDialogFragment extends StandardDialogFragment {

    public AppCompatTextView messageView, titleView;
    public View separatorView;

    public String progressTitle, progressMessage;

    @Override
    public int getLayoutId() {
        return R.layout.progress_dialog_fragment;
    }

    @Override
    public void bindViews(@NonNull View dialogView) {
        messageView = dialogView.findViewById(R.id.progress_dialog_fragment_content);
        titleView = dialogView.findViewById(R.id.progress_dialog_fragment_title);
        separatorView = dialogView.findViewById(R.id.progress_dialog_fragment_separator);
    }

    @Override
    public void updateContent() {
        // TextUtils.isEmpty treats null and "" alike, so an unset title hides both the title and
        // its separator line.
        if (TextUtils.isEmpty(progressTitle)) {
            titleView.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        } else {
            titleView.setText(progressTitle);
        }
        if (TextUtils.isEmpty(progressMessage)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(progressMessage);
        }
        // The background is cleared only when both title and message are empty; a dialog with
        // either text keeps its normal background.
        if (TextUtils.isEmpty(progressTitle) && TextUtils.isEmpty(progressMessage)) {
            try {
                // Any exception here, such as a missing dialog or window, is logged and swallowed,
                // so the dialog still shows with its default background.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // getView() is overridden in the base class to return the inflated dialogView,
                // which is already set when this runs.
                ViewGroup vg = (ViewGroup) getView().getRootView();
                if (vg != null) {
                    vg.setBackgroundResource(android.R.color.transparent);
                }
            } catch (Exception e) {
                Logger.error("ProgressDialogFragment", "Unable to set transparent background ==> ", e);
            }
        }
        // setCanceledOnTouchOutside(false) only blocks outside taps; the back key can still cancel
        // a cancelable dialog.
        if (isCancelable()) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
