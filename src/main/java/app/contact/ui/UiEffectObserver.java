/*
 * Handles one-off UI effects for a contact selection activity, each of them a ContactFilter
 * subtype. invoke wraps the effect in a new instance and runs invokeSuspend at once, which logs it
 * at debug level and branches on its runtime type. The four branches navigate up with a session
 * id, show a list dialog of items, start a cellular call and finish the activity, or hide the
 * screen for a session id.
 */
package app.contact.ui;

import android.util.Pair;

import app.contact.ui2.PhoneListAdapter;
import app.contacts5.CanHideView;
import app.contacts5.ContactFilter;
import app.contacts5.NavigateUp;
import app.contacts5.ShowObjectListDialog;
import app.contacts5.StartCellularCall;
import app.dispatch3.DialogClickListener;
import kotlin.Unit;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.voip.util.IntentUtil;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.dialog.DialogHelper;
import kotlin.jvm.functions.Function2;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;

public final class UiEffectObserver extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object effect;
    public final BaseSelectContactActivity activity;

    public UiEffectObserver(BaseSelectContactActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        UiEffectObserver uiEffectObserver = new UiEffectObserver(this.activity, continuation);
        uiEffectObserver.effect = obj;
        return uiEffectObserver;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // A value that is not a ContactFilter throws ClassCastException here.
        UiEffectObserver uiEffectObserver = (UiEffectObserver) create((ContactFilter) obj, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        uiEffectObserver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ContactFilter contactFilter = (ContactFilter) this.effect;
        // The log relies on the effect's toString.
        STWLoggerHelper.LOGGER.d(Pair.create("BaseSelectContactActivityKt", "observeUIEffect"), "CONTACT", "uiEffect: " + contactFilter);
        // The branches are tested in order with instanceof. A type matching none of the four
        // reaches the final else and throws NoWhenBranchMatchedException, so a new ContactFilter
        // subtype needs its own branch here.
        if (contactFilter instanceof NavigateUp) {
            this.activity.navigateUp(((NavigateUp) contactFilter).sessionId);
        } else if (contactFilter instanceof ShowObjectListDialog) {
            final ShowObjectListDialog showObjectListDialog = (ShowObjectListDialog) contactFilter;
            // The dialog lists the effect's items through PhoneListAdapter. Clicks go to a
            // DialogClickListener built with the constant 20, the activity and the effect itself,
            // so the listener can reach the effect's data.
            PhoneListAdapter adapter = new PhoneListAdapter(this.activity, showObjectListDialog.items);
            DialogClickListener dialogClickListener = new DialogClickListener(20, this.activity, contactFilter);
            DialogHelper.showListDialog(this.activity, showObjectListDialog.displayName, adapter, 0, dialogClickListener);
        } else if (contactFilter instanceof StartCellularCall) {
            IntentUtil.INSTANCE.startCellularCall(this.activity, ((StartCellularCall) contactFilter).phoneNumber);
            // The activity is finished right after the call intent is started, so this screen does
            // not stay open behind the call.
            this.activity.finish();
        } else {
            if (!(contactFilter instanceof CanHideView)) {
                throw new NoWhenBranchMatchedException();
            }
            // The activity receives the session id and makes its own choice on whether to hide the
            // screen.
            this.activity.hideScreenIfNeeded(((CanHideView) contactFilter).sessionId);
        }
        return Unit.INSTANCE;
    }
}
