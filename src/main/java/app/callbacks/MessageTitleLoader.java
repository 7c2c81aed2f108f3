/*
 * Works out a toolbar title for one message in the background and sets it on the toolbar when
 * done. The context and the toolbar are both held through WeakReferences, so the task does not
 * keep them alive, and each step stops when its reference has been cleared.
 */
package app.callbacks;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.lang.ref.WeakReference;

import app.task.AsyncTaskBase;
import app.util.StringUtils;

public final class MessageTitleLoader extends AsyncTaskBase {

  public final WeakReference contextRef;
  public final WeakReference toolbarRef;

  public MessageTitleLoader(Context context, Toolbar toolbar, String messageId) {
    super(null, messageId, 0);
    contextRef = new WeakReference<>(context);
    toolbarRef = new WeakReference<>(toolbar);
  }

  @Override
  public final Object doInBackground(Object arg) {
    String messageId = (String) arg;
    Context context = (Context) contextRef.get();
    if (context != null && !StringUtils.isEmpty(messageId)) {
      BaseMessage message = STWMessagingManager.getInstance().getMessageById(context, messageId);
      if (message != null) {
        // A box type other than 1 gets the generic details title. Type 1 gets a title with the
        // sender's display name, found from the sender number and then the phone item.
        if (message.getBoxType() != 1) {
          return context.getString(R.string.message_details_title);
        } else {
          String senderNumber = STWMessagingManager.getInstance().getMessageSender(context, messageId);
          if (!StringUtils.isEmpty(senderNumber)) {
            PhoneItem phoneItem = STWContactManager.getInstance().getPhoneByNumber(context, senderNumber);
            if (phoneItem != null) {
              String contactName = STWContactManager.getInstance().getDisplayName(context, phoneItem);
              return context.getString(R.string.message_from_title, new Object[]{contactName});
            }
          }
        }
      }
    }
    // The result is null when the context is gone, the id is empty, or the message, sender or
    // phone item cannot be found; onPostExecute then leaves the current title as it is.
    return null;
  }

  @Override
  public final void onPostExecute(Object s) {
    String title = (String) s;
    Toolbar toolbar = (Toolbar) toolbarRef.get();
    if (toolbar != null && !StringUtils.isEmpty(title)) {
      toolbar.setTitle(title);
    }
  }
}
