/*
 * Base callbacks plus displaying the call duration as already formatted text.
 */
package calling.ui;

public interface AmbientUiContract extends BaseCallback{
    void setDuration(String time);
}
