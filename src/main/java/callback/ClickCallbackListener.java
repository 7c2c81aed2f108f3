package callback;

/**
 * A data binding that routes the clicks of its views through {@link ClickCallback}s; the source id
 * tells which view was clicked.
 */
public interface ClickCallbackListener {
    void onCallbackClick(int sourceId);
}
