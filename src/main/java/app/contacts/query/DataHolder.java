/*
 * Holds three untyped slots, and each method reads them as a different type. encode reads primary
 * as a map from classes to encoders and passes all three slots to an EncodingContext. findByKey
 * reads primary as a concurrent map keyed by byte arrays. findSearchEditText reads primary as a
 * SearchView. The caller must fill the slots with the types the called method expects, or its
 * casts throw ClassCastException.
 */
package app.contacts.query;

import com.dormeren.smartms.R;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.google.firebase.encoders.EncodingException;

import encoding.Encoder;
import encoding.ObjectEncoder;
import keys.ByteArrayKey;
import serialize.EncodingContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public final class DataHolder {
    public Object primary;
    public Object secondary;
    public Object fallback;

    public DataHolder(Object primary, Object secondary, Object fallback) {
        this.primary = primary;
        this.secondary = secondary;
        this.fallback = fallback;
    }

    public void encode(Object value, ByteArrayOutputStream stream) throws IOException {
        EncodingContext context = new EncodingContext(stream, (Map)this.primary, (Map)this.secondary, (ObjectEncoder)this.fallback);
        // Lookup uses the exact runtime class, so a subclass of a registered type finds no encoder
        // and reaches the exception below.
        Encoder encoder = (ObjectEncoder)((Map)this.primary).get(value.getClass());
        if (encoder != null) {
            encoder.encode(value, context);
        } else {
            throw new EncodingException("No encoder for " + String.valueOf(value.getClass()));
        }
    }

    public List findByKey(byte[] key) {
        List result = (List)((ConcurrentMap)this.primary).get(new ByteArrayKey(key));
        return result == null ? Collections.emptyList() : result;
    }

    public EditText findSearchEditText() {
        View searchSrcText = ((SearchView)this.primary).findViewById(R.id.search_src_text);
        return (EditText)(searchSrcText instanceof EditText ? (EditText) searchSrcText : null);
    }

    public DataHolder() {}
}
