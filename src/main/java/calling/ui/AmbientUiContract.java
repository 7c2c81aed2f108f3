package calling.ui;

/**
 * Implementers must also supply every BaseCallback method.
 */
public interface AmbientUiContract extends BaseCallback{
    void setPhoneNumber(String number);
}
