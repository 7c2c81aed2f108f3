/*
 * Looks up template category items by UUID through two in-memory caches backed by a database, and
 * also hosts unrelated helpers: deleting whole emoji spans on a delete key, scanning text for
 * emoji sequences through a metadata trie, future success and failure callbacks, building a
 * LocalStore from providers and returning a view binding root. All instance methods share three
 * untyped fields and cast them to the types they need, so an instance only works with the methods
 * that match how it was filled. getInstance fills them for the lookup path, where
 * getTemplateCategory reads a UUID map, then an item cache, then the database, and
 * cacheTemplateCategory fills both caches after each read.
 */
package com.dormeren.smartms.lib.core.data.provider;

import checks.StateChecks;

import concurrent.FutureCompleter;

import concurrent.PendingFuture;

import app.contacts.LocalDao;

import database.DatabaseProvider;

import emoji.EmojiImageSpan;

import emoji.EmojiStateMachine;

import emoji.GlyphTester;

import emoji.MetadataEntry;

import emoji.MetadataNode;

import emoji.PaintGlyphTester;

import emoji.SpanCallback;

import errors.OperationFailedException;

import executors.TaskExecutor;

import flatbuffer.MetadataTable;

import futures.FutureBridge;

import androidx.camera.core.impl.utils.futures.FutureCallback;

import graphics.GlyphSupport;

import inputcontent.InputContentSource;

import sensors.SensorAvailability;

import database.QueryBuilder;

import androidx.sqlite.db.SupportSQLiteDatabase;

import storage.LocalStore;

import app.media.StringUtil;

import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.lib.core.data.item.TemplateCategoryItem;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.core.service.EmojiMetadataHolder;
import com.dormeren.smartms.lib.logger.Logger;

import android.content.ClipDescription;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.util.Pair;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Provider;

/**
 * Define the Provider that knows how to bridge the gap between data models and actual stored data.
 */
public final class TemplateCategoryDataProvider implements FutureCallback<Object>, InputContentSource, Provider, ViewBinding {

    /**
     * Shared instance created lazily by getInstance; its fields hold the lookup roles, so only the
     * category methods should be called on it.
     */
    public static TemplateCategoryDataProvider instance;

    /**
     * The three fields change meaning by caller: getInstance stores a LocalDao, an item cache and
     * a UUID map, while other methods cast them to Uri, PendingFuture, FutureCompleter, Provider,
     * LinearLayout, EmojiMetadataHolder, GlyphTester, ClipDescription or String, and a mismatched
     * type fails with ClassCastException.
     */
    public Object first;
    public Object second;
    public Object third;

