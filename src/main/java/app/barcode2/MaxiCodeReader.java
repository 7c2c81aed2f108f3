/*
 * Decodes a MaxiCode symbol from a binarized image. It finds the bounding box of all set pixels,
 * samples a 30 by 33 staggered grid inside that box, regroups the sampled bits into 144 six-bit
 * codewords, runs error correction through the shared cache object, and turns the corrected data
 * into text. The low four bits of the first codeword pick the mode, which decides the correction
 * layout, how many data codewords are kept and whether a postcode, country and service header is
 * built. It throws NotFoundException when no pixel is set and FormatException for other modes or a
 * postcode length above ten.
 */
package app.barcode2;

import library.version.GeolocAutoRefreshPositionHelper;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import barcode.BarcodeFormat;
import barcode.DecodeResult;
import barcode.Reader2;
import barcode.ResultMetadataKey;
import barcode.ResultPoint;

import app.media3.MultiTypeHolder;

import geometry.BitMatrix;

import decoder.AbiMatcher;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EnumMap;

public final class MaxiCodeReader implements Reader2 {

	/**
	 * Shared zero-length array, so every result carries no corner points.
	 */
	public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

	/**
	 * One correction helper per reader, reused by every decode call made on it.
	 */
	public final GeolocAutoRefreshPositionHelper cache = new GeolocAutoRefreshPositionHelper(25);

	@Override
	public final DecodeResult decode(MultiTypeHolder image) {
		// Decoding without hints gives the same result, since the hints map is never read.
		return decode(image, null);
	}

