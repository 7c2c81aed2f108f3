/*
 * Click handler for the QR code screen, whose action is fixed when it is constructed.
 */
package app.callbacks;

import android.view.View;

import com.dormeren.smartms.ui.activity.QrCodeActivity;

public final class QrCodeClickListener implements View.OnClickListener {
  public final int action;
  public final QrCodeActivity activity;

  public QrCodeClickListener(QrCodeActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // Action 0 goes through onBackPressed and its back handling; any other value finishes the
    // activity directly.
    switch (action) {
      case 0:
        activity.onBackPressed();
        break;
      default:
        activity.finish();
    }

  }
}
