package tasks;

import android.text.Layout;
import android.view.View;
import android.widget.TextView;

/**
 * Posted to a text view once it has its new text, so it runs after the text is laid out: a text
 * that does not fit (its last laid-out line is ellipsized) is let wrap (singleLine false) over up
 * to maxLines lines, and the view that holds it is laid out again so the whole text shows.
 */
public final class DelayedAnswerTask implements Runnable {
    private final View container;
    private final TextView textView;
    private final boolean singleLine;
    private final int maxLines;

    public DelayedAnswerTask(View container, TextView textView, boolean singleLine, int maxLines) {
        this.container = container;
        this.textView = textView;
        this.singleLine = singleLine;
        this.maxLines = maxLines;
    }

    @Override
    public void run() {
        Layout layout = textView.getLayout();
        if (layout == null || layout.getLineCount() == 0
                || layout.getEllipsisCount(layout.getLineCount() - 1) == 0) {
            return;
        }
        textView.setSingleLine(singleLine);
        textView.setMaxLines(maxLines);
        container.requestLayout();
    }
}
