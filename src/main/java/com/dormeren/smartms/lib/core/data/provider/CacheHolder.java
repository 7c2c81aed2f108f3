package com.dormeren.smartms.lib.core.data.provider;

import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.N;
import androidx.lifecycle.y_2;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.logger.Logger;

import app.contacts.LocalDao;
import app.di.PreferenceStore;
import app.media.StringUtil;
import app.process.LiveDataObserver;
import app.ui.callbacks.Api33Helper;
import app.ui.callbacks.Api34Helper;
import app.ui.callbacks.ViewContext;
import app.download.ExternalHttpConnection;
import androidx.viewbinding.ViewBinding;
import bytes.ImmutableBytes;
import database.Database;
import database.QueryBuilder;
import geometry.BitMatrix;
import core.SdkEnvironment;
import mac.CmacKey;
import mac.CmacParameters;
import mac.CmacVariant;
import recording.AudioSpec;
import recording.MediaSpec;
import recording.VideoSpec;
import database.DatabaseProvider;
import app.util.StringUtils;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

/**
 * The three fields hold different types depending on which method is used. Each method casts them,
 * so callers must set the types that method expects or get a ClassCastException.
 */
public final class CacheHolder implements ViewBinding {
    public Object holder;
    public Object state;
    public Object helper;

    public CacheHolder(ViewContext viewContext, View view) {
        int i = Build.VERSION.SDK_INT;
        // Below API 33 helper stays null, and setEnabledState then does nothing.
        this.helper = i >= 34 ? new Api34Helper() : i >= 33 ? new Api33Helper() : null;
        this.holder = viewContext;
        this.state = view;
    }

    public static CacheHolder instance;

    /**
     * Get instance of the data provider
     */
    public static CacheHolder getInstance() {
        // The lock makes concurrent first calls share one instance. holder is keyed by item id and
        // state by session id.
        synchronized (CacheHolder.class) {
            if (CacheHolder.instance == null) {
                CacheHolder cacheHolder = new CacheHolder();
                cacheHolder.holder = new ItemCache<>(VoipChannelItem.class,
                        100L);
                cacheHolder.state = new ItemCache<>(VoipChannelItem.class,
                        100L);
                cacheHolder.helper = new LocalDao(1);
                CacheHolder.instance = cacheHolder;
            }
        }

        return CacheHolder.instance;
    }


    public VoipChannelItem getVoipChannelByGroupId(String sessionId) {
        if (StringUtil.isBlank(sessionId)) {
            Logger.w(Pair.create("VoipChannelDataProvider", "getVoipChannelByGroupId"),
                    "VOIP|VOIP_CHANNEL_DB_OPERATION", "getVoipChannelByGroupId : sessionId can not be null!");
            return null;
        }

        // strip the group prefix and replace the company id suffix with -1
        sessionId = sessionId.replace("group:", "").replace(Intrinsics.stringPlus("-", PreferenceStore.getInstance(SdkEnvironment.sdkState.context).getString("companyId", "")), String.valueOf(-1));
        VoipChannelItem voipChannelItem = null;
        if (((ItemCache) state).containsKey(sessionId)) {
            voipChannelItem = (VoipChannelItem) ((ItemCache) state).get(sessionId);
        }
        // if not retrieved from the memory cache, we fetch the voip channel from the Data Base by session id
        if (voipChannelItem == null) {
            VoipChannelItem dbItem = null;
            // The prefix and suffix replacement can leave an empty id, as "group:" does, so
            // blankness is checked again before querying.
            if (StringUtil.isBlank(sessionId)) {
                Logger.w(Pair.create("VoipChannelDao", "queryVoipChannelBySessionId"), "VOIP|VOIP_CHANNEL_DB_OPERATION",
                        "sessionId is empty");
            } else {
                Database database = DatabaseProvider.getDatabase();
                String[] selectionArgs = {sessionId};
                QueryBuilder queryBuilder = DatabaseProvider.queryBuilder("voip_channel");
                queryBuilder.columns = LocalDao.COLUMNS;
                queryBuilder.selection = "channel_session_id=?";
                queryBuilder.selectionArgs = selectionArgs;
                Cursor cursor = database.query(queryBuilder.build());
                if (cursor != null) {
                    // Only the first matching row is used.
                    if (cursor.moveToNext()) {
                        dbItem = new VoipChannelItem(cursor);
                    }
                    cursor.close();
                }
            }
            if (dbItem != null) {
                // update memory cache
                ((ItemCache) holder).put(dbItem.getId(), dbItem);
                ((ItemCache) state).put(String.valueOf(dbItem.getChannelSessionId()), dbItem);
            }
            voipChannelItem = dbItem;
        }
        return voipChannelItem;
    }


    @Override
    public View getRoot() {
        return (ConstraintLayout) helper;
    }

    public void setEnabledState(boolean enabled) {
        if (helper != null) {
            ((Api33Helper) helper).attach((ViewContext) holder, (View) state, enabled);
        }
    }

