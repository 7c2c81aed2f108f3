/*
 * On a long press of the login icon, logs the gesture and sends a report through a new
 * EmailSender, passing the login activity and null. Returning true consumes the long press, so no
 * click follows it.
 */
package app.callbacks;

import android.util.Pair;
import android.view.View;

import app.util.EmailSender;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class LoginIconLongClickListener implements View.OnLongClickListener {
    public final BaseLoginActivity activity;

    public LoginIconLongClickListener(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    public final boolean onLongClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "long click on icon login : send Report");
        new EmailSender().sendReport(this.activity, null);
        return true;
    }
}
