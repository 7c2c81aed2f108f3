/*
 * An immutable holder for a single public-visibility flag, with equals, hashCode and toString
 * based on its value.
 */
package app.contacts5;


public final class ProcessContactSelectedPictureUIState {
    public final boolean isPublicVisibilityAllowed;

    public ProcessContactSelectedPictureUIState(boolean isPublicVisibilityAllowed) {
        this.isPublicVisibilityAllowed = isPublicVisibilityAllowed;
    }

    /**
     * Equal exactly when the other object is this type with the same flag. hashCode follows the
     * flag, 1231 for true and 1237 for false, so equal states hash alike.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProcessContactSelectedPictureUIState)) {
            return false;
        }
        return this.isPublicVisibilityAllowed == ((ProcessContactSelectedPictureUIState) obj).isPublicVisibilityAllowed;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.isPublicVisibilityAllowed);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ProcessContactSelectedPictureUIState(isPublicVisibilityAllowed=");
        return sb.append(this.isPublicVisibilityAllowed).append(")").toString();
    }
}
