package app.settings;

/**
 * The side of a hardware button, with codes 1 and 2.
 */
public enum ButtonSide {
    LEFT_SIDE(1, 2132017283),
    RIGHT_SIDE(2, 2132017284);
    
    public final int code;
    // String resource id of the label
    public final int labelResId;

    ButtonSide(int i, int i2) {
        this.code = i;
        this.labelResId = i2;
    }
}
