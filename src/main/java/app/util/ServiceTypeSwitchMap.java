/*
 * Builds a lookup array sized to ForegroundServiceType's constant count and sets slot 0 to 1; if
 * that constant cannot be resolved, NoSuchFieldError is caught and every slot stays 0.
 */
package app.util;

public abstract class ServiceTypeSwitchMap {
    public static final int[] $SwitchMap$app$util$ServiceType;

    static {
        int[] iArr = new int[ForegroundServiceType.values().length];
        try {
            ForegroundServiceType serviceType = ForegroundServiceType.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE;
            iArr[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$util$ServiceType = iArr;
    }
}
