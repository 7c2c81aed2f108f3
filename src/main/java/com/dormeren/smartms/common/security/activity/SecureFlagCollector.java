package com.dormeren.smartms.common.security.activity;

import android.app.Activity;
import kotlin.Unit;

// Mode 0 exits the app when the value is true; any other mode toggles FLAG_SECURE (8192).
public final class SecureFlagCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final int mode;
    public final BaseSecurityActivity activity;

    public SecureFlagCollector(BaseSecurityActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        kotlin.Unit result = Unit.INSTANCE;
        Activity activity = this.activity;
        switch (this.mode) {
            case 0:
                Boolean bool = (Boolean) obj;
                // Unboxing a null value throws NullPointerException.
                if (bool) {
                    // Mode 0 acts only on true; false is ignored.
                    // Logged out: the app leaves, every activity of this task is finished.
                    activity.finishAffinity();
                }
                return result;
            default:
                Boolean bool2 = (Boolean) obj;
                // False sets FLAG_SECURE and true clears it, the inverse of mode 0's trigger
                // value.
                if (!bool2) {
                    ((Activity) activity).getWindow().addFlags(8192);
                } else {
                    ((Activity) activity).getWindow().clearFlags(8192);
                }
                return result;
        }
    }
}
