package progress;

/**
 * Holds the parameters of the next progress dialog (ProgressDialogHelper keeps a map of its
 * "title" and "content" here).
 */
public final class ProgressParamsHolder {
    public Object params;
}
