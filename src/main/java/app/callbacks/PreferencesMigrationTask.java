/*
 * Coroutine body run for the splash screen that moves the entries of the private preferences file
 * named after the package plus _main_preferences into the store returned by PreferenceHelper.
 * invoke builds a fresh instance through create, which ignores the scope argument, and runs the
 * body straight away; the body never suspends.
 */
package app.callbacks;

import android.content.SharedPreferences;

import com.dormeren.smartms.ui.activity.SplashScreenActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import preferences.PreferenceHelper;

import java.util.Map;

public final class PreferencesMigrationTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SplashScreenActivity activity;

    public PreferencesMigrationTask(SplashScreenActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PreferencesMigrationTask(activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object p1) {
        return ((PreferencesMigrationTask) create((CoroutineScope) obj, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Map<String, ?> all;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        SplashScreenActivity splashScreenActivity = activity;
        SharedPreferences sharedPreferences = splashScreenActivity.getSharedPreferences(splashScreenActivity.getPackageName() + "_main_preferences", 0);
        all = sharedPreferences.getAll();
        // A null result from getAll skips the loop, and an empty map does the same, so nothing is
        // written.
        if (all != null) {
            // moves every entry of the old preferences file into the preference store
            for (Map.Entry entry : all.entrySet()) {
                String str = (String) entry.getKey();
                Object value = entry.getValue();
                // Each value is written to the new store before its key is removed, and each
                // removal is committed on its own. If the loop stops partway, the entries not yet
                // handled remain in the old file.
                PreferenceHelper.getPreferences(splashScreenActivity).put(str, value);
                SharedPreferences.Editor edit2 = sharedPreferences.edit();
                edit2.remove(str);
                edit2.commit();
            }
        }
        return Unit.INSTANCE;
    }
}