    public TemplateCategoryDataProvider(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public TemplateCategoryDataProvider() {
    }

    /**
     * A thread safe version.
     *
     * @return an instance of the Provider.
     */
    public static TemplateCategoryDataProvider getInstance() {
        // Locking on the class makes concurrent first calls build a single instance instead of
        // each creating its own caches.
        synchronized (TemplateCategoryDataProvider.class) {
            if (instance == null) {
                TemplateCategoryDataProvider provider = new TemplateCategoryDataProvider();
                // second becomes the id-to-item cache (typed for TemplateCategoryItem, built with
                // 100L) and third the UUID-to-id map that getTemplateCategory and
                // cacheTemplateCategory read and write.
                provider.second = new ItemCache<>(TemplateCategoryItem.class, 100L);
                provider.third = new ConcurrentHashMap<>();
                provider.first = new LocalDao(1);
                instance = provider;
            }
        }

        return instance;
    }

    /**
     * Returns null for a blank UUID or when no row matches; otherwise the item, which is cached so
     * a repeat call with the same UUID skips the database.
     */
    public TemplateCategoryItem getTemplateCategory(String templateCategoryUUID) {
        TemplateCategoryItem templateCategoryItem = null;

        if (StringUtil.isBlank(templateCategoryUUID)) {
            Logger.w(Pair.create("TemplateCategoryDataProvider", "getTemplateCategoryByCategoryUUID"),
                    "MY_BUSINESSDB_OPERATION",
                    "cannot retrieve templateCategoryItem because templateCategoryUUID is null");
            return null;
        }

        // Two-step cache: third maps UUID to category id, and second maps id to the item itself.
        ConcurrentHashMap templateCategoryUUIDCache = (ConcurrentHashMap) this.third;
        String[] columns = LocalDao.TEMPLATE_CATEGORY_COLUMNS;

        // try to retrieve templateCategoryItem from uuid cache when it contained
        if (templateCategoryUUIDCache.containsKey(templateCategoryUUID)) {
            // A UUID mapped to a blank id gives no item here, so the lookup falls through to the
            // UUID query below.
            String categoryId = (String) templateCategoryUUIDCache.get(templateCategoryUUID);
            TemplateCategoryItem cachedItem;
            if (StringUtil.isBlank(categoryId)) {
                Logger.w(Pair.create("TemplateCategoryDataProvider", "getTemplateCategoryByCategoryId"),
                        "MY_BUSINESSDB_OPERATION",
                        "cannot retrieve templateCategoryItem because templateCategoryId is null");
                cachedItem = null;
            } else {
                // try to retrieve templateCategoryItem from id cache when it contained
                ItemCache templateCategoryCache = (ItemCache) this.second;
                if (templateCategoryCache.containsKey(categoryId)) {
                    cachedItem = (TemplateCategoryItem) templateCategoryCache.get(categoryId);
                } else {
                    // retrieve templateCategoryItem from database
                    if (!StringUtil.isBlank(categoryId)) {
                        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                        String[] selectionArgs = {categoryId};
                        QueryBuilder builder = new QueryBuilder("category");
                        builder.columns = columns;
                        builder.selection = "_id = ?";
                        builder.selectionArgs = selectionArgs;
                        // Queries by primary key; only the first row is read, and the cursor is
                        // closed before caching.
                        Cursor cursor = database.query(builder.build());
                        if (cursor != null) {
                            cachedItem = cursor.moveToNext() ? new TemplateCategoryItem(cursor) : null;
                            cursor.close();
                        } else {
                            cachedItem = null;
                        }
                    } else {
                        cachedItem = null;
                    }
                    // caches item in case it did not exist in cache before
                    this.cacheTemplateCategory(cachedItem);
                }
            }
            // When the id path finds nothing, the UUID query below still runs, so a stale
            // UUID-to-id entry does not hide a row that still exists.
            if (cachedItem != null) {
                return cachedItem;
            }
        }

        if (!StringUtil.isBlank(templateCategoryUUID)) {
            SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
            String[] selectionArgs = {templateCategoryUUID};
            QueryBuilder builder = new QueryBuilder("category");
            builder.columns = columns;
            builder.selection = "category_uuid = ?";
            builder.selectionArgs = selectionArgs;
            // Second database path, matching on category_uuid and again using only the first row.
            Cursor cursor = database.query(builder.build());
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    templateCategoryItem = new TemplateCategoryItem(cursor);
                }
                cursor.close();
            }
        }

        // caches item in case it did not exist in cache before
        this.cacheTemplateCategory(templateCategoryItem);

