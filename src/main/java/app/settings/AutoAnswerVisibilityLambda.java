/*
 * Reacts to each auto answer UI state by finishing the host activity or by showing and filling the
 * auto answer settings rows. Each received state goes through invoke, which builds a fresh
 * instance through create, stores the state in playWhenReady and runs invokeSuspend. That method
 * reads the walkie-talkie, conference and free call flags and handles each flag independently.
 * Each shown feature row gets its switch from a stored preference, and a dependent row is visible
 * only while that switch is on. Nothing here suspends, so every call runs to completion and
 * returns Unit.
 */
package app.settings;

import logging.LogHelper;
import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import kotlin.ResultKt;
import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.config7.AppConfig;
import app.databinding.SwitchSettingsBinding2;
import app.ixnotro.SettingAutoAnswerUIState;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import preferences.PreferenceHelper;

/**
 * Updates the auto answer settings rows each time a new auto answer UI state is received.
 */
public final class AutoAnswerVisibilityLambda extends SuspendLambda implements Function2<SettingAutoAnswerUIState, Continuation<? super Unit>, Object> {

    /**
     * Holds the state given to create; invokeSuspend casts it to SettingAutoAnswerUIState, so
     * create must run before invokeSuspend on the same instance.
     */
    public Object playWhenReady ;

    public final AutoResponseFragment fragment;

