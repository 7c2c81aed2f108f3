/*
 * Holds a kind tag plus two untyped slots, primary and secondary, whose contents and valid methods
 * are fixed by the constructor that ran. With kind 1 it is a polynomial over a Gf929Field: primary
 * holds an int[] of coefficients, highest power first, and secondary holds the field. With other
 * kinds it serves as a bitmap cache, a cue timeline of long[] times with matching Cue[] entries, a
 * registry of constructors and wrappers, an encrypting or decrypting file opener, a size source
 * for an extended floating action button, or a caption track builder. Static helpers open, close
 * and retry MyRules packages and notify package list listeners. Calling a method whose casts do
 * not match the slot contents throws ClassCastException.
 */
package myrules;

import app.core.adapter.ExtractorOutput;
import app.core.adapter.TrackOutput;

import captions.CaptionConfig;
import captions.CaptionCursor;

import com.dormeren.smartms.lib.core.api.myrules.STWMyRulesPackageListListener;

import app.media.FileUtils;
import app.media.FileUtilImpl;
import app.media.StringUtil;

import crypto.PrimitiveWrapper;
import crypto.StreamCipherProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.MessageBuilder;

import app.timer.TaskExecutor;

import com.facebook.react.bridge.Promise;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import kotlin.jvm.internal.Intrinsics;
import com.reactnativegooglesignin.RNGoogleSigninModule;
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem;
import com.dormeren.smartms.data.provider.cache.SimpleCache;
import com.dormeren.smartms.lib.core.data.provider.MyRulesPackageDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureString;

import app.storage2.AppStorage;

import subtitles.Cue;
import subtitles.SubtitleSource;

import tasks.CollapsibleView;
import tasks.SignOutCallback;

import registry.ConstructorKey;
import registry.PrimitiveConstructor;
import registry.RegistryConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import text.StringFormatter;

import device2.NetworkComponent;
import device2.NetworkManager;

import datasource.DataSource;
import datasource.SourceFactory;
import datasource.WrappingSourceFactory;

import util.Util2;

import format.Format;
import format.FormatBuilder;

import app.storage.SecureFileStorage;

import app.math.gf929.Gf929Field;

import app.di.PreferenceStore;

import downloads.MyRulesDownloadManager;

import app.util9.ChannelMenuBuilder;

import app.common.ProgressParamsHolder;

import app.contacts4.ContactLoader;

import rules.ExtensionRegistry;
import rules.ExclusionList;
import rules.AllowRule;

import securefile.ModernFileSource;
import securefile.SecureOutputStream;

import cache.CacheMap;

import sizing.SizeProvider;

import queue.PendingEventQueue;

import com.google.android.exoplayer2.util.Assertions;

public final class BoundedLruCache {
    /**
     * Shared instance created lazily by getInstance with kind 0, which gets the default
     * SimpleCache branch of the int constructor.
     */
    public static BoundedLruCache instance;
    // What primary and secondary hold depends on kind.
    public final int kind;
    public Object primary;
    public Object secondary;

    /**
     * Kind 8 registry: both maps are new HashMaps built from config's maps, so later calls to
     * registerConstructor or registerWrapper add entries here and not to config.
     */
    public BoundedLruCache(RegistryConfig config) {
        this.kind = 8;
        this.secondary = new HashMap(config.constructors);
        this.primary = new HashMap(config.wrappers);
    }

    /**
     * The Serializable argument goes into secondary and the third argument into primary, the
     * reverse of the (int, Object, Object) constructor below.
     */
    public BoundedLruCache(int i, Serializable imsQuery, Object channelDataSource) {
        this.kind = i;
        this.secondary = imsQuery;
        this.primary = channelDataSource;
    }

    public BoundedLruCache(int i, Object primaryValue, Object secondaryValue) {
        this.kind = i;
        this.primary = primaryValue;
        this.secondary = secondaryValue;
    }

    /**
     * The application context, not the passed one, is stored in secondary, and the named
     * CaptionConfig goes into primary.
     */
    public BoundedLruCache(Context context, String str) {
        this.kind = 10;
        CaptionConfig config = new CaptionConfig(4);
        config.name = str;
        this.secondary = context.getApplicationContext();
        this.primary = config;
    }

    /**
     * Kind 4: primary gets one TrackOutput slot per list entry, each null until setupCaptionTracks
     * fills it in the list's order.
     */
    public BoundedLruCache(List list) {
        this.kind = 4;
        this.secondary = list;
        this.primary = new TrackOutput[list.size()];
    }