	@Override
	public final DecodeResult decode(MultiTypeHolder image, EnumMap hints) {
        int[] enclosingRectangle = null;
        BitMatrix bitMatrix = image.getBinarizedMatrix();
        int top = bitMatrix.height;
        int right = bitMatrix.width;
        // right starts at the image width and shrinks to the leftmost set column, while width and
        // height start at -1 and grow to the rightmost column and lowest row, so with no set bit
        // they stay -1.
        int width = -1;
        int height = -1;
        // Bounding box of all set bits in the image.
        for (int y = 0; y < bitMatrix.height; y++) {
            int offset = bitMatrix.rowSize * y;
            // Each int of a row holds 32 pixels, so word x covers columns x*32 to x*32+31.
            for (int x = 0; x < bitMatrix.rowSize; x++) {
                int theBits = bitMatrix.bits[offset + x];
                if (theBits != 0) {
                    if (y < top) {
                        top = y;
                    }
                    if (y > height) {
                        height = y;
                    }
                    int v3 = x << 5;
                    // A word that starts at or past the current leftmost column cannot move it, so
                    // its bits are not scanned.
                    if (v3 < right) {
                        int j = 0;
                        // Shifting left by 31 - j keeps only bits 0..j, so the loop stops at the
                        // lowest set bit; for theBits = 0b1000 it stops at j = 3, and it always
                        // ends because theBits is non-zero.
                        while ((theBits << 31 - j) == 0) {
                            j++;
                        }
                        if ((v3 + j) < right) {
                            right = v3 + j;
                        }
                    }
                    if ((x << 5) + 31 > width) {
                        int j = 31;
                        // Counts down from bit 31 to the highest set bit; for 0b1000 the loop ends
                        // at j = 3.
                        while ((theBits >>> j) == 0) {
                            j--;
                        }
                        if ((x << 5) + j > width) {
                            width = (x << 5) + j;
                        }
                    }
                }
            }
        }
        if (width < right || height < top) {
            enclosingRectangle = null;
        } else {
            // Stored as left, top, width, height; set columns 3 through 62 give a width of 60.
            enclosingRectangle = new int[]{right, top, (width - right) + 1, (height - top) + 1};
        }
        if (enclosingRectangle == null) {
            throw sneakyThrow(NotFoundException.a());
        } else {
            int left2 = enclosingRectangle[0];
            int top2 = enclosingRectangle[1];
            int width2 = enclosingRectangle[2];
            int height2 = enclosingRectangle[3];
            // Samples the 30x33 grid, one int of bits per row.
            int[] bits = new int[33];
            for (int y = 0; y < 33; y++) {
                // Takes the centre of each of 33 equal row bands, clamped to the last row; with
                // height2 = 66, row y = 0 maps to top2 + 1.
                int iy = Math.min(((y * height2) + (height2 / 2)) / 33, height2 - 1) + top2;
                for (int x = 0; x < 30; x++) {
                    // Odd rows are shifted right by half a module; with width2 = 60 and x = 0 this
                    // samples column left2 + 1 on even rows and left2 + 2 on odd rows.
                    if (bitMatrix.get(Math.min((x * width2 + width2 / 2 + ((y & 1) * width2 / 2)) / 30, width2 - 1) + left2, iy)) {
                        // Since x is below 30, x / 32 is 0, so grid row y lands in bits[y] with
                        // column x at bit x.
                        bits[x / 32 + y] |= 1 << (x & 0x1f);
                    }
                }
            }
            GeolocAutoRefreshPositionHelper parser = this.cache;
            byte[] codewords = new byte[144];
            for (int y = 0; y < 33; y++) {
                int[] bitnrsRow = AbiMatcher.BIT_NUMBERS[y];
                for (int x = 0; x < 30; x++) {
                    int bitnr = bitnrsRow[x];
                    // Negative entries in BIT_NUMBERS mark grid cells that carry no codeword bit.
                    if (bitnr >= 0) {
                        if (((bits[x / 32 + y] >>> (x & 0x1f)) & 1) != 0) {
                            // Six bits per codeword, most significant first: bitnr 13 sets mask
                            // 0x10 in codewords[2].
                            codewords[bitnr / 6] = (byte) (codewords[bitnr / 6] | (byte) (1 << (5 - (bitnr % 6))));
                        }
                    }
                }
            }

            // The leading block is corrected first so that the mode is read from a corrected
            // codeword 0.
            parser.correctErrors(0, 10, 10, 0, codewords);
            int mode = codewords[0] & 15;
            switch (mode) {
            case 2:
            case 3:
            case 4:
                // Modes 2 to 4 and mode 5 use different parameters for the remaining codewords,
                // and each runs two passes that differ only in the last argument.
                parser.correctErrors(20, 84, 40, 1, codewords);
                parser.correctErrors(20, 84, 40, 2, codewords);
                break;
            case 5:
                parser.correctErrors(20, 68, 56, 1, codewords);
                parser.correctErrors(20, 68, 56, 2, codewords);
                break;
            default:
                throw sneakyThrow(FormatException.a());
            }

            byte[] datawords;
            switch (mode) {
            case 2:
            case 3:
            case 4:
                datawords = new byte[94];
                break;
            case 5:
                datawords = new byte[78];
                break;
            default:
                throw new IllegalStateException("Unsupported mode : " + mode);
            }

            // Codewords 10 to 19 are left out and the rest from 20 on fill the array: 10 + 84 = 94
            // for modes 2 to 4 and 10 + 68 = 78 for mode 5.
            System.arraycopy(codewords, 0, datawords, 0, 10);
            System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);

            StringBuilder result = new StringBuilder(144);

            switch (mode) {
            case 2:
            case 3:
                String postcode;
                if (mode == 2) {
                    int pc = AbiMatcher.readValue(datawords, AbiMatcher.POSTCODE_BYTES);
                    int pl = AbiMatcher.readValue(datawords, AbiMatcher.POSTCODE_LENGTH_BYTES);
                    // The format pattern has at most ten zeros, so a longer length cannot be
                    // built.
                    if (pl > 10) {
                        throw sneakyThrow(FormatException.a());
                    }
                    // The pattern has pl zeros, so pl = 5 and pc = 123 give "00123".
                    postcode = new DecimalFormat("0000000000".substring(0, pl)).format(pc);
                } else {
                    StringBuilder pcSB = new StringBuilder(6);
                    byte[][] p = AbiMatcher.POSTCODE_CHAR_BYTES;
                    for (int i = 0; i < 6; i++) {
                        byte[] row = p[i];
                        // Mode 3 reads six character indexes into the first character set instead
                        // of a number.
                        pcSB.append(AbiMatcher.CHARACTER_SETS[0].charAt(AbiMatcher.readValue(datawords, row)));
                    }
                    postcode = pcSB.toString();
                }
                NumberFormat threeDigits = new DecimalFormat("000");
                // Padded to three digits, so 56 becomes "056".
                String country = threeDigits.format(AbiMatcher.readValue(datawords, AbiMatcher.COUNTRY_BYTES));
                String service = threeDigits.format(AbiMatcher.readValue(datawords, AbiMatcher.SERVICE_BYTES));

                result.append(AbiMatcher.readMessage(10, 84, datawords));
                if (result.toString().startsWith("[)>\u001E01\u001D")) {
                    result.insert(9, postcode + '\u001D' + country + '\u001D' + service + '\u001D');
                } else {
                    result.insert(0, postcode + '\u001D' + country + '\u001D' + service + '\u001D');
                }
                break;
            case 4:
                // Modes 4 and 5 have no structured header, so the message is read from codeword 1
                // on, past the mode codeword.
                result.append(AbiMatcher.readMessage(1, 93, datawords));
                break;
            case 5:
                result.append(AbiMatcher.readMessage(1, 77, datawords));
                break;
            }
            DecodeResult decoderResult = new DecodeResult(result.toString(), datawords, EMPTY_POINTS, BarcodeFormat.MAXICODE);
            // The mode number is reported as the error-correction level, for example "5".
            String ecLevel = String.valueOf(mode);
            if (ecLevel != null) {
                decoderResult.putMetadata(ResultMetadataKey.ERROR_CORRECTION_LEVEL, ecLevel);
            }


            return decoderResult;
        }
	}

	@Override
	public final void reset() {
		// do nothing
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
