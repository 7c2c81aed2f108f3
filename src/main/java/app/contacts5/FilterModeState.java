/*
 * Seven shared instances of a ContactFilterBase subclass that has no fields, one per call or
 * streaming mode name, all built once when the class is initialized. They carry no data, so code
 * tells them apart only by which constant it holds.
 */
package app.contacts5;

public final class FilterModeState extends ContactFilterBase {
    public static final FilterModeState FREE_CALL;
    public static final FilterModeState PTT_CALL;
    public static final FilterModeState CONFERENCE_CALL;
    public static final FilterModeState VIDEO_CALL;
    public static final FilterModeState CELLULAR_CALL;
    public static final FilterModeState CALL_OUT;
    public static final FilterModeState VIDEO_STREAMING;

    static {
        FREE_CALL = new FilterModeState();
        PTT_CALL = new FilterModeState();
        CONFERENCE_CALL = new FilterModeState();
        VIDEO_CALL = new FilterModeState();
        CELLULAR_CALL = new FilterModeState();
        CALL_OUT = new FilterModeState();
        VIDEO_STREAMING = new FilterModeState();
    }
}
