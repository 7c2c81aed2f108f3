/*
 * Decodes an Aztec symbol from an image's binarized matrix in up to two detection passes, first
 * with the flag false and then, only if no decoder result came back, with it true. The points from
 * the pass that succeeded go to an optional callback taken from the hints and into the returned
 * result, along with text, raw bytes and metadata. If both passes fail, an exception from the
 * first pass is rethrown in preference to the second pass's own.
 */
package app.barcode;

import scanner.results.AztecDetectorResult;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import scanner.BarcodeFormat;
import scanner.DecodeHint;
import scanner.DecodeResult;
import scanner.Reader2;
import scanner.ResultMetadataKey;
import scanner.ResultPoint;
import scanner.ResultPointCallback;

import app.media3.MultiTypeHolder;

import geometry.DecoderResult;

import scanner.decoding.AztecDecoder;
import scanner.detection.AztecBitmapReader;

import java.util.EnumMap;
import java.util.List;

/**
 * Reads Aztec codes; when the first detection gives no result, detection is tried
 * again with its flag set.
 */
public final class AztecReader implements Reader2 {

    @Override
    public final DecodeResult decode(final MultiTypeHolder image) {
        // Passing null hints means no point callback is made.
        return decodeWithHints(image, null);
    }

    @Override
    public final DecodeResult decodeWithHints(MultiTypeHolder image,
                                       EnumMap hints) {
        AztecBitmapReader aztecBitmapReader=new AztecBitmapReader(image.getBinarizedMatrix());

        // First-pass failures are kept instead of thrown, so the second pass can still run and the
        // first error can be reported afterwards.
        FormatException frmE = null;
        NotFoundException notFoundE = null;
        ResultPoint[] points = null;
        geometry.DecoderResult decoderResult=null;
        try {
            AztecDetectorResult azResult = aztecBitmapReader.detect(false);
            points = (ResultPoint[]) azResult.points;
            decoderResult = new AztecDecoder().decode(azResult);
        } catch (final NotFoundException e) {
            notFoundE = e;
        } catch (final FormatException e) {
            frmE = e;
        }

        // Reached when the first pass threw, leaving decoderResult unset.
        if (decoderResult == null) {
            try {
                AztecDetectorResult azResult = aztecBitmapReader.detect(true);
                points = (ResultPoint[]) azResult.points;
                decoderResult = new AztecDecoder().decode(azResult);
            } catch (final NotFoundException | FormatException e) {
                // Pass-one errors win: a not-found first, then a format error, and the second
                // pass's exception surfaces only if pass one stored neither.
                if (notFoundE != null) {
                    throw sneakyThrow(notFoundE);
                } if(frmE != null) {
                    throw sneakyThrow(frmE);
                } else {
                    throw sneakyThrow(e);
                }
            }
        }
        if (hints != null) {
            final ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHint.NEED_RESULT_POINT_CALLBACK);
            if (rpcb != null) {
                // points holds the corners from whichever pass produced decoderResult.
                for (final ResultPoint point : points) {
                    rpcb.foundPossibleResultPoint(point);
                }
            }
        }

        System.currentTimeMillis();
        final DecodeResult result = new DecodeResult(decoderResult.text, decoderResult.rawBytes,
                points, BarcodeFormat.AZTEC, 0);
        final List byteSegments = decoderResult.byteSegments;
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataKey.BYTE_SEGMENTS, byteSegments);
        }
        final String ecLevel =decoderResult.ecLevel;
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataKey.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // The identifier is "]z" followed by the decoder's modifier, so a modifier of 0 gives
        // "]z0".
        result.putMetadata(ResultMetadataKey.SYMBOLOGY_IDENTIFIER,"]z"+(decoderResult.symbologyModifier));

        return result;
    }

    @Override
    public final void reset() {

    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // After erasure the cast is unchecked, so a checked exception leaves without being
        // declared; the return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }

}
