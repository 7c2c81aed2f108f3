/*
 * Reacts to MainEvents from the event bus on behalf of a login activity. Depending on the event's
 * action code, it either closes the activity or restarts it.
 */
package app.callbacks;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.os.Bundle;

import app.eventbus.EventObserver;
import events.MainEvent;
import text.StringFormatter;

public final class LoginEventSubscriber extends EventObserver {

  public final BaseLoginActivity activity;

  public LoginEventSubscriber(BaseLoginActivity activity) {
    // Only the bus's MainEvents are this screen's; the bus carries other event types too.
    super(MainEvent.class);
    this.activity = activity;
  }

  @Override
  public final void onEvent(Object o) {
    MainEvent event = (MainEvent) o;
    // A null event is logged as a warning and ignored; the cast above lets null through.
    if (event == null) {
      LOGGER.w(
        create("BaseLoginActivity", "onMessageEvent"),
        "MESSAGE",
        "event is null, abort event received");
      return;
    }

    StringFormatter.appendAndLog(
      new StringBuilder("event received with action = "),
      event.action,
      LOGGER,
      create("BaseLoginActivity", "onMessageEvent"),
      "MESSAGE");
    // Actions 2054 and 2077 close the activity and remove its task, and 2055 restarts it with
    // extra_intent_source set to 1. Any other action is only logged.
    switch (event.action) {
      case 2054:
      case 2077:
        LOGGER.i(
          create("BaseLoginActivity", "onMessageEvent"),
          "APPLICATION",
          "Close current activity by Service notification");
        activity.finishAndRemoveTask();
        break;
      case 2055:
        LOGGER.i(
          create("BaseLoginActivity", "onMessageEvent"),
          "APPLICATION",
          "Restart LoginActivity");
        Bundle b = new Bundle();
        b.putInt("extra_intent_source", 1);
        activity.restartWithExtras(b);
        break;
    }
  }
}
