/*
 * Decodes DVB subtitle data into bitmap cues in two phases per call. First the buffer's segments
 * are parsed into the parser's stored state. Then the current page is rendered onto a shared
 * bitmap, and one cue is cropped out for each drawable region. Stored state persists across calls,
 * so regions, CLUTs and objects received earlier can be drawn by a later page composition, and a
 * reset call clears that state first. Rendering reuses one bitmap and canvas held by the parser,
 * and each region's area is wiped after it has been cropped.
 */
package com.google.android.exoplayer2.text.dvb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableBitArray;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DvbDecoder
        extends SimpleSubtitleDecoder {

    /**
     * Holds everything that outlives a single decode call. decode reads and writes its members
     * directly rather than through methods.
     */
    public final DvbParser o;

    /**
     * Only the first initialization entry is read. Two values taken in turn from its start become
     * the two page ids the parser is built with, and an empty list throws at get(0).
     */
    public DvbDecoder(List<byte[]> initializationData) {
        super("DvbDecoder");

        ParsableByteArray data = new ParsableByteArray(initializationData.get(0));
        int subtitlePageId = data.w();
        int ancillaryPageId = data.w();
        o = new DvbParser(subtitlePageId, ancillaryPageId);
    }

    @Override
    public Subtitle decode(byte[] data, int size, boolean reset) {
        // A reset drops every stored region, CLUT and object table, plus the stored display
        // definition and page composition, so nothing renders until a new page composition
        // arrives.
        if (reset) {
            DvbParser.SubtitleService service = this.o.f;
            service.c.clear();
            service.d.clear();
            service.e.clear();
            service.f.clear();
            service.g.clear();
            service.h = null;
            service.i = null;
        }

        DvbParser parser = this.o;
        ParsableBitArray bits = new ParsableBitArray(data, size);

        // Every segment starts with the sync byte 0x0F.
        while (bits.b() >= 48 && bits.f(8) == 15) {
            DvbParser.SubtitleService service = parser.f;
            // The header is 48 bits, which is the loop's minimum: the 8-bit sync byte already read
            // by the loop condition, then an 8-bit type, a 16-bit page id and a 16-bit length in
            // bytes.
            int segmentType = bits.f(8);
            int pageId = bits.f(16);
            int segmentLength = bits.f(16);
            Assertions.d(bits.c == 0);
            // The limit is measured in bytes from the byte-aligned position just after the header.
            // The jump at the end of the loop returns here whatever the case consumed.
            int segmentLimit = bits.b + segmentLength;
            // A declared length longer than the data that remains skips the rest of the buffer
            // with a warning, instead of reading past its end.
            if (segmentLength * 8 > bits.b()) {
                Log.w("DvbParser", "Data field length exceeds limit");
                bits.l(bits.b());
                continue;
            }

            switch (segmentType) {
                case 16:
                    // Page composition segment.
                    if (pageId == service.a) {
                        DvbParser.PageComposition previousPageComposition = service.i;
                        int timeoutSecs = bits.f(8);
                        int version = bits.f(4);
                        int state = bits.f(2);
                        bits.l(2);
                        // Two bytes of fields (8+4+2+2 bits) come before the region list, and each
                        // region entry takes 6 bytes (8+8+16+16 bits). A length of 14 therefore
                        // yields two regions.
                        int remainingLength = segmentLength - 2;
                        SparseArray<DvbParser.PageRegion> regions = new SparseArray<>();
                        while (remainingLength > 0) {
                            int regionId = bits.f(8);
                            bits.l(8);
                            int regionX = bits.f(16);
                            int regionY = bits.f(16);
                            remainingLength -= 6;
                            regions.put(regionId, new DvbParser.PageRegion(regionX, regionY));
                        }
                        DvbParser.PageComposition pageComposition =
                                new DvbParser.PageComposition(timeoutSecs, version, state, regions);
                        // A non-zero state starts over. The new composition replaces the old one,
                        // and the stored regions and the CLUT and object tables filled for
                        // service.a are cleared, while those filled for service.b are kept.
                        if (state != 0) {
                            service.i = pageComposition;
                            service.c.clear();
                            service.d.clear();
                            service.e.clear();
                            break;
                        }
                        // With state 0 the new composition is taken only when one is already
                        // stored and its a field differs from the new version. When none is
                        // stored, it is dropped.
                        if (previousPageComposition != null && previousPageComposition.a != version) {
                            service.i = pageComposition;
                        }
                    }
                    break;
                case 17: {
                    // Region composition segment.
                    DvbParser.PageComposition pageComposition = service.i;
                    // Regions are recorded only once a page composition exists.
                    if (pageId == service.a && pageComposition != null) {
                        int regionId = bits.f(8);
                        bits.l(4);
                        boolean fillFlag = bits.e();
                        bits.l(3);
                        int width = bits.f(16);
                        int height = bits.f(16);
                        int levelOfCompatibility = bits.f(3);
                        int depth = bits.f(3);
                        bits.l(2);
                        int clutId = bits.f(8);
                        int pixelCode8Bit = bits.f(8);
                        int pixelCode4Bit = bits.f(4);
                        int pixelCode2Bit = bits.f(2);
                        bits.l(2);
                        // The fixed region header is 10 bytes (80 bits across the reads above).
                        // Each object entry is 6 bytes, plus 2 more for object types 1 and 2,
                        // which carry foreground and background codes. For example, a length of 24
                        // holds one type-1 object and one type-0 object: 10 + 8 + 6.
                        int remainingLength = segmentLength - 10;
                        SparseArray<DvbParser.RegionObject> regionObjects = new SparseArray<>();
                        while (remainingLength > 0) {
                            int objectId = bits.f(16);
                            int objectType = bits.f(2);
                            int objectProvider = bits.f(2);
                            int objectX = bits.f(12);
                            bits.l(4);
                            int objectY = bits.f(12);
                            remainingLength -= 6;
                            int foregroundPixelCode;
                            int backgroundPixelCode;
                            if (objectType != 1 && objectType != 2) {
                                foregroundPixelCode = 0;
                                backgroundPixelCode = 0;
                            } else {
                                foregroundPixelCode = bits.f(8);
                                backgroundPixelCode = bits.f(8);
                                remainingLength -= 2;
                            }
                            regionObjects.put(objectId, new DvbParser.RegionObject(objectType, objectProvider,
                                    objectX, objectY, foregroundPixelCode, backgroundPixelCode));
                        }
                        DvbParser.RegionComposition regionComposition = new DvbParser.RegionComposition(regionId,
                                fillFlag, width, height, levelOfCompatibility, depth, clutId, pixelCode8Bit,
                                pixelCode4Bit, pixelCode2Bit, regionObjects);
                        // When the current page composition's b field is 0, objects already stored
                        // for this region id are copied in. Because put overwrites, an object id
                        // present in both keeps the stored entry: new objects {5} and stored
                        // objects {5, 7} give the stored 5 and 7.
                        if (pageComposition.b == 0) {
                            // Keep the objects of the region already known for this page.
                            DvbParser.RegionComposition existingRegion = service.c.get(regionId);
                            if (existingRegion != null) {
                                SparseArray<DvbParser.RegionObject> existingObjects = existingRegion.j;
                                for (int i = 0; i < existingObjects.size(); i++) {
                                    regionComposition.j.put(existingObjects.keyAt(i), existingObjects.valueAt(i));
                                }
                            }
                        }
                        // Any earlier region with the same id is replaced.
                        service.c.put(regionComposition.a, regionComposition);
                    }
                    break;
                }
                case 18:
                    // CLUT definition segment.
                    if (pageId == service.a) {
                        // The early break sends each definition to exactly one table: the one for
                        // service.a when the page id matches it, otherwise the one for service.b.
                        DvbParser.ClutDefinition clutDefinition = DvbParser.f(bits, segmentLength);
                        service.d.put(clutDefinition.a, clutDefinition);
                        break;
                    }
                    if (pageId == service.b) {
                        DvbParser.ClutDefinition clutDefinition = DvbParser.f(bits, segmentLength);
                        service.f.put(clutDefinition.a, clutDefinition);
                    }
                    break;
                case 19:
                    // Object data segment.
                    if (pageId == service.a) {
                        // As with CLUTs, the page id picks exactly one of the two object tables.
                        DvbParser.ObjectData objectData = DvbParser.g(bits);
                        service.e.put(objectData.a, objectData);
                        break;
                    }
                    if (pageId == service.b) {
                        DvbParser.ObjectData objectData = DvbParser.g(bits);
                        service.g.put(objectData.a, objectData);
                    }
                    break;
                case 20:
                    // Display definition segment.
                    if (pageId == service.a) {
                        bits.l(4);
                        boolean isWindowPresent = bits.e();
                        bits.l(3);
                        int width = bits.f(16);
                        int height = bits.f(16);
                        int horizontalPositionMinimum;
                        int horizontalPositionMaximum;
                        int verticalPositionMinimum;
                        int verticalPositionMaximum;
                        // Without a window, the window covers the whole display: 0 to width
                        // horizontally and 0 to height vertically.
                        if (isWindowPresent) {
                            horizontalPositionMinimum = bits.f(16);
                            horizontalPositionMaximum = bits.f(16);
                            verticalPositionMinimum = bits.f(16);
                            verticalPositionMaximum = bits.f(16);
                        } else {
                            horizontalPositionMaximum = width;
                            verticalPositionMaximum = height;
                            horizontalPositionMinimum = 0;
                            verticalPositionMinimum = 0;
                        }
                        service.h = new DvbParser.DisplayDefinition(width, height, horizontalPositionMinimum,
                                horizontalPositionMaximum, verticalPositionMinimum, verticalPositionMaximum);
                    }
                    break;
                default:
                    break;
            }

            // Move to the end of the segment.
            Assertions.d(bits.c == 0);
            // The position is moved to segmentLimit however much the case read, so unknown types,
            // other pages and unread trailing bytes are all skipped. The assertions require byte
            // alignment first.
            int bytesToSkip = segmentLimit - bits.b;
            Assertions.d(bits.c == 0);
            bits.b += bytesToSkip;
            bits.a();
        }

        DvbParser.SubtitleService service = parser.f;
        DvbParser.PageComposition pageComposition = service.i;
        List<Cue> cues;
        // Without a page composition no cues are produced, even if regions were parsed.
        if (pageComposition == null) {
            cues = Collections.emptyList();
        } else {
            DvbParser.DisplayDefinition displayDefinition = service.h;
            // The parser's own d is used when no display definition segment has arrived.
            if (displayDefinition == null) {
                displayDefinition = parser.d;
            }
            Bitmap bitmap = parser.g;
            // The shared bitmap is one pixel larger than the a and b values in each direction, so
            // 719 and 575 give 720 by 576. It is reallocated only when that size changes, and the
            // canvas is rebound to the new bitmap.
            if (bitmap == null || displayDefinition.a + 1 != bitmap.getWidth()
                    || displayDefinition.b + 1 != parser.g.getHeight()) {
                Bitmap newBitmap = parser.g = Bitmap.createBitmap(displayDefinition.a + 1,
                        displayDefinition.b + 1, Bitmap.Config.ARGB_8888);
                parser.c.setBitmap(newBitmap);
            }

            ArrayList<Cue> cueList = new ArrayList<>();
            SparseArray<DvbParser.PageRegion> pageRegions = pageComposition.c;
            for (int regionIndex = 0; regionIndex < pageRegions.size(); regionIndex++) {
                DvbParser.PageRegion pageRegion = pageRegions.valueAt(regionIndex);
                int regionId = pageRegions.keyAt(regionIndex);
                DvbParser.RegionComposition region = parser.f.c.get(regionId);
                // Page regions whose region composition has not been received are skipped.
                if (region == null) {
                    continue;
                }
                int baseHorizontalAddress = pageRegion.a + displayDefinition.c;
                int baseVerticalAddress = pageRegion.b + displayDefinition.e;
                // Regions with no area, or that would extend outside the bitmap, are skipped,
                // because the crop below needs coordinates inside the bitmap.
                if (baseHorizontalAddress < 0 || baseVerticalAddress < 0 || region.c <= 0 || region.d <= 0
                        || baseHorizontalAddress + region.c > parser.g.getWidth()
                        || baseVerticalAddress + region.d > parser.g.getHeight()) {
                    continue;
                }
                parser.c.save();
                // Drawing is clipped to the region, cut further on the right and bottom by the
                // display definition's d and f values.
                int clipRight = Math.min(region.c + baseHorizontalAddress, displayDefinition.d);
                int clipBottom = Math.min(region.d + baseVerticalAddress, displayDefinition.f);
                parser.c.clipRect(baseHorizontalAddress, baseVerticalAddress, clipRight, clipBottom);
                // The CLUT is looked up in the service.a table first, then in the service.b table,
                // and finally falls back to the parser's own e.
                DvbParser.ClutDefinition clutDefinition = parser.f.d.get(region.f);
                if (clutDefinition == null) {
                    clutDefinition = parser.f.f.get(region.f);
                    if (clutDefinition == null) {
                        clutDefinition = parser.e;
                    }
                }
                SparseArray<DvbParser.RegionObject> regionObjects = region.j;
                for (int objectIndex = 0; objectIndex < regionObjects.size(); objectIndex++) {
                    int objectId = regionObjects.keyAt(objectIndex);
                    DvbParser.RegionObject regionObject = regionObjects.valueAt(objectIndex);
                    DvbParser.ObjectData objectData = parser.f.e.get(objectId);
                    if (objectData == null) {
                        objectData = parser.f.g.get(objectId);
                    }
                    if (objectData != null) {
                        Paint paint = objectData.b ? null : parser.a;
                        int depth = region.e;
                        int x = regionObject.a + baseHorizontalAddress;
                        int y = regionObject.b + baseVerticalAddress;
                        Canvas canvas = parser.c;
                        // The region depth selects the entry array: 3 uses d, 2 uses c, and any
                        // other value uses b.
                        int[] clutEntries = depth == 3 ? clutDefinition.d
                                : depth == 2 ? clutDefinition.c : clutDefinition.b;
                        // Two pixel-data blocks are drawn, the second starting one row lower than
                        // the first. Objects whose b flag is set draw with a null paint.
                        DvbParser.e(objectData.c, clutEntries, depth, x, y, paint, canvas);
                        DvbParser.e(objectData.d, clutEntries, depth, x, y + 1, paint, canvas);
                    }
                }
                // With the fill flag set, the whole region is painted in the CLUT colour indexed
                // by the region's code for its depth.
                if (region.b) {
                    int depth = region.e;
                    int color = depth == 3 ? clutDefinition.d[region.g]
                            : depth == 2 ? clutDefinition.c[region.h] : clutDefinition.b[region.i];
                    parser.b.setColor(color);
                    parser.c.drawRect(baseHorizontalAddress, baseVerticalAddress,
                            region.c + baseHorizontalAddress, region.d + baseVerticalAddress, parser.b);
                }
                // The cue image is the region's rectangle taken from the shared bitmap, which must
                // happen before the area is wiped below.
                Bitmap cueBitmap = Bitmap.createBitmap(parser.g, baseHorizontalAddress, baseVerticalAddress,
                        region.c, region.d);
                float displayWidth = displayDefinition.a;
                float displayHeight = displayDefinition.b;
                // Position and size are fractions of the a and b values. For example, x 72 and
                // width 360 with a of 720 give 0.1 and 0.5.
                float cueWidth = region.c / displayWidth;
                float cueHeight = region.d / displayHeight;
                cueList.add(new Cue(cueBitmap, baseHorizontalAddress / displayWidth, 0,
                        baseVerticalAddress / displayHeight, 0, cueWidth, cueHeight));
                // Clearing happens before the restore, so only the clipped area is wiped, leaving
                // it blank for the next region or call.
                parser.c.drawColor(0, PorterDuff.Mode.CLEAR);
                parser.c.restore();
            }
            cues = Collections.unmodifiableList(cueList);
        }
        return new DvbSubtitle(cues);
    }

}
