/*
 * Runs one of three callback bodies, chosen by metadataMask6. The default body shows a
 * subscriber's contact image in an ImageView. Mode 5 handles an incoming SIP request by queuing a
 * 200 response and posting a bus event. Mode 2 passes a string result to
 * ExternalDbSubmitter.handleResponse. The four Object fields hold the arguments captured when the
 * callback is built, and their real types depend on the mode, so a field is only valid for the
 * body it was built for.
 */
package app.call.video2;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomDatabase;

import kotlinx.coroutines.CoroutineScope;

import app.task.BaseTask;

import androidx.sqlite.db.SupportSQLiteStatement;


import androidx.room.util.DBUtil;

import app.data.entity.MessageEntity;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ExternalItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ExternalDbSubmitter;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import app.sip.SipManager;
import app.sip.RequestEventHolder;


import app.db.insert.SqlStatements;


import events.BusEvent;
import app.eventbus.MessageEventBusService;

import app.media.ContactImageLoader;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import javax.sip.RequestEvent;

public final class ConversationIconCallback implements Function1<Object, Object> {
  /**
   * Holds a Context in the default body, a BaseTask in mode 5 and a Function1 in mode 2.
   */
  public final Object imageView;
  /**
   * Holds a Lifecycle in the default body, a SipManager in mode 5 and a Function1 in mode 2.
   */
  public final Object needRoleChangeOnTransfer;
  /**
   * Holds an ImageView in the default body, a String label for the log line in mode 5 and a
   * CoroutineScope in mode 2.
   */
  public final Object openCallScreen;
  /**
   * Holds the DefaultContactIconResources in the default body, the RequestEvent in mode 5 and an
   * ExternalItem in mode 2.
   */
  public final Object scaleUpAtVideo;
  // selects which callback body invoke runs
  public final int metadataMask6;

  /**
   * Fixes the mode at 6, which has no case of its own, so this constructor always selects the
   * contact-image body.
   */
  public ConversationIconCallback(Context imageView, Lifecycle needRoleChangeOnTransfer, ImageView openCallScreen, DefaultContactIconResources defaultContactIconResources) {
    this.metadataMask6 = 6;
    this.imageView = imageView;
    this.needRoleChangeOnTransfer = needRoleChangeOnTransfer;
    this.openCallScreen = openCallScreen;
    this.scaleUpAtVideo = defaultContactIconResources;
  }

  /**
   * The argument order differs from the field order: the fourth argument is stored in imageView.
   */
  public ConversationIconCallback(Object needRoleChangeOnTransfer, Object openCallScreen, Object scaleUpAtVideo, Object imageView, int metadataMask6) {
    this.metadataMask6 = metadataMask6;
    this.needRoleChangeOnTransfer = needRoleChangeOnTransfer;
    this.openCallScreen = openCallScreen;
    this.scaleUpAtVideo = scaleUpAtVideo;
    this.imageView = imageView;
  }


  @Override
  public final Object invoke(Object value) {
    Unit unitValue = Unit.INSTANCE;
    Object obj3 = this.scaleUpAtVideo;
    Object obj2 = this.openCallScreen;
    Object obj1 = this.needRoleChangeOnTransfer;
    Object obj = this.imageView;
    switch (this.metadataMask6) {
      default:
        // A null subscriber displays nothing, but Unit is still returned.
        if (value != null) {
          STWSubscriber STWSubscriber = (STWSubscriber) value;
          ContactImageLoader.getInstance().display((Context) obj, (Lifecycle) obj1, (ImageView) obj2, STWSubscriber, (DefaultContactIconResources) obj3);
        }
        return unitValue;
      case 5: {
        SipManager sipManager = (SipManager) obj1;
        // The value's string form becomes the response body of the 200 reply. A null value leaves
        // the body null.
        String response = value != null ? value.toString() : null;
        Logger.i(Pair.create("SipManager", "handleIncomingRequest"), "SIP",
            (String) obj2 + " message received successfully");
        RequestEventHolder holder = new RequestEventHolder((RequestEvent) obj3, 200, response);
        ArrayList pendingResponses = sipManager.getPendingIncoming();
        pendingResponses.add(holder);
        // The response is sent at once only when this holder is the sole pending entry. If earlier
        // holders are still queued, this one is just appended.
        if (pendingResponses.size() == 1) {
          sipManager.getConnection().sendResponse(holder);
        }
        // The busy flag is set whether or not the response went out immediately.
        sipManager.setIncomingBusy(true);
        BaseTask task = (BaseTask) obj;
        // The bus event is posted only when the first element of the notification tag is above
        // zero.
        if (((Integer) task.getNotificationTag().first).intValue() > 0) {
          Logger.d(Pair.create("SipManager", "handleIncomingRequest"), "SIP",
              "Notify service with tag : " + task.getNotificationTag().first);
          MessageEventBusService.getInstance().post(new BusEvent((Integer) task.getNotificationTag().first, task.getNotificationTag().second));
        }
        // This body returns null, while the other bodies return Unit.
        return null;
      }
      case 2: {
        Function1 callback = (Function1) obj;
        // The value must be a String here, or the cast throws ClassCastException.
        String input = (String) value;
        ExternalDbSubmitter.handleResponse((Function1) obj1, (CoroutineScope) obj2, (ExternalItem) obj3, callback, input);
        return unitValue;
      }
    }
  }
}
