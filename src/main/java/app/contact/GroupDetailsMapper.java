/*
 * Converts a LiteGroup that may be null into an STWGroup, for use as a one-argument mapping
 * function. On null it logs a warning and returns a group built only from the captured id. For
 * example, with $id 42, a null input yields new STWGroup(new LiteGroup(42L)).
 */
package app.contact;

import android.util.Pair;

import app.data.entity.LiteGroup;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;

import kotlin.jvm.functions.Function1;

/**
 * Maps LiteGroup to STWGroup, falling back to a group holding only the id when none is given.
 */
public final class GroupDetailsMapper implements Function1 {
    /**
     * Captured id used only for the fallback group when the mapped value is null.
     */
    public final long $id;

    public GroupDetailsMapper(long j) {
        this.$id = j;
    }

    @Override
    public final Object invoke(Object obj) {
        LiteGroup liteGroup = (LiteGroup) obj;

        if (liteGroup != null) {
            return new STWGroup(liteGroup);
        }

        // The pair tags the warning with a class name and a method name.
        Pair pairCreate = Pair.create("InternalContactApi", "getGroupDetailsByGroupIdAsLiveData");

        STWLoggerHelper.LOGGER.w(pairCreate, "CONTACT", "group does not exist in local db");

        return new STWGroup(new LiteGroup(Long.valueOf(this.$id)));
    }
}