        return templateCategoryItem;
    }

    /**
     * Ignores null; stores id to item when the id is non-blank and UUID to id when the UUID is
     * non-blank, so an item with only an id is reachable by id but not by UUID.
     */
    public void cacheTemplateCategory(TemplateCategoryItem templateCategoryItem) {
        if (templateCategoryItem == null) {
            return;
        }

        if (!StringUtil.isBlank(templateCategoryItem.getId())) {
            ((ItemCache) this.second).put(templateCategoryItem.getId(), templateCategoryItem);
        }

        // cache uuid to id
        if (!StringUtil.isBlank(templateCategoryItem.getCategoryUUID())) {
            ((ConcurrentHashMap) this.third).put(templateCategoryItem.getCategoryUUID(), templateCategoryItem.getId());
        }
    }

    /**
     * Returns true only after deleting a whole EmojiImageSpan, so a false result leaves the key to
     * normal handling; any modifier key or a non-empty selection returns false at once.
     */
    public static boolean handleDeleteKey(Editable editable, KeyEvent keyEvent, boolean forwardDelete) {
        if (!KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState()))
            return false;

        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd)
            return false;

        // Example: a span covering 3..5 with the cursor at 5 is deleted by backspace, at 3 by
        // forward delete, and at 4 by either; only the first matching span is removed.
        EmojiImageSpan[] spans = editable.getSpans(selectionStart, selectionEnd, EmojiImageSpan.class);
        if (spans != null && spans.length > 0) {
            int count = spans.length;
            int index = 0;
            while (index < count) {
                EmojiImageSpan span = spans[index];
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                if (forwardDelete && spanStart == selectionStart
                        || !forwardDelete && spanEnd == selectionStart
                        || selectionStart > spanStart && selectionStart < spanEnd) {
                    editable.delete(spanStart, spanEnd);
                    return true;
                }
                index++;
            }
        }

        return false;
    }

    /**
     * Guard for callers limited to older platforms: throws UnsupportedClassVersionError on API
     * level Q and above.
     */
    public static void checkLegacyApi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            throw new UnsupportedClassVersionError("This function can only be used for API Level < " + Build.VERSION_CODES.Q + ".");
    }

    @Override
    public Uri getContentUri() {
        // Valid only when first holds a Uri.
        return (Uri) this.first;
    }

    @Override
    public void requestPermission() {
    }

    @Override
    public Uri getLinkUri() {
        // Valid only when third holds a Uri.
        return (Uri) this.third;
    }

    @Override
    public void onSuccess(Object result) {
        // Binds the pending future in first to the completer in second, running on the executor
        // taken from SensorAvailability.
        TaskExecutor executor = SensorAvailability.getExecutor();

        FutureBridge.bindCallback(true, (PendingFuture) this.first, (FutureCompleter) this.second, executor);
    }

    @Override
    public Object getInputContentInfo() {
        // Always null.
        return null;
    }

    /**
     * Walks code points from start to end through a trie of emoji metadata, calling the callback
     * for each matched sequence until maxEmojiCount are handled or the callback returns false, and
     * returns the callback's result; start must be a valid index because the first code point is
     * read before the loop checks bounds.
     */
    public Object processEmoji(CharSequence charSequence, int start, int end, int maxEmojiCount, boolean replaceAll, SpanCallback callback) {
        EmojiStateMachine stateMachine = new EmojiStateMachine((MetadataNode) ((EmojiMetadataHolder) this.second).rootNode, false, null);
        int current = start;
        int codePoint = Character.codePointAt(charSequence, current);
        int addedCount = 0;
        boolean keepGoing = true;
        int emojiStart = current;
        while (current < end && addedCount < maxEmojiCount && keepGoing) {
            SparseArray children = stateMachine.currentNode.children;
            MetadataNode node;
            if (children == null) {
                node = null;
            } else {
                node = (MetadataNode) children.get(codePoint);
            }
            // 1: reset and skip one code point, 2: advance, 3: emit the matched emoji
            int action;
            // A one-code-point match is emitted only if it has emoji presentation; longer matches
            // are emitted whenever the node holds an entry.
            if (stateMachine.state != 2) {
                if (node == null) {
                    stateMachine.reset();
                    action = 1;
                } else {
                    stateMachine.state = 2;
                    stateMachine.currentNode = node;
                    stateMachine.matchLength = 1;
                    action = 2;
                }
            } else if (node != null) {
                stateMachine.currentNode = node;
                stateMachine.matchLength++;
                action = 2;
            } else if (codePoint == 65038) {
                // U+FE0E text presentation selector
                stateMachine.reset();
                action = 1;
            } else if (codePoint != 65039) {
                MetadataNode currentNode = stateMachine.currentNode;
                if (currentNode.entry != null) {
                    if (stateMachine.matchLength == 1) {
                        if (!stateMachine.isEmojiPresentation()) {
                            stateMachine.reset();
                            action = 1;
                        } else {
                            stateMachine.flushNode = stateMachine.currentNode;
                            stateMachine.reset();
                            action = 3;
                        }
                    } else {
                        stateMachine.flushNode = currentNode;
                        stateMachine.reset();
                        action = 3;
                    }
                } else {
                    stateMachine.reset();
                    action = 1;
                }
            } else {
                // 65039 keeps the match open without moving to a child node, so the sequence
                // extends past it.
                action = 2;
            }
            stateMachine.lastCodePoint = codePoint;
            if (action != 1) {
                if (action == 2) {
                    // Advancing skips the emojiStart update below, so emojiStart stays at the
                    // beginning of the match being built.
                    current = Character.charCount(codePoint) + current;
                    if (current < end) {
                        codePoint = Character.codePointAt(charSequence, current);
                    }
                    continue;
                }
                if (action != 3) {
                    continue;
                }
                // The matched range is emojiStart to current, where current is the first code
                // point outside the match; codePoint is not advanced, so the next pass retests it
                // from the root. Only handled emojis count toward maxEmojiCount.
                if (replaceAll || !hasGlyph(charSequence, emojiStart, current, stateMachine.flushNode.entry)) {
                    keepGoing = callback.handleEmoji(charSequence, emojiStart, current, stateMachine.flushNode.entry);
                    addedCount++;
                }
            } else {
                // A failed partial match restarts one code point after where it began: a match
                // from 0 whose first code point is two chars long, failing at 5, resumes at 2.
                current = Character.charCount(Character.codePointAt(charSequence, emojiStart)) + emojiStart;
                if (current < end) {
                    codePoint = Character.codePointAt(charSequence, current);
                }
            }
            emojiStart = current;
        }

        // Flushes a match still open when the scan reached end, such as an emoji at the very end
        // of the text, using the same length, presentation, limit and glyph rules as the loop.
        if (stateMachine.state == 2 && stateMachine.currentNode.entry != null
                && (stateMachine.matchLength > 1 || stateMachine.isEmojiPresentation())
                && addedCount < maxEmojiCount && keepGoing
                && (replaceAll || !hasGlyph(charSequence, emojiStart, current, stateMachine.currentNode.entry))) {
            callback.handleEmoji(charSequence, emojiStart, current, stateMachine.currentNode.entry);
        }
        return callback.getResult();
    }

    /**
     * Returns true when the paint can draw the text from start to end; the result is stored in the
     * entry flags, so each entry is measured only once.
     */
    public boolean hasGlyph(CharSequence charSequence, int start, int end, MetadataEntry entry) {
        // bits 0-1 cache the glyph check: 1 = missing, 2 = present
        if ((entry.flags & 3) == 0) {
            GlyphTester glyphTester = (GlyphTester) this.third;
            MetadataTable table = entry.metadata();
            int offset = table.offset(8);
            if (offset != 0) {
                ((ByteBuffer) table.buffer).getShort(offset + table.position);
            }
            PaintGlyphTester paintGlyphTester = (PaintGlyphTester) glyphTester;
            // Reuses a per-thread StringBuilder, reset before use, to copy the range without
            // allocating a new builder on each check.
            ThreadLocal builders = PaintGlyphTester.STRING_BUILDER;
            if (builders.get() == null)
                builders.set(new StringBuilder());
            StringBuilder sb1 = (StringBuilder) builders.get();
            sb1.setLength(0);

            for (int index = start; index < end; index++)
                sb1.append(charSequence.charAt(index));

            TextPaint textpaint = paintGlyphTester.textPaint;
            String s = sb1.toString();

            boolean found = GlyphSupport.hasGlyph(textpaint, s);
            // Keeps the bit with value 4 and replaces the two low bits; for example, flags 4 with
            // a found glyph become 6, and 6 & 3 == 2 yields true.
            int keptFlags = entry.flags & 4;
            entry.flags = found ? keptFlags | 2 : keptFlags | 1;
        }

        return ((entry.flags & 3) == 2);
    }

    @Override
    public void onFailure(Throwable exception) {
        // A cancellation completes the completer in second with an OperationFailedException whose
        // message is third plus " cancelled."; any other failure completes it with null.
        FutureCompleter completer = (FutureCompleter) this.second;
        if (exception instanceof CancellationException) {
            String s = (String) this.third + " cancelled.";
            StateChecks.verify(null, completer.setException(new OperationFailedException(s, exception)));
        } else {
            completer.set(null);
        }
    }

    @Override
    public Object get() {
        // Builds a new LocalStore on every call from three providers; the third must give a
        // non-null Integer, since unboxing null throws.
        Context context = (Context) ((Provider) this.first).get();
        String appId = (String) ((Provider) this.second).get();
        int devId = (Integer) ((Provider) this.third).get();

        return new LocalStore(context, appId, devId);
    }

    @Override
    public ClipDescription getDescription() {
        // Valid only when second holds a ClipDescription.
        return (ClipDescription) this.second;
    }

    @Override
    public View getRoot() {
        // Valid only when first holds the root LinearLayout.
        return (LinearLayout) this.first;
    }
}
