/*
 * Immutable value describing one key by status, numeric id, type name and prefix, compared field
 * by field and printed as a readable tuple.
 */
package keys;

import com.google.crypto.tink.KeyStatus;

import java.util.Objects;

public final class KeyInfo {
    public final KeyStatus status;

    public final int keyId;

    public final String keyType;

    public final String keyPrefix;

    public KeyInfo(KeyStatus status, int keyId, String keyType, String keyPrefix) {
        this.status = status;
        this.keyId = keyId;
        this.keyType = keyType;
        this.keyPrefix = keyPrefix;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeyInfo)) {
            return false;
        }
        KeyInfo other = (KeyInfo) o;
        // status is compared by reference, while keyType and keyPrefix are dereferenced, so they
        // must be non-null here.
        return this.status == other.status
                && this.keyId == other.keyId
                && this.keyType.equals(other.keyType)
                && this.keyPrefix.equals(other.keyPrefix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, keyId, keyType, keyPrefix);
    }

    @Override
    public String toString() {
        return "(status=" + status + ", keyId=" + keyId +
                ", keyType='" + keyType + "', keyPrefix='" + keyPrefix + "')";
    }
}
