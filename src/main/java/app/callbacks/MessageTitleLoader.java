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
    if (!StringUtils.isEmpty(messageId)) {
      BaseMessage message = STWMessagingManager.getInstance().getMessageById((Context) contextRef.get(), messageId);
      if (message != null) {
        if (message.getBoxType() != 1) {
          return ((Context) contextRef.get()).getString(R.string.message_details_title);
        } else {
          String senderNumber = STWMessagingManager.getInstance().getMessageSender((Context) contextRef.get(), messageId);
          if (!StringUtils.isEmpty(senderNumber)) {
            PhoneItem phoneItem = STWContactManager.getInstance().getPhoneByNumber((Context) contextRef.get(), senderNumber);
            if (phoneItem != null) {
              String contactName = STWContactManager.getInstance().getDisplayName((Context) contextRef.get(), phoneItem);
              return ((Context) contextRef.get()).getString(R.string.message_from_title, new Object[]{contactName});
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  public final void onPostExecute(Object s) {
    String title = (String) s;
    if (!StringUtils.isEmpty(title)) {
      ((Toolbar) toolbarRef
        .get())
        .setTitle(title);
    }
  }
}
