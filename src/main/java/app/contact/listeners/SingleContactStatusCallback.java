/*
 * Kotlin function callback that takes a contact's operational status and shows it on a single
 * contact row. The callback may be called from any thread, so invoke posts all view work to the
 * main thread and returns null at once. On the main thread the posted work routes the status
 * icon's clicks to the row. It then hides the icon for the default status and otherwise chooses
 * one drawable per known status.
 */
package app.contact.listeners;

import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus;
import com.dormeren.smartms.ui.view.contact.SingleContactItemView;

import app.concurrent.MainThreadExecutor;
import kotlin.jvm.functions.Function1;

public final class SingleContactStatusCallback implements Function1<Object, Object> {

    public final SingleContactItemView itemView;

    public SingleContactStatusCallback(SingleContactItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument must be an STWOperationalStatus; any other type throws ClassCastException
        // here, before anything is posted.
        STWOperationalStatus status = (STWOperationalStatus) o;
        String context = "SingleContactItemView";
        MainThreadExecutor.post(() ->
        {
            // View lookups sit inside the posted task because Android views may only be touched on
            // the main thread.
            AppCompatImageView statusImage = itemView.findViewById(R.id.status_image);
            statusImage.setOnClickListener(itemView);
            if (status != STWOperationalStatus.DEFAULT) {
                // In multiple selection mode the icon's visibility is left unchanged, but its
                // image is still updated, so the icon is correct if it is shown later.
                if (!itemView.isMultipleSelectionMode()) {
                    statusImage.setVisibility(View.VISIBLE);
                }
                switch (status) {
                    case AVAILABLE:
                        statusImage.setImageResource(R.drawable.ic_status_online);
                        break;
                    case NOT_AVAILABLE:
                        statusImage.setImageResource(R.drawable.ic_status_busy);
                        break;
                    case INVISIBLE:
                        statusImage.setImageResource(R.drawable.ic_status_invisible);
                        break;
                    case OFFLINE:
                        statusImage.setImageResource(R.drawable.ic_status_offline);
                        break;
                    case DO_NOT_DISTURB:
                        statusImage.setImageResource(R.drawable.ic_status_ptt_busy);
                        break;
                    // A non-default status with no case here keeps whatever image the icon already
                    // had.
                    default:
                        break;
                }
            } else {
                statusImage.setVisibility(View.GONE);
            }

            STWLoggerHelper.LOGGER.d(Pair.create(context, "updateUserConnectionStatusForSingleContactItemView - status"),
                    "CONTACT", "update status of contact : " + status);
        });
        return null;
    }
}
