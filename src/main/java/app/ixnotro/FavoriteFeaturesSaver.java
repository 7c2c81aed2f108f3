/*
 * Coroutine body that saves the favourite features. It walks the given FavoriteSetting list, keeps
 * the titles of entries that are both selected and ranked 1, and writes them as one comma-joined
 * string under the favorite_settings_features preference. invoke creates a fresh instance and runs
 * invokeSuspend at once with Unit, and invokeSuspend finishes without suspending.
 */
package app.ixnotro;

import android.text.TextUtils;

import kotlin.ResultKt;
import com.dormeren.smartms.MainApplication;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import preferences.PreferenceHelper;

import ui.myrules.FavoriteSetting;

@SuppressWarnings("all")
public final class FavoriteFeaturesSaver extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Raw list whose elements must all be FavoriteSetting; any other element type fails the cast
     * in invokeSuspend.
     */
    public final List features;

    public FavoriteFeaturesSaver(List features, Continuation continuation) {
        super(2, continuation);
        this.features = features;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        FavoriteFeaturesSaver feat = new FavoriteFeaturesSaver(features, continuation);
        return feat;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((FavoriteFeaturesSaver) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // Rethrows if the coroutine was resumed with a failure, before any preference is written.
        ResultKt.throwOnFailure(value);

        ArrayList<String> selectedFeatures = new ArrayList<>();

        for (Object o : features) {
            FavoriteSetting setting = (FavoriteSetting) o;
            // Both conditions are needed: a selected setting with rank 2, or an unselected one
            // with rank 1, is left out.
            if (setting.selected && setting.rank == 1) {
                selectedFeatures.add(setting.title);
            }
        }

        // Titles keep list order, so [Call, Map] is stored as Call,Map; with no matches an empty
        // string is stored and replaces the earlier value.
        String favoriteFeatures = TextUtils.join(",", selectedFeatures);
        PreferenceHelper.from(MainApplication.getContext()).putString("favorite_settings_features", favoriteFeatures);

        return Unit.INSTANCE;
    }
}
