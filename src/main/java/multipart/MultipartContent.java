/*
 * Parses and builds MIME multipart bodies. The byte-array constructor decodes the content as
 * ISO-8859-1, detects CRLF or bare LF line endings, splits the text on the boundary and turns each
 * piece into a MultipartPart with a header table. The list constructor wraps existing parts under
 * a fresh random boundary. composeBytes and toString write the parts back out, putting a delimiter
 * line before each part and a closing delimiter at the end, and each part renders itself through
 * MultipartPart.
 */
package multipart;

import app.media.CommonUtil;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.network.sip.multipart.MultipartParseException;
import com.dormeren.smartms.lib.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

public final class MultipartContent {
    /**
     * A single shared empty array, stored for every header that has nothing after its colon.
     */
    public static final String[] EMPTY_VALUES = new String[0];

    public final ArrayList parts;
    public final String boundary;
    /**
     * The parsing constructor sets both separators to match its input. The list constructor uses
     * CRLF, and composeBytes always writes CRLF whatever these hold.
     */
    public String lineSeparator;
    public String headerSeparator;

    public MultipartContent(String boundary, byte[] content) {
        this.lineSeparator = "\r\n";
        this.headerSeparator = "\r\n\r\n";
        this.boundary = boundary;
        this.parts = new ArrayList();
        try {
            // ISO-8859-1 maps each byte to exactly one char, so calling getBytes with the same
            // charset later gives back the original body bytes.
            String v = new String(content, "ISO-8859-1");
            // Text before the first "--" (the preamble) is dropped. If the content has no "--" at
            // all, indexOf returns -1 and substring throws.
            v = v.substring(v.indexOf("--"), v.length());
            // If no CRLF blank line appears anywhere, bare LF is assumed for both separators.
            if (v.indexOf("\r\n\r\n") == -1) {
                this.lineSeparator = "\n";
                this.headerSeparator = "\n\n";
            } else {
                this.lineSeparator = "\r\n";
                this.headerSeparator = "\r\n\r\n";
            }
            // Everything from the closing delimiter onward is cut off, so the epilogue is ignored.
            int last = v.indexOf(new StringBuilder().append("--").append(boundary).append("--").toString());
            if (last > -1) {
                v = v.substring(0, last);
            }
            ArrayList<String> parts = new ArrayList<>();
            // split() takes a regex, so the delimiter is quoted to match the boundary literally.
            String[] splits = v.split(Pattern.quote(new StringBuilder().append("--").append(boundary).append(this.lineSeparator).toString()));
            for (int i = 0; i < splits.length; i++) {
                // Pieces that are only a line separator are skipped. The empty piece before the
                // first delimiter is skipped later by the length check.
                if (!splits[i].equals(this.lineSeparator)) {
                    parts.add(splits[i]);
                }
            }
            for (String part: parts) {
                if (part.length() > 0) {
                    // A part starting with a blank line has no headers. Any other part with no
                    // header separator makes indexOf return -1 and substring throw.
                    int sep = part.startsWith(this.lineSeparator) ? 0 : part.indexOf(this.headerSeparator);
                    // Example with CRLF: for "Content-Type: text/plain\r\n\r\nhi\r\n", sep is 24
                    // and bodyStart is 28, so the body is "hi\r\n". The body keeps the separator
                    // that came before the next delimiter.
                    int bodyStart = sep == 0 ? this.lineSeparator.length() : sep + this.headerSeparator.length();
                    String[] partSplits = new String[]{part.substring(0, sep), part.substring(bodyStart)};
                    // With an empty header section this gives one empty string, which is stored as
                    // an empty key with EMPTY_VALUES.
                    String[] headers = partSplits[0].split(this.lineSeparator);
                    byte[] partContent = partSplits[1].getBytes("ISO-8859-1");
                    Hashtable headersHash = new Hashtable();
                    for (int i = 0; i < headers.length; i++) {
                        // Splitting on the first ':' only keeps any colon inside the header
                        // value.
                        String[] kv = headers[i].split(":", 2);
                        if (1 == kv.length || kv[1].length() == 0) {
                            headersHash.put(kv[0].trim(), EMPTY_VALUES);
                        } else if (2 == kv.length) {
                            // Values are split on ';', so "text/plain; charset=utf-8" becomes
                            // ["text/plain", " charset=utf-8"]. A repeated header name replaces
                            // the earlier entry.
                            headersHash.put(kv[0].trim(), kv[1].trim().split(";"));
                        }
                    }
                    this.parts.add(new MultipartPart(partContent, headersHash));
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e(Pair.create("MultipartContent", "MultipartContent"), "SIP", e.getMessage(), e);
        }
    }

    public MultipartContent(ArrayList parts) {
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<MultipartPart> iterator = parts.iterator();
        while (iterator != null && iterator.hasNext()) {
            stringBuffer.append(iterator.next().getContent("ISO-8859-1"));
        }
        String randomBoundary = null;
        // A new boundary is drawn until it no longer occurs in the joined part bodies, so no body
        // can contain it.
        do {
            randomBoundary = UUID.randomUUID().toString();
        } while (stringBuffer.toString().indexOf(randomBoundary) > -1);
        this.lineSeparator = "\r\n";
        this.headerSeparator = "\r\n\r\n";
        this.parts = CommonUtil.copyToArrayList(parts);
        this.boundary = randomBoundary;
    }

    public byte[] composeBytes(Context context) throws MultipartParseException {
        // Output is capped at getMaxBodySize bytes; writing more than that raises
        // MultipartParseException.
        ByteBuffer buffer = ByteBuffer.allocate((int) CommonUtil.getMaxBodySize(context));
        try {
            Iterator<MultipartPart> iterator = parts.iterator();
            while (iterator.hasNext()) {
                MultipartPart part = iterator.next();
                buffer.put(new String(new StringBuilder().append("--").append(boundary).append("\r\n").toString()).getBytes("ISO-8859-1"));
                buffer.put(part.composeBytes(context));
                // Whether to add CRLF is decided from the part's text form, which ends with its
                // body decoded as ISO-8859-1.
                if (!part.toString().endsWith("\r\n")) {
                    buffer.put("\r\n".getBytes("ISO-8859-1"));
                }
            }
            buffer.put(new StringBuilder().append(new StringBuilder().append("--").append(boundary).append("--").toString()).append("\r\n").toString().getBytes("ISO-8859-1"));
            // The number of bytes written is capacity minus remaining; rewind then copies them out
            // from the start.
            byte[] returned = new byte[buffer.capacity() - buffer.remaining()];
            buffer.rewind();
            buffer.get(returned, 0, returned.length);
            return returned;
        } catch (BufferOverflowException e) {
            // Overflow is reported as MultipartParseException.
            throw new MultipartParseException("Message content size is bigger than max capacity");
        } catch (UnsupportedEncodingException e) {
            Logger.e(Pair.create("MultipartContent", "composeBytes"), "SIP", e.getMessage(), e);
            return null;
        }
    }
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Iterator<MultipartPart> iterator = parts.iterator();
        while (iterator != null && iterator.hasNext()) {
            String multipart = iterator.next().toString();
            // This uses the stored lineSeparator, unlike composeBytes, so content parsed with LF
            // endings is printed with LF delimiters.
            buffer.append(new StringBuilder().append("--").append(boundary).append(lineSeparator).toString());
            buffer.append(multipart);
            if (!multipart.endsWith(lineSeparator)) {
                buffer.append(lineSeparator);
            }
        }
        buffer.append(new StringBuilder().append(new StringBuilder().append("--").append(boundary).append("--").toString()).append(lineSeparator).toString());
        return buffer.toString();
    }
}
