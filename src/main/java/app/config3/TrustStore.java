/*
 * Supplies the certificate key store to the core library: the stream comes from a raw app
 * resource, the password from decoding a stored byte table, and the type is the fixed string
 * "BKS".
 */
package app.config3;

import app.util.SparseTableHolder;
import app.util.UiHelpers;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.certif.ITrustStore;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class TrustStore implements ITrustStore {
    @Override // com.dormeren.smartms.lib.core.api.environment.certif.ITrustStore
    public final InputStream getKeyStoreInputStream() {
        // Each call opens a fresh InputStream that the caller must close.
        return MainApplication.getInstance().getResources().openRawResource(2131951638);
    }

    @Override // com.dormeren.smartms.lib.core.api.environment.certif.ITrustStore
    public final String getKeyStorePassword() {
        try {
            // lets the checked exception below be caught
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            // Uses the table at index 1 of SparseTableHolder.byteTables; if decoding raises
            // UnsupportedEncodingException the password is null.
            return UiHelpers.INSTANCE.decodeBytes((byte[][]) SparseTableHolder.byteTables.get(1));
        } catch (UnsupportedEncodingException unused) {
            return null;
        }
    }

    @Override // com.dormeren.smartms.lib.core.api.environment.certif.ITrustStore
    public final String getKeyStoreType() {
        return "BKS";
    }
}