    public MediaSpec buildMediaSpec() {
        // All missing names are collected before throwing, so a missing videoSpec and outputFormat
        // give "Missing required properties: videoSpec outputFormat".
        String missing = "";
        if ((VideoSpec) helper == null) {
            missing = " videoSpec";
        }
        if ((AudioSpec) holder == null) {
            missing += " audioSpec";
        }
        if ((Integer) state == null) {
            missing = StringUtils.concat(missing, " outputFormat");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missing);
        }
        return new MediaSpec((VideoSpec) helper, (AudioSpec) holder, (Integer) state);
    }

    public CmacKey buildAesCmacKey() throws GeneralSecurityException {
        if ((CmacParameters) helper == null || (ExternalHttpConnection) holder == null) {
            throw new GeneralSecurityException(
                    "Cannot build without parameters and/or key material");
        }
        // The key material length must equal the size the parameters declare, or no key is built.
        if (((CmacParameters) helper).keySizeBytes != ((ImmutableBytes) ((ExternalHttpConnection) holder).bytes).data.length) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        ImmutableBytes idRequirementBytes;
        // The ID requirement must be present exactly when the variant is not NO_PREFIX, so the
        // unboxing of state below never sees null.
        if (((CmacParameters) helper).variant != CmacVariant.NO_PREFIX && (Integer) state == null) {
            throw new GeneralSecurityException(
                    "Cannot create key without ID requirement with parameters with ID"
                            + " requirement");
        } else if (((CmacParameters) helper).variant == CmacVariant.NO_PREFIX && (Integer) state != null) {
            throw new GeneralSecurityException(
                    "Cannot create key with ID requirement with parameters without ID"
                            + " requirement");
        } else if (((CmacParameters) helper).variant == CmacVariant.NO_PREFIX) {
            idRequirementBytes = ImmutableBytes.copyFrom(new byte[0]);
        } else if (((CmacParameters) helper).variant == CmacVariant.CRUNCHY
                || ((CmacParameters) helper).variant == CmacVariant.LEGACY
        ) {
            // Output prefix is five bytes: a 0 byte, then the ID big-endian, so ID 0x01020304
            // gives 00 01 02 03 04.
            idRequirementBytes =
                    ImmutableBytes.copyFrom(
                            ByteBuffer.allocate(5)
                                    .put(/* prefix= */ (byte) 0)
                                    .putInt((Integer) state)
                                    .array());
        } else if (((CmacParameters) helper).variant == CmacVariant.TINK) {
            // Same layout with a leading 1 byte, so ID 0x01020304 gives 01 01 02 03 04.
            idRequirementBytes =
                    ImmutableBytes.copyFrom(
                            ByteBuffer.allocate(5)
                                    .put(/* prefix= */ (byte) 1)
                                    .putInt((Integer) state)
                                    .array());
        } else {
            throw new IllegalStateException(
                    "Unknown AesCmacParametersParameters.Variant: "
                            + ((CmacParameters) helper).variant);
        }

        return new CmacKey((CmacParameters) helper, idRequirementBytes);
    }

    public void observe(y_2 lifecycleOwner) {
        // The previous observer runs synchronously before it is replaced.
        if ((LiveDataObserver) state != null) {
            ((LiveDataObserver) state).run();
        }
        state = new LiveDataObserver((N) helper, lifecycleOwner);
        ((Handler) holder).postAtFrontOfQueue((LiveDataObserver) state);
    }

    /**
     * Negative coordinates wrap to the opposite edge with a shift. With matrixDim 10, x = -1
     * becomes 9 and y moves by 4 - (14 & 7) = -2. The y wrap runs after the x wrap because it can
     * shift x again. The module is marked in holder and read from helper.
     */
    public boolean isModuleSet(int x, int y, int matrixDim, int matrixInterleavedWidth) {
        if (x < 0) {
            x += matrixDim;
            y += 4 - ((matrixDim + 4) & 0x07);
        }
        if (y < 0) {
            y += matrixInterleavedWidth;
            x += 4 - ((matrixInterleavedWidth + 4) & 0x07);
        }
        if (x >= matrixDim)
            x -= matrixDim;
        ((BitMatrix) holder).set(y, x);
        return ((BitMatrix) helper).get(y, x);
    }

    /**
     * Eight reads are packed most significant first, so the result is 0 to 255. The first read
     * ends in bit 7 and the last in bit 0, so reordering the calls changes the value.
     */
    public int getNeighbourBits(int x, int y, int matrixDim, int matrixInterleavedWidth) {
        int bitVal = 0;
        bitVal = (isModuleSet(x - 2, y - 2, matrixDim, matrixInterleavedWidth) ? bitVal | 1 : bitVal)
                << 1;
        bitVal = (isModuleSet(x - 2, y - 1, matrixDim, matrixInterleavedWidth) ? bitVal | 1 : bitVal)
                << 1;
        bitVal = (isModuleSet(x - 1, y - 2, matrixDim, matrixInterleavedWidth) ? bitVal | 1 : bitVal)
                << 1;
        bitVal = (isModuleSet(x - 1, y - 1, matrixDim, matrixInterleavedWidth) ? bitVal | 1 : bitVal)
                << 1;
        bitVal = (isModuleSet(x - 1, y, matrixDim, matrixInterleavedWidth) ? bitVal | 1 : bitVal) <<
                1;
        bitVal = (isModuleSet(x, y - 2, matrixDim, matrixInterleavedWidth) ? bitVal | 1 : bitVal) <<
                1;
        bitVal = (isModuleSet(x, y - 1, matrixDim, matrixInterleavedWidth) ? bitVal | 1 : bitVal) <<
                1;
        return isModuleSet(x, y, matrixDim, matrixInterleavedWidth) ? bitVal | 1 : bitVal;
    }

    public CacheHolder() {}
}
