/*
 * Callback reporting a range change as a flag and a Long value.
 */
package app.mybusiness.widgets;

public interface DateRangeListener {

    void onRangeChanged(boolean b, Long l);
}
