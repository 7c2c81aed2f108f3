/*
 * Holds one multipart body part as raw bytes plus a header table that maps names to arrays of
 * values. It renders the part as a header block followed by the body, as bytes for composeBytes or
 * as text for toString and getContent.
 */
package multipart;

import app.media.CommonUtil;
import app.media.StringUtil;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.network.sip.multipart.MultipartParseException;
import com.dormeren.smartms.lib.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class MultipartPart {
    public final Hashtable headers;
    public final byte[] content;

    public MultipartPart(byte[] content, Hashtable headers) {
        // The content array and the header table are both copied. The Hashtable clone is shallow,
        // so the value arrays are still shared with the caller.
        this.content = (content != null ? (byte[]) content.clone() : null);
        this.headers = (Hashtable) headers.clone();
    }

    public String formatHeaders() {
        StringBuilder builder = new StringBuilder();
        // Hashtable iteration order is unspecified, so headers can come out in a different order
        // than they were parsed.
        Iterator<Map.Entry<String, String[]>> iterator = headers.entrySet().iterator();
        while (iterator != null && iterator.hasNext()) {
            Map.Entry element = iterator.next();
            builder.append(new StringBuilder().append(element.getKey()).append(": ").toString());
            String[] values = (String[]) element.getValue();
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    builder.append(";");
                }
                // Trimming undoes the leading space left by splitting on ';', so " charset=utf-8"
                // is written back as "charset=utf-8" after a bare ';'.
                builder.append(values[i].trim());
            }
            builder.append("\r\n");
        }
        // Every header line ends in CRLF and one more CRLF closes the block, whatever separator
        // the part was parsed with.
        builder.append("\r\n");
        return builder.toString();
    }

    public String getContent(String charset) {
        // Only ISO-8859-1 and UTF-8 are accepted; a blank or any other charset name returns null.
        if(StringUtil.isBlank(charset) || (!"ISO-8859-1".equals(charset) && !"UTF-8".equals(charset))) {
            Logger.e(Pair.create("MultipartPart", "getContent"), "ATTACHMENT", "Invalid or empty charset given (" + charset + ")");
            return null;
        }
        String s = null;
        try {
            s = new String(content, charset);
        } catch (UnsupportedEncodingException e) {
            Logger.e(Pair.create("MultipartPart", "getContent"), "ATTACHMENT", e.getMessage(), e);
        }
        return s;
    }

    public byte[] composeBytes(Context context) throws MultipartParseException {
        byte[] returned;
        // The whole part, headers and body together, is limited to getMaxBodySize bytes, and
        // overflow becomes MultipartParseException.
        ByteBuffer buffer = ByteBuffer.allocate((int) CommonUtil.getMaxBodySize(context));
        try {
            buffer.put(formatHeaders().getBytes("ISO-8859-1"));
            buffer.put(content != null ? (byte[]) content.clone() : null);
            returned = new byte[buffer.capacity() - buffer.remaining()];
            buffer.rewind();
            buffer.get(returned, 0, returned.length);
        } catch (BufferOverflowException e) {
            throw new MultipartParseException("Message part size is bigger than max capacity");
        } catch (UnsupportedEncodingException e) {
            Logger.e( Pair.create("MultipartPart", "composeBytes"), "SIP", e.getMessage(), e);
            return null;
        }
        return returned;
    }

    public String toString() {
        // ISO-8859-1 turns each body byte into one char, which matches the way MultipartContent
        // decodes bodies.
        return new StringBuffer().append(formatHeaders()).append(getContent("ISO-8859-1")).toString();
    }
}
