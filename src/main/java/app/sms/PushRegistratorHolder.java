/*
 * Process-wide singleton holding a mutable push registrator reference that stays null until some
 * code assigns it.
 */
package app.sms;

import com.dormeren.smartms.lib.template.push.IPushRegistrator;

public final class PushRegistratorHolder {
   public static final PushRegistratorHolder INSTANCE = new PushRegistratorHolder();
   public IPushRegistrator pushRegistrator;
}