    /**
     * The 2 is the lambda's arity and matches Function2's two parameters: the state and the
     * continuation.
     */
    public AutoAnswerVisibilityLambda(AutoResponseFragment fragment , Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public Object invoke(SettingAutoAnswerUIState unused, Continuation<? super Unit> continuation) {
        // Works on a new instance from create rather than on this one, so each emitted state gets
        // its own copy holding that state; Unit stands in for the resume value.
        return ((AutoAnswerVisibilityLambda) create(unused, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Object value, Continuation<?> continuation) {
        // Keeps the same fragment but binds the new continuation, then stores the incoming state
        // for invokeSuspend to read.
        AutoAnswerVisibilityLambda lambda = new AutoAnswerVisibilityLambda(fragment, continuation);
        lambda.playWhenReady = value;
        return lambda;
    }

    @Override
    public Object invokeSuspend(Object value) {
        Object obj = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value carries a failure, so the UI is never updated after a
        // failed resume.
        ResultKt.throwOnFailure(value);
        boolean isFreeCallAllowed  = ((SettingAutoAnswerUIState) this.playWhenReady).isFreeCallAllowed;
        boolean allowConferenceCall = (( SettingAutoAnswerUIState) this.playWhenReady).isConferenceCallAllowed;
        boolean allowWalkieTalkie  = ((SettingAutoAnswerUIState) this.playWhenReady).isWalkieTalkieAllowed;
        // With every feature off there are no rows to show, so the screen is closed instead; if at
        // least one flag is true, the else branch runs.
        if (!isFreeCallAllowed && !allowConferenceCall && !allowWalkieTalkie) {
            STWLoggerHelper.LOGGER.d(Pair.create("SettingAutoAnswerKt", "initOptionsFragmentView"), "SETTINGS|SETTINGS_USER", "No voip feature is enabled, finish fragment !! allowVoipCall : " + isFreeCallAllowed + ", allowConferenceCall : " + allowConferenceCall + ", allowWalkieTalkie :" + allowWalkieTalkie);
            // getActivity returns null once the fragment is detached, and finishing is then
            // skipped.
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            LogHelper.logValue("isWalkieTalkieAllowed: ", allowWalkieTalkie, STWLoggerHelper.LOGGER, Pair.create("SettingAutoAnswerKt", "initOptionsFragmentView"), "SETTINGS|SETTINGS_USER");
            // Each view is read through a null check on the binding, so a null binding skips all
            // view changes. The preference reads still run, and requireActivity and requireContext
            // throw if the fragment is not attached.
            SwitchSettingsBinding2 binding = fragment.binding;
            if (allowWalkieTalkie) {
                View view = binding != null ? binding.firstRow : null;
                if (view != null) {
                    view.setVisibility(0);
                }
                Activity ctx = fragment.requireActivity();
                // The stored value wins when present; the AppConfig field is used only when the
                // key has never been written.
                boolean booleanValue =  PreferenceHelper.getPreferences(ctx).getBoolean("setting_ambient_listening_autoresponse", AppConfig.enableBiometrics);
                SwitchCompat switchCompat = binding != null ? binding.firstSwitch : null;
                if (switchCompat != null) {
                    switchCompat.setChecked(booleanValue);
                }
                View view2 = binding != null ? binding.fourthRow : null;
                if (view2 != null) {
                    view2.setVisibility(0);
                }
                Activity ctx2 = fragment.requireActivity();

                boolean booleanValue2 =  PreferenceHelper.getPreferences(ctx2).getBoolean("setting_emergency_ppt_call_autoresponse",  AppConfig.enableQuickReply);
                SwitchCompat switchCompat2 = binding != null ? binding.thirdSwitch : null;
                if (switchCompat2 != null) {
                    switchCompat2.setChecked(booleanValue2);
                }
                View view3 = binding != null ? binding.eighthRow : null;
                if (view3 != null) {
                    view3.setVisibility(0);
                }
                Activity ctx3 = fragment.requireActivity();
                boolean booleanValue3 =  PreferenceHelper.getPreferences(ctx3).getBoolean("setting_walkie_talkie_autoresponse",  AppConfig.enableScreenshot);
                SwitchCompat switchCompat3 = binding != null ? binding.fifthSwitch : null;
                if (switchCompat3 != null) {
                    switchCompat3.setChecked(booleanValue3);
                }
                // seventhRow follows the walkie-talkie switch value: 0 (View.VISIBLE) when on, 8
                // (View.GONE) when off. For example, a stored false gives 8 and the row takes no
                // space.
                View view4 = binding != null ? binding.seventhRow : null;
                if (view4 != null) {
                    int i5 = booleanValue3 ? 0 : 8;
                    view4.setVisibility(i5);
                }
            } else {
                // Walkie-talkie off hides firstRow, fourthRow and eighthRow, the three switch rows
                // shown by the branch above.
                View view5 = binding != null ? binding.eighthRow : null;
                if (view5 != null) {
                    view5.setVisibility(8);
                }
                View view6 = binding != null ? binding.firstRow : null;
                if (view6 != null) {
                    view6.setVisibility(8);
                }
                View view7 = binding != null ? binding.fourthRow : null;
                if (view7 != null) {
                    view7.setVisibility(8);
                }
            }
            // Handled apart from the walkie-talkie branch. A state with only conference allowed
            // shows thirdRow and hides eighthRow, firstRow, fourthRow and sixthRow.
            if (allowConferenceCall) {
                View view8 = binding != null ? binding.thirdRow : null;
                if (view8 != null) {
                    view8.setVisibility(0);
                }
                Activity ctx4 = fragment.requireActivity();
                boolean z4 =  PreferenceHelper.getPreferences(ctx4).getBoolean("setting_confrence_call_autoresponse",  AppConfig.enableDraftSaving);
                SwitchCompat switchCompat4 = binding != null ? binding.secondSwitch : null;
                if (switchCompat4 != null) {
                    switchCompat4.setChecked(z4);
                }
                // secondRow is tied to the conference switch: shown only while z4 is true.
                View view9 = binding != null ? binding.secondRow : null;
                if (view9 != null) {
                    int i10 = z4 ? 0 : 8;
                    view9.setVisibility(i10);
                }
            } else {
                View view10 = binding != null ? binding.thirdRow : null;
                if (view10 != null) {
                    view10.setVisibility(8);
                }
            }
            // For a free call only state, sixthRow is shown, its switch is set from the
            // preference, and fifthRow is shown only when that preference is true.
            if (isFreeCallAllowed) {
                View view11 = binding != null ? binding.sixthRow : null;
                if (view11 != null) {
                    view11.setVisibility(0);
                }
                Context ctx5 = fragment.requireContext();
                boolean z5 =  PreferenceHelper.getPreferences(ctx5).getBoolean("setting_free_call_autoresponse", AppConfig.enableTranslation);
                SwitchCompat switchCompat5 = binding != null ? binding.fourthSwitch : null;
                if (switchCompat5 != null) {
                    switchCompat5.setChecked(z5);
                }
                View view12 = binding != null ? binding.fifthRow : null;
                if (view12 != null) {
                    int i13 = z5 ? 0 : 8;
                    view12.setVisibility(i13);
                }
            } else {
                View view13 = binding != null ? binding.sixthRow : null;
                if (view13 != null) {
                    view13.setVisibility(8);
                }
            }
        }
        // The branches above hold no suspension point, so this lambda never returns the
        // COROUTINE_SUSPENDED marker.
        return Unit.INSTANCE;
    }
}