    /**
     * Kind 11: exactly one slot is non-null, and cacheBitmap and getCachedObject test secondary to
     * decide which mode is active. With strongReferences true the values are held directly in
     * primary, otherwise secondary holds SoftReferences.
     */
    public BoundedLruCache(int i, boolean strongReferences) {
        this.kind = 11;
        if (strongReferences) {
            this.secondary = null;
            this.primary = new CacheMap(i, 1);
            return;
        }
        this.secondary = new CacheMap(i, 2);
        this.primary = null;
    }

    /**
     * An empty array throws IllegalArgumentException, so every kind 1 polynomial has at least one
     * coefficient.
     */
    public BoundedLruCache(Gf929Field gf929Field, int[] coefficients) {
        this.kind = 1;
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.secondary = gf929Field;
        int length = coefficients.length;
        // Arrays of length 1, or arrays whose highest coefficient is already non-zero, are kept as
        // is without copying, so a single {0} stays the zero polynomial.
        if (length <= 1 || coefficients[0] != 0) {
            this.primary = coefficients;
        } else {
            // Strip leading zero coefficients.
            int i = 1;
            while (i < length && coefficients[i] == 0) {
                i++;
            }
            // If every entry is zero, the result is the canonical {0}; otherwise {0, 0, 3, 1}
            // becomes {3, 1}, of degree 1.
            if (i == length) {
                this.primary = new int[]{0};
            } else {
                int[] trimmed = new int[length - i];
                this.primary = trimmed;
                System.arraycopy(coefficients, i, trimmed, 0, trimmed.length);
            }
        }
    }

    /**
     * Decides in order. A matching (pkgName, slotId) pair in the exclusion list returns false. A
     * present AllowRule returns true. With neither flag set the result is true. With only
     * primaryFlag set, appUid must be 0, 1 or 3. In every other case appUid must be 1 or 3. For
     * example, uid 0 with both flags set gives false.
     */
    public boolean isAllowed(String pkgName, int appUid, int slotId, boolean primaryFlag, boolean secondaryFlag) {
        ExclusionList exclusionList = (ExclusionList) this.secondary;
        // The pair is built with Pair.create, so the lookup relies on Pair equality of both the
        // name and the boxed slot id.
        if (exclusionList != null && exclusionList.entries.contains(Pair.create(pkgName, slotId))) {
            return false;
        }
        AllowRule allowRule = (AllowRule) this.primary;
        if (allowRule != null) {
            return true;
        }
        // This case and the two below are reached only when there is no AllowRule.
        if (!primaryFlag && !secondaryFlag) {
            return true;
        }
        if (primaryFlag && !secondaryFlag) {
            return appUid == 0 || appUid == 1 || appUid == 3;
        }
        // This covers secondaryFlag set, with or without primaryFlag, and it excludes uid 0.
        return appUid == 1 || appUid == 3;
    }

    /**
     * The constructor trims leading zeros, so only the single-entry array {0} starts with zero.
     */
    public boolean isZero() {
        return ((int[]) this.primary)[0] == 0;
    }

    /**
     * The array is stored highest power first, so for {3, 0, 1} coefficient(0) is 1 and
     * coefficient(2) is 3.
     */
    public int coefficient(int i) {
        int[] coefficients = (int[]) this.primary;
        return coefficients[(coefficients.length - 1) - i];
    }

    /**
     * Multiplies every coefficient by the scalar using field multiplication.
     */
    public BoundedLruCache scale(int i) {
        Gf929Field gf929Field = (Gf929Field) this.secondary;
        // Zero yields the field's shared zeroElement, and one returns this same instance rather
        // than a copy.
        if (i == 0) {
            return gf929Field.zeroElement;
        }
        if (i == 1) {
            return this;
        }
        int[] coefficients = (int[]) this.primary;
        int length = coefficients.length;
        int[] product = new int[length];
        for (int j = 0; j < length; j++) {
            product[j] = gf929Field.multiply(coefficients[j], i);
        }
        // Passing through the constructor trims any leading zeros that the products produce.
        return new BoundedLruCache(gf929Field, product);
    }

