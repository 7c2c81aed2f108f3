/*
 * Marks a process attachment with one of two attachment_status values through
 * ProcessAttachmentDataProvider: variant 0 writes 3 and any other variant writes 2. A null item
 * makes invoke a no-op, and it returns Unit either way, so callers learn nothing about whether an
 * update ran.
 */
package app.attachment.download;

import android.content.ContentValues;

import kotlin.Unit;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider;
import core.CoreConfig;
import core.SdkEnvironment;
import kotlin.jvm.functions.Function0;

public final class ProcessStatusTask implements Function0 {
    public final int variant;
    public final ProcessAttachmentItem $processAttachmentItem;

    /**
     * Arguments are the item first and the variant second, the reverse of AttachmentStatusTask's
     * constructor.
     */
    public ProcessStatusTask(ProcessAttachmentItem processAttachmentItem, int i) {
        this.variant = i;
        this.$processAttachmentItem = processAttachmentItem;
    }

    @Override
    public final Object invoke() {
        Unit unitValue = Unit.INSTANCE;
        // The item is fixed at construction and never looked up again, so invoke updates the exact
        // object it was given.
        ProcessAttachmentItem item = this.$processAttachmentItem;
        switch (this.variant) {
            case 0:
                // The null check comes before the provider is fetched, so a null item never
                // touches the provider.
                if (item != null) {
                    ContentValues values = new ContentValues();
                    values.put("attachment_status", (Integer) 3);
                    ProcessAttachmentDataProvider provider = ProcessAttachmentDataProvider.getInstance();
                    CoreConfig config = SdkEnvironment.sdkState;
                    provider.updateAttachment(item, values);
                }
                return unitValue;
            default:
                if (item != null) {
                    ContentValues values2 = new ContentValues();
                    values2.put("attachment_status", (Integer) 2);
                    ProcessAttachmentDataProvider provider2 = ProcessAttachmentDataProvider.getInstance();
                    CoreConfig config2 = SdkEnvironment.sdkState;
                    provider2.updateAttachment(item, values2);
                }
                return unitValue;
        }
    }
}
