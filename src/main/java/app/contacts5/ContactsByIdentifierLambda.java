/*
 * Resolves an array of string identifiers to contacts and passes the result to a callback. The
 * coroutine body walks the identifiers in order and looks each one up through STWContactApi,
 * either by group id or by international phone number. Only the hits are collected. A null
 * identifier array produces a null callback argument rather than an empty list.
 */
package app.contacts5;

import android.content.Context;

import kotlin.Unit;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.util.StringUtils;
import text.StringsKt2;

import java.util.ArrayList;

public final class ContactsByIdentifierLambda extends SuspendLambda implements Function2<Object, Object, Object> {
  public final Function1 callback;
  
  public final Context context;
  
  public final String[] identifiers;
  
  public ContactsByIdentifierLambda(Function1 callback, String[] identifiers, Context context, Continuation continuation) {
    super(2, continuation);
    this.callback = callback;
    this.identifiers = identifiers;
    this.context = context;
  }
  
  @Override
  public final Continuation create(Object value, Continuation continuation) {
    String[] arrayOfString = this.identifiers;
    Context context = this.context;
    return (Continuation)new ContactsByIdentifierLambda(this.callback, arrayOfString, context, continuation);
  }
  
  @Override
  public final Object invoke(Object scope, Object continuation) {
    ContactsByIdentifierLambda contactsByIdentifierLambda = (ContactsByIdentifierLambda)create((CoroutineScope)scope, (Continuation)continuation);
    Unit unitValue = Unit.INSTANCE;
    contactsByIdentifierLambda.invokeSuspend(unitValue);
    return unitValue;
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultKt.throwOnFailure(result);
    String[] arrayOfString = this.identifiers;
    ArrayList<STWContact> contacts;
    // Only a null array yields null; an empty array gives an empty list.
    if (arrayOfString != null) {
      contacts = new ArrayList();
      for (String identifier : arrayOfString) {
        boolean isGroup = StringsKt2.startsWith(identifier, "group:", false);
        Context context = this.context;
        STWContact contact;
        // Identifiers are either "group:<id>" or a phone number, optionally followed by "@...".
        if (isGroup) {
          // The text after the prefix must parse as a long, so "group:42" looks up group 42;
          // non-numeric text throws NumberFormatException and ends the whole lookup.
          long groupId = Long.parseLong(StringUtils.removePrefix("group:", identifier));
          contact = STWContactApi.INSTANCE.getContactByGroupId(context, groupId);
        } else {
          // Everything from the first "@" on is dropped, so "+33123@host" is looked up as
          // "+33123".
          if (StringUtils.contains(identifier, "@", false))
            identifier = (String)StringUtils.split(identifier, new String[] { "@" }).get(0); 
          contact = STWContactApi.INSTANCE.getContactByInternationalPhoneNumber(context, identifier);
        } 
        // Identifiers that resolve to no contact are skipped, so the list can be shorter than the
        // array and positions no longer line up.
        if (contact != null)
          contacts.add(contact); 
      } 
    } else {
      contacts = null;
    } 
    // The callback runs in whatever context this coroutine was started in.
    this.callback.invoke(contacts);
    return Unit.INSTANCE;
  }
}