    /**
     * This is valid because the array is trimmed; the zero polynomial {0} reports degree 0.
     */
    public int degree() {
        return ((int[]) this.primary).length - 1;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                // Kind 1 renders terms from highest to lowest power and skips zero terms. For {3,
                // 0, 1} the result is "3x^2 + 1". The first term gets no " + " because the builder
                // is still empty at that point.
                StringBuilder result = new StringBuilder(degree() * 8);
                for (int power = degree(); power >= 0; power--) {
                    int value = coefficient(power);
                    if (value == 0) {
                        continue;
                    }
                    // A negative stored value prints as " - " followed by its magnitude.
                    if (value < 0) {
                        result.append(" - ");
                        value = -value;
                    } else if (result.length() > 0) {
                        result.append(" + ");
                    }
                    // A coefficient of 1 is omitted except on the constant term, so {1, 0} prints
                    // "x".
                    if (power == 0 || value != 1) {
                        result.append(value);
                    }
                    if (power == 1) {
                        result.append('x');
                    } else if (power != 0) {
                        result.append("x^");
                        result.append(power);
                    }
                }
                return result.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Returns the polynomial's value at x using the field's arithmetic.
     */
    public int evaluate(int x) {
        Gf929Field gf929Field = (Gf929Field) this.secondary;
        int[] coefficients = (int[]) this.primary;
        // At zero only the constant term survives, and at one the value is the field sum of all
        // coefficients.
        if (x == 0) {
            return coefficient(0);
        }
        int i = 0;
        if (x == 1) {
            int sum = 0;
            for (int value : coefficients) {
                sum = gf929Field.add(sum, value);
            }
            return sum;
        }
        // Horner's rule over the highest-first array: for {3, 0, 1} at x = 2 the running value
        // goes 3, then 2·3+0, then 2·6+1, each step done with the field's multiply and add.
        int result = coefficients[0];
        int length = coefficients.length;
        while (true) {
            i++;
            if (i >= length) {
                return result;
            }
            result = gf929Field.add(gf929Field.multiply(x, result), coefficients[i]);
        }
    }

    /**
     * Both operands must share an equal field, or IllegalArgumentException is thrown. A zero
     * operand returns the other operand itself without copying.
     */
    public BoundedLruCache add(BoundedLruCache other) {
        if (!((Gf929Field) this.secondary).equals((Gf929Field) other.secondary)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] larger = (int[]) this.primary;
        int[] smaller = (int[]) other.primary;
        // The arrays are swapped so that larger is never the shorter one; when lengths are equal
        // the swap is harmless.
        if (larger.length <= smaller.length) {
            int[] temp = larger;
            larger = smaller;
            smaller = temp;
        }
        // The arrays are aligned at their low-order ends. With lengths 4 and 2, the first 2
        // high-order entries of larger are copied unchanged, and positions 2 and 3 are the field
        // sums with smaller[0] and smaller[1].
        int[] sumDiff = new int[larger.length];
        int length = larger.length - smaller.length;
        System.arraycopy(larger, 0, sumDiff, 0, length);
        for (int i = length; i < larger.length; i++) {
            sumDiff[i] = ((Gf929Field) this.secondary).add(smaller[i - length], larger[i]);
        }
        return new BoundedLruCache((Gf929Field) this.secondary, sumDiff);
    }

    /**
     * Schoolbook product: each pair of terms adds its field product into index i + j. A zero
     * operand short-circuits to the field's zeroElement.
     */
    public BoundedLruCache multiply(BoundedLruCache other) {
        if (!((Gf929Field) this.secondary).equals((Gf929Field) other.secondary)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero() || other.isZero()) {
            return ((Gf929Field) this.secondary).zeroElement;
        }
        int[] aCoefficients = (int[]) this.primary;
        int aLength = aCoefficients.length;
        int[] bCoefficients = (int[]) other.primary;
        int bLength = bCoefficients.length;
        // Degrees add, so a degree 1 times a degree 2 polynomial needs 2 + 3 - 1 = 4 slots;
        // leading zeros are trimmed by the constructor.
        int[] product = new int[(aLength + bLength) - 1];
        for (int i = 0; i < aLength; i++) {
            int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                int prodIndex = i + j;
                product[prodIndex] = ((Gf929Field) this.secondary).add(product[prodIndex], ((Gf929Field) this.secondary).multiply(aCoeff, bCoefficients[j]));
            }
        }
        return new BoundedLruCache((Gf929Field) this.secondary, product);
    }

