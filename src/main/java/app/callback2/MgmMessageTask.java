/*
 * Wraps an MgmMessage in a BaseTask, passing the context and message straight to the superclass
 * constructor.
 */
package app.callback2;

import app.task.BaseTask;
import android.content.Context;

import com.dormeren.smartms.lib.core.data.item.MgmMessage;

public final class MgmMessageTask extends BaseTask {

    public MgmMessageTask(Context context, MgmMessage message) {
        super(context, message);
    }
}
