/*
 * Coroutine body that reacts to a Boolean emitted by the main screen. When the value is non-null
 * it logs, then either builds the call-forwarding alert dialog on the activity or shows again the
 * one already stored there. In every case it then clears the view model's selectedItem flow back
 * to null. create copies the emitted value into flag on a fresh instance, and invoke runs that
 * instance's body at once, so nothing suspends.
 */
package app.callbacks;

import android.app.Dialog;
import android.util.Pair;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.MainActivity;

import app.dispatch3.DialogClickListener2;
import app.dispatch3.MainScreenViewModel;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.ui.DialogHelper;
import kotlin.ResultKt;

public final class CallForwardingDialogTask extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Emitted value handed over by create; invokeSuspend reads it as a Boolean, and null skips the
     * dialog part entirely.
     */
    public Object flag;
    public final MainActivity activity;

    public CallForwardingDialogTask(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CallForwardingDialogTask playAlertIfNeverTask = new CallForwardingDialogTask(activity, continuation);
        playAlertIfNeverTask.flag = obj;
        return playAlertIfNeverTask;
    }

    @Override
    public final Object invoke(Object obj, Object p1) {
        // The first argument is cast to Boolean here, so any other emitted type fails with a
        // ClassCastException before the body runs.
        CallForwardingDialogTask playAlertIfNeverTask = (CallForwardingDialogTask) create((Boolean) obj, (Continuation) p1);
        Unit unit = Unit.INSTANCE;
        playAlertIfNeverTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Boolean flag = (Boolean) this.flag;
        MainActivity mainActivity = this.activity;
        if (flag != null) {
            STWLoggerHelper.LOGGER.i(Pair.create("MainActivity", "showDialogCallForwardingOptionsChanged"), "APPLICATION", "Dialog is shown");
            Dialog dialog = mainActivity.callForwardingDialog;
            // The dialog is built once and kept on the activity; later non-null values reuse it
            // through show() instead of building another one.
            if (dialog == null) {
                mainActivity.callForwardingDialog = DialogHelper.createAlertDialog(mainActivity, mainActivity.getResources().getString(R.string.check_call_forwarding_options_dialog_title_short), mainActivity.getString(R.string.check_call_forwarding_options_dialog_msg), R.string.common_ok, 0, 0, true, new DialogClickListener2(6), null);
            } else {
                dialog.show();
            }
        }
        int i = MainActivity.classState;
        MainScreenViewModel mainScreenViewModel = mainActivity.getViewModel();
        MutableStateFlow mutableStateFlow = mainScreenViewModel.selectedItem;
        // resets the pending value so the dialog is not shown again
        while (true) {
            Object value = mutableStateFlow.getValue();
            Boolean current = (Boolean) value;
            // compareAndSet against the value just read fails only if another writer changed the
            // flow in between; the loop then rereads and retries, so it ends with selectedItem set
            // to null whatever it held.
            if (mutableStateFlow.compareAndSet(value, null)) {
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
