/*
 * Lookup tables that turn DutyStatus and CallCommand ordinals into small case numbers for switch
 * statements. Both tables are filled once, in the static initializer.
 */
package app.call4;

public abstract class StateSwitchMaps {
    public static final int[] $SwitchMap$app$call4$DutyStatus;
    public static final int[] $SwitchMap$app$call4$CallCommand;

    static {
        // Sized by the enum's constant count. Entries that are not set stay 0, and each write has
        // its own try, so a NoSuchFieldError still leaves the other entries filled.
        int[] dutyStatusMap = new int[DutyStatus.values().length];
        try {
            DutyStatus status = DutyStatus.ON_DUTY;
            dutyStatusMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            DutyStatus status = DutyStatus.ON_DUTY;
            dutyStatusMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            DutyStatus status = DutyStatus.ON_DUTY;
            dutyStatusMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$call4$DutyStatus = dutyStatusMap;
        int[] callCommandMap = new int[CallCommand.values().length];
        try {
            CallCommand command = CallCommand.STOP;
            // Ordinal 1 maps to case 1 and ordinal 0 maps to case 2. So a switch on the constant
            // at ordinal 0 runs its second case.
            callCommandMap[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallCommand command = CallCommand.STOP;
            callCommandMap[0] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallCommand command = CallCommand.STOP;
            callCommandMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$call4$CallCommand = callCommandMap;
    }
}