    /**
     * Subtracts by negating every coefficient of other and reusing add, which also performs the
     * shared-field check; a zero other returns this.
     */
    public BoundedLruCache subtract(BoundedLruCache other) {
        if (!((Gf929Field) this.secondary).equals((Gf929Field) other.secondary)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (other.isZero()) {
            return this;
        }
        int[] bCoefficients = (int[]) other.primary;
        // The modulus is fixed at 929 here rather than read from the field.
        int driverModulus = 929;
        int[] negativeInvert = new int[bCoefficients.length];
        for (int i = 0; i < bCoefficients.length; i++) {
            int coeff = bCoefficients[i];
            Gf929Field field = (Gf929Field) other.secondary;
            // getClass() on the field throws NullPointerException if other has no field; its
            // result is unused.
            field.getClass();
            // For a coefficient c from 0 to 928 this gives its additive inverse mod 929: 5 becomes
            // 924, and 0 stays 0 through the final % instead of becoming 929.
            negativeInvert[i] = (driverModulus - coeff) % driverModulus;
        }
        return add(new BoundedLruCache((Gf929Field) other.secondary, negativeInvert));
    }

    public int getMaxSize() {
        return ((ExtendedFloatingActionButton) this.primary).maxSize;
    }

    public int getCollapsedWidth() {
        return ((ExtendedFloatingActionButton) this.primary).collapsedWidth;
    }

    /**
     * Falls back to the SizeProvider width when the button has no View parent or when the parent's
     * width is WRAP_CONTENT (-2). Otherwise it uses the parent's width minus its horizontal
     * padding and the button's own left and right margins: a 400 parent with 16 + 16 padding and 8
     * + 8 margins gives 352.
     */
    public int getWidth() {
        View extendedFab = (ExtendedFloatingActionButton) this.primary;
        boolean isParentView = extendedFab.getParent() instanceof View;
        SizeProvider sp = (SizeProvider) this.secondary;
        if (!isParentView) {
            return sp.getWidth();
        }
        View parentView = (View) extendedFab.getParent();
        ViewGroup.LayoutParams parentLayoutParams = parentView.getLayoutParams();
        if (parentLayoutParams != null && parentLayoutParams.width == -2) {
            return sp.getWidth();
        }
        int horizontalPadding = parentView.getPaddingRight() + parentView.getPaddingLeft();
        int horizontalMargins = 0;
        if ((extendedFab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) extendedFab.getLayoutParams();
            if (mlp != null) {
                horizontalMargins = mlp.leftMargin + mlp.rightMargin;
            }
        }
        // Margins count only when the button's layout params are MarginLayoutParams; otherwise
        // they stay 0.
        return (parentView.getWidth() - horizontalMargins) - horizontalPadding;
    }

    /**
     * Same scheme as getWidth, but driven by extendedHeight.
     */
    public int getHeight() {
        ExtendedFloatingActionButton extendedFab = (ExtendedFloatingActionButton) this.primary;
        int i = extendedFab.extendedHeight;
        SizeProvider sp = (SizeProvider) this.secondary;
        // Any extendedHeight other than -1 (MATCH_PARENT) is used directly, except 0 and
        // WRAP_CONTENT (-2), which defer to the SizeProvider height. Only MATCH_PARENT goes on to
        // measure the parent.
        if (i != -1) {
            return (i == 0 || i == -2) ? sp.getHeight() : i;
        }
        if (!(extendedFab.getParent() instanceof View)) {
            return sp.getHeight();
        }
        View parentView = (View) extendedFab.getParent();
        ViewGroup.LayoutParams parentLayoutParams = parentView.getLayoutParams();
        if (parentLayoutParams != null && parentLayoutParams.height == -2) {
            return sp.getHeight();
        }
        int verticalPadding = parentView.getPaddingBottom() + parentView.getPaddingTop();
        int verticalMargins = 0;
        if ((extendedFab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) extendedFab.getLayoutParams();
            if (mlp != null) {
                verticalMargins = mlp.topMargin + mlp.bottomMargin;
            }
        }
        return (parentView.getHeight() - verticalMargins) - verticalPadding;
    }

    /**
     * Width is always MATCH_PARENT (-1); an extendedHeight of 0 becomes WRAP_CONTENT (-2), and
     * every other value, including -1, passes through.
     */
    public ViewGroup.LayoutParams createLayoutParams() {
        int height = ((ExtendedFloatingActionButton) this.primary).extendedHeight;
        return new ViewGroup.LayoutParams(-1, height == 0 ? -2 : height);
    }

    /**
     * Builds a new wrapping factory on each call around a fresh factory obtained from the
     * SourceFactory in primary.
     */
    public DataSource createDataSourceFactory() {
        return new WrappingSourceFactory((Context) this.secondary, ((SourceFactory) this.primary).createDataSourceFactory());
    }

    /**
     * Creates the ContactLoader on first use only, but calls initialize on every call, so repeated
     * calls re-initialize the same loader.
     */
    public void ensureInitialized(Context context) {
        if (((ContactLoader) this.secondary) == null) {
            this.secondary = new ContactLoader(context, 1);
        }
        ((ContactLoader) this.secondary).initialize(context);
    }

    /**
     * Looks up the floor index in the sorted times in primary and returns the cue at that index
     * from secondary. An index of -1 or a Cue.EMPTY entry gives an empty list, so gaps in the
     * timeline yield no cue.
     */
    public List getCuesAt(long timeUs) {
        int ceilIndex = Util2.binarySearchFloor((long[]) this.primary, timeUs, false);
        if (ceilIndex != -1) {
            Cue[] cueArr = (Cue[]) this.secondary;
            if (cueArr[ceilIndex] != Cue.EMPTY) {
                return Collections.singletonList(cueArr[ceilIndex]);
            }
        }
        return Collections.emptyList();
    }

    /**
     * An index equal to the array length means no time qualifies, which is reported as -1.
     */
    public int findIndex(long timeUs) {
        long[] timesUs = (long[]) this.primary;
        int binarySearchFloor = Util2.binarySearchCeil(timesUs, timeUs, false);
        if (binarySearchFloor < timesUs.length) {
            return binarySearchFloor;
        }
        return -1;
    }

    /**
     * Out-of-range indices fail checkState with IllegalStateException rather than an array index
     * error.
     */
    public long getTimeUs(int index) {
        Assertions.checkState(index >= 0);
        long[] timesUs = (long[]) this.primary;
        Assertions.checkState(index < timesUs.length);
        return timesUs[index];
    }

    public int size() {
        return ((long[]) this.primary).length;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized BoundedLruCache getInstance() {
        if (instance == null) {
            instance = new BoundedLruCache(0);
        }
        return instance;
    }

    /**
     * In soft mode (secondary set) the bitmap is wrapped in a SoftReference so the garbage
     * collector may reclaim it; in strong mode it is stored as is in primary.
     */
    public void cacheBitmap(String str, Bitmap bitmap) {
        CacheMap cacheMap = (CacheMap) this.secondary;
        if (cacheMap != null) {
            cacheMap.put(str, new SoftReference<>(bitmap));
        } else {
            ((CacheMap) this.primary).put(str, bitmap);
        }
    }

    /**
     * Deletes the decrypted temp copy that openPackage writes. The directory name is derived from
     * the UUID the same way openPackage derives it, so both must keep the same formula.
     */
    public static void closePackage(String packageUUID) {
        String encryptedPath = SecureString.createSecureString(packageUUID);
        String packageTempDirectoryPath = AppStorage.getMyRulesDir() + File.separator + "packages_temp" + File.separator + encryptedPath;
        if (StringUtil.isBlank(packageTempDirectoryPath)) {
            Logger.d(Pair.create("MyRulesManager", "closePackage"), "MY_RULES", "temp directory path is empty");
            return;
        }
        File packageTempDirectory = new File(packageTempDirectoryPath);
        // A missing directory is only logged, so closing an unopened package is not an error.
        if (!packageTempDirectory.exists()) {
            Logger.d(Pair.create("MyRulesManager", "closePackage"), "MY_RULES", "temp package directory is not exist");
        } else {
            FileUtils.deleteRecursively(packageTempDirectory, new ArrayList());
        }
    }

    /**
     * Reads through the same mode that cacheBitmap wrote with.
     */
    public Object getCachedObject(String str) {
        CacheMap cacheMap = (CacheMap) this.secondary;
        if (cacheMap != null) {
            SoftReference reference = (SoftReference) cacheMap.get(str);
            // A soft entry whose bitmap was collected returns null, just like a missing key.
            return reference != null ? reference.get() : null;
        }
        return ((CacheMap) this.primary).get(str);
    }

    /**
     * Constructors are keyed by (keyClass, valueClass). Re-registering an equal constructor is a
     * no-op.
     */
    public void registerConstructor(PrimitiveConstructor primitiveConstructor) throws GeneralSecurityException {
        ConstructorKey constructorKey = new ConstructorKey(primitiveConstructor.keyClass, primitiveConstructor.valueClass);
        HashMap hashMap = (HashMap) this.secondary;
        if (!hashMap.containsKey(constructorKey)) {
            hashMap.put(constructorKey, primitiveConstructor);
            return;
        }
        PrimitiveConstructor anotherPrimitiveConstructor = (PrimitiveConstructor) hashMap.get(constructorKey);
        // Equality is checked in both directions; a conflicting constructor throws
        // GeneralSecurityException and leaves the existing entry in place.
        if (!anotherPrimitiveConstructor.equals(primitiveConstructor) || !primitiveConstructor.equals(anotherPrimitiveConstructor)) {
            throw new GeneralSecurityException("Attempt to register non-equal PrimitiveConstructor object for already existing object of type: " + constructorKey);
        }
    }

    /**
     * Creates one text output per format in secondary, in list order, and fills the matching
     * primary slot after its format is set.
     */
    public void setupCaptionTracks(ExtractorOutput extractorOutput, CaptionCursor captionCursor) {
        int i = 0;
        while (true) {
            TrackOutput[] outputs = (TrackOutput[]) this.primary;
            if (i < outputs.length) {
                captionCursor.advance();
                captionCursor.prepare();
                // The cursor is advanced and prepared before its trackId is read.
                TrackOutput output = extractorOutput.track(captionCursor.trackId, 3);
                Format format = (Format) ((List) this.secondary).get(i);
                String mimeType = format.mimeType;
                boolean isCea608 = "application/cea-608".equals(mimeType);
                boolean isCea708 = "application/cea-708".equals(mimeType);
                // Only CEA-608 and CEA-708 formats are accepted; any other MIME type throws
                // IllegalArgumentException from checkArgument.
                Assertions.checkArgument(isCea608 || isCea708, "Invalid closed caption MIME type provided: " + mimeType);
                String id = format.id;
                // A format without an id takes the cursor's fallbackLanguage after another prepare
                // call.
                if (id == null) {
                    captionCursor.prepare();
                    id = (String) captionCursor.fallbackLanguage;
                }
                FormatBuilder formatBuilder = new FormatBuilder();
                formatBuilder.id = id;
                formatBuilder.mimeType = mimeType;
                formatBuilder.selectionFlags = format.selectionFlags;
                formatBuilder.roleFlags = format.roleFlags;
                formatBuilder.accessibilityChannel = format.accessibilityChannel;
                formatBuilder.label = format.label;
                output.format(new Format(formatBuilder));
                // The new Format copies only the id, MIME type, selection and role flags,
                // accessibility channel and label from the source format.
                outputs[i] = output;
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Wrappers are keyed by primitive class. A null wrapper throws NullPointerException with the
     * given message, and an equal duplicate is a no-op.
     */
    public void registerWrapper(PrimitiveWrapper primitiveWrapper) {
        Objects.requireNonNull(primitiveWrapper, "wrapper must be non-null");
        Class primitiveClass = primitiveWrapper.getPrimitiveClass();
        HashMap hashMap = (HashMap) this.primary;
        if (hashMap.containsKey(primitiveClass)) {
            PrimitiveWrapper anotherPrimitiveWrapper = (PrimitiveWrapper) hashMap.get(primitiveClass);
            if (!anotherPrimitiveWrapper.equals(primitiveWrapper) || !primitiveWrapper.equals(anotherPrimitiveWrapper)) {
                // GeneralSecurityException is checked, but this method does not declare it, so
                // sneakyThrow raises it unchanged.
                throw sneakyThrow(new GeneralSecurityException(MessageBuilder.withClass(primitiveClass,
                        "Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type")));
            }
        } else {
            hashMap.put(primitiveClass, primitiveWrapper);
        }
    }

    /**
     * A missing file throws FileNotFoundException. Both this method and createEncryptingOutput
     * pass the file name's UTF-8 bytes to the cipher, so renaming a file changes what is passed.
     */
    public ModernFileSource openDecryptingInput() throws IOException {
        File inputFile = (File) this.secondary;
        if (!inputFile.exists()) {
            throw new FileNotFoundException("file doesn't exist: " + inputFile.getName());
        }
        FileInputStream socketInput = new FileInputStream(inputFile);
        try {
            // On success, ownership of the open stream and its descriptor passes to the returned
            // ModernFileSource.
            InputStream decryptingInput = ((StreamCipherProvider) this.primary).wrapInput(socketInput, inputFile.getName().getBytes(StandardCharsets.UTF_8));
            return new ModernFileSource(socketInput.getFD(), decryptingInput);
        } catch (IOException e) {
            socketInput.close();
            throw e;
        }
    }

    /**
     * Refuses to overwrite: an existing file throws IOException before anything is opened.
     */
    public SecureOutputStream createEncryptingOutput() throws IOException, GeneralSecurityException {
        File outputFile = (File) this.secondary;
        if (outputFile.exists()) {
            throw new IOException("output file already exists, please use a new file: " + outputFile.getName());
        }
        FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
        try {
            return new SecureOutputStream(fileOutputStream.getFD(), ((StreamCipherProvider) this.primary).wrapOutput(fileOutputStream, outputFile.getName().getBytes(StandardCharsets.UTF_8)));
        } catch (IOException | GeneralSecurityException e) {
            fileOutputStream.close();
            throw e;
        }
    }

    /**
     * Forwards the callback together with the Promise held in secondary to the sign-in module in
     * primary.
     */
    public void signOut(SignOutCallback callback) {
        ((RNGoogleSigninModule) this.primary).handleSignOutOrRevokeAccessTask(callback, (Promise) this.secondary);
    }

    public static String openPackage(String packageUUID) {
        String packagePath = ChannelMenuBuilder.getPackagePath(packageUUID);
        if (StringUtil.isBlank(packagePath)) {
            Logger.w(Pair.create("MyRulesManager", "openPackage"), "MY_RULES", "package directory path");
            return null;
        }
        File packageDirectory = new File(packagePath);
        if (!packageDirectory.exists()) {
            Logger.w(Pair.create("MyRulesManager", "openPackage"), "MY_RULES", "package directory is not exist");
            return null;
        }
        // Same temp path formula as closePackage.
        String encryptedPath = SecureString.createSecureString(packageUUID);
        String tempPath = AppStorage.getMyRulesDir() + File.separator + "packages_temp" + File.separator + encryptedPath;
        FileUtils.copyDecrypted(packageDirectory, tempPath);
        return Intrinsics.stringPlus("file://", tempPath);
    }

    public static void dispatchPending() {
        PendingEventQueue queue = PendingEventQueue.INSTANCE;
        // A dispatch task is scheduled only while some listener is registered.
        if (!queue.listeners.isEmpty()) {
            // The task reads queue.listeners when it runs, not at scheduling time.
            TaskExecutor.execute(() -> { for (STWMyRulesPackageListListener listener : queue.listeners) listener.onPackageListChanged(); });
        }
    }

    /**
     * Each kind gets the slot contents its methods cast to.
     */
    public BoundedLruCache(int i) {
        this.kind = i;
        switch (i) {
            // Kind 2 leaves both slots null.
            case 2:
                return;
            case 5:
                // Either lookup may leave its slot null; isAllowed tests both slots for null.
                ProgressParamsHolder registry = ExtensionRegistry.defaultRegistry;
                this.secondary = (ExclusionList) registry.findInstanceOf(ExclusionList.class);
                this.primary = (AllowRule) registry.findInstanceOf(AllowRule.class);
                return;
            case 7:
                this.secondary = Collections.emptyList();
                this.primary = Collections.emptyList();
                return;
            case 8:
                this.secondary = new HashMap();
                this.primary = new HashMap();
                return;
            default:
                // Every other kind, including 0 from getInstance, gets a SimpleCache in primary,
                // which getPackageIcon uses.
                this.primary = new SimpleCache<>(16, 512, 0.75f, true);
                return;
        }
    }

    /**
     * Runs two passes, icons first and then packages, over JSON maps stored in preferences that
     * map package UUIDs to timestamps. A blank or empty map unregisters the MyRulesPackage network
     * receiver. When the network is unavailable, the receiver is registered so the pass can run
     * again later. Otherwise the receiver is unregistered and each stored UUID is processed.
     */
    public static void retryPendingDownloads(Context context) {
        MyRulesDownloadManager iconDownloadManager = MyRulesDownloadManager.getInstance();
        boolean iconsWaitingForNetwork = false;
        iconDownloadManager.getClass();
        PreferenceStore iconPrefs = PreferenceStore.getPreferences(context);
        String iconsJson = iconPrefs.getString("my_rules_package_icons_to_download", "");
        Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackageIconIfNeeded"), "MY_RULES", iconsJson);
        // A blank preference means nothing is pending.
        if (!StringUtil.isBlank(iconsJson)) {
            Map iconMap = (Map) JsonHelper.fromJson(iconsJson, Map.class);
            Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackageIconIfNeeded"), "MY_RULES", "map size = " + iconMap.size());
            if (iconMap.isEmpty()) {
                NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
            } else if (!NetworkManager.getInstance().imSendingAvailable()) {
                Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackageIconIfNeeded"), "MY_RULES", "listen to network until become available then start retry download MyRules icon");
                iconsWaitingForNetwork = true;
                NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.MyRulesPackage);
            } else {
                NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
                for (Map.Entry entry : (Set<Map.Entry>) iconMap.entrySet()) {
                    String uuid = (String) entry.getKey();
                    // JsonHelper yields JSON numbers as Double here, so the timestamp is cast and
                    // truncated to long.
                    long timestamp = ((Double) entry.getValue()).longValue();
                    Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackageIconIfNeeded"), "MY_RULES", StringFormatter.format(timestamp, "(timestamp = ", ")"));
                    MyRulesPackageItem myRulesPackageItem = MyRulesPackageDataProvider.getInstance().getMyRulesPackageByUUID(uuid);
                    if (myRulesPackageItem != null) {
                        // UUIDs no longer known to the data provider are logged and skipped, and
                        // stay in the stored map.
                        iconDownloadManager.updatePackageIcon(context, myRulesPackageItem, Double.valueOf(myRulesPackageItem.getLastModificationDate()).longValue(), timestamp);
                    } else {
                        Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackageIconIfNeeded"), "MY_RULES", "myRulesPackageItem is null");
                    }
                }
            }
        } else {
            NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
        }
        // The package pass runs after the icon pass and registers or unregisters the same
        // NetworkComponent.MyRulesPackage receiver. It does not unregister the receiver while the
        // icon pass is still waiting for the network.
        MyRulesDownloadManager packageDownloadManager = MyRulesDownloadManager.getInstance();
        packageDownloadManager.getClass();
        PreferenceStore packagePrefs = PreferenceStore.getPreferences(context);
        String packagesJson = packagePrefs.getString("my_rules_packages_to_download", "");
        Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackagesIfNeeded"), "MY_RULES", packagesJson);
        // Same structure as the icon pass, but it downloads whole packages and does not set the
        // waiting flag.
        if (!StringUtil.isBlank(packagesJson)) {
            Map packageMap = (Map) JsonHelper.fromJson(packagesJson, Map.class);
            Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackagesIfNeeded"), "MY_RULES", "map size = " + packageMap.size());
            if (packageMap.isEmpty()) {
                if (!iconsWaitingForNetwork) {
                    NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
                }
            } else if (!NetworkManager.getInstance().imSendingAvailable()) {
                Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackagesIfNeeded"), "MY_RULES", "listen to network until become available then start retry download MyRules packages");
                NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.MyRulesPackage);
            } else {
                NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
                for (Map.Entry entry : (Set<Map.Entry>) packageMap.entrySet()) {
                    String uuid = (String) entry.getKey();
                    long timestamp = ((Double) entry.getValue()).longValue();
                    Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackagesIfNeeded"), "MY_RULES", StringFormatter.format(timestamp, "(timestamp = ", ")"));
                    MyRulesPackageItem myRulesPackageItem = MyRulesPackageDataProvider.getInstance().getMyRulesPackageByUUID(uuid);
                    if (myRulesPackageItem != null) {
                        packageDownloadManager.downloadPackage(context, myRulesPackageItem);
                    } else {
                        Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackagesIfNeeded"), "MY_RULES", "myRulesPackageItem is null");
                    }
                }
            }
        } else if (!iconsWaitingForNetwork) {
            NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
        }
    }

    /**
     * Returns the icon from the SimpleCache when present; otherwise it decodes it from secure
     * storage. A blank path, a missing file, an IOException or a failed decode returns null, and
     * nothing is cached in those cases.
     */
    public Bitmap getPackageIcon(String packageUUID) {
        String mediaPath = ChannelMenuBuilder.getPackageIconPath(packageUUID);
        Bitmap bitmap = null;
        if (StringUtil.isBlank(mediaPath)) {
            Logger.d(Pair.create("MyRulesManager", "getMyRulesPackageIcon"), "MY_RULES", "iconUri is empty");
            return null;
        }
        // Cache lookups happen outside the lock; only the put below is synchronized.
        bitmap = (Bitmap) ((SimpleCache) this.primary).get(mediaPath);
        if (bitmap != null) {
            return bitmap;
        }
        String decryptedFilePath = mediaPath;
        Bitmap decodedBitmap = null;
        // A missing file clears the path so decoding is skipped.
        if (!FileUtilImpl.isExist(mediaPath)) {
            decryptedFilePath = null;
        }
        if (!StringUtil.isBlank(decryptedFilePath)) {
            // The stream from SecureFileStorage is closed by try-with-resources even when decoding
            // fails.
            try (InputStream input = new SecureFileStorage().read(mediaPath)) {
                decodedBitmap = input != null ? BitmapFactory.decodeStream(input) : null;
            } catch (IOException e) {
                decodedBitmap = null;
            }
        }
        if (decodedBitmap == null) {
            return null;
        }
        // Stores the bitmap only if the path is absent at the time of this check.
        if (((Bitmap) ((SimpleCache) this.primary).get(mediaPath)) == null) {
            synchronized (((SimpleCache) this.primary)) {
                ((SimpleCache) this.primary).put(mediaPath, decodedBitmap);
            }
        }
        // The freshly decoded bitmap is returned even if another thread cached a different one
        // meanwhile.
        return decodedBitmap;
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, and the cast is erased at runtime, so
        // the original exception propagates unchanged. The return type exists only so callers can
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
