package checks;

/**
 * Argument and state checks of the app's own code (CameraX-style and OpenID flows): each throws
 * when its condition fails, with the given message. The message comes first, as the callers
 * write it.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkArgument(boolean condition) {
        checkArgument(null, condition);
    }

    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static String checkNotEmpty(String value, String message) {
        checkArgument(message, value != null && !value.isEmpty());
        return value;
    }

    public static String checkNullOrNotEmpty(String value, String message) {
        if (value != null) {
            checkNotEmpty(value, message);
        }
        return value;
    }

    public static int checkNonNegative(int value) {
        checkArgument(null, value >= 0);
        return value;
    }
}
