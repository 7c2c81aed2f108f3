package photoeditor.fragment;

/**
 * Told by the photo editor whether the edited picture now differs from the original.
 */
public interface EditorCallback {
    void onEditorChanged(boolean hasChanges);
}
