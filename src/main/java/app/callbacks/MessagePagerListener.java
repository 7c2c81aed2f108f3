/*
 * Keeps the message popup in step with its ViewPager and makes paging wrap around. On page
 * selection it stores the position in the activity with keepCurrentPosition set, then refreshes
 * the pager, sender and action button in that order. Each scroll state change refreshes the
 * sender. When the pager goes idle, it may jump between the two ends. scrollState carries the
 * previous state between calls.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity;

import logging.LogHelper;
import androidx.viewpager.widget.ViewPager;
public final class MessagePagerListener implements ViewPager.OnPageChangeListener {
    public final NotificationMessagePopupActivity activity;
    /**
     * Previous scroll state, 0 (idle) at start. It is compared with the new state so that an idle
     * reached from settling (2) is told apart from other idles.
     */
    public int scrollState;


    public MessagePagerListener(NotificationMessagePopupActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageSelected(int i) {
        LogHelper.logValue("position =  ", i, STWLoggerHelper.LOGGER, Pair.create("NotificationMessagePopupActivity", "onPageSelected"), "MESSAGE");
        NotificationMessagePopupActivity notificationMessagePopupActivity = this.activity;
        notificationMessagePopupActivity.keepCurrentPosition = true;
        notificationMessagePopupActivity.currentPosition = i;
        notificationMessagePopupActivity.refreshPager();
        NotificationMessagePopupActivity notificationMessagePopupActivity2 = this.activity;
        notificationMessagePopupActivity2.refreshSender(false);
        notificationMessagePopupActivity2.refreshActionButton();
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        this.activity.refreshSender(true);
        // when the pager comes to rest on the first or last page, jump to the other end
        if (i == 0 && this.scrollState != 2) {
            // Last page index. With 5 messages it is 4, so resting on 0 jumps to 4 and resting on
            // 4 jumps to 0; positions 1 to 3 stay put.
            int count = this.activity.pagerAdapter.getCount() - 1;
            int position = this.activity.currentPosition;
            if (position == 0) {
                // Passing false skips the smooth scroll, so the jump is instant.
                this.activity.viewPager.setCurrentItem(count, false);
            } else if (position == count) {
                this.activity.viewPager.setCurrentItem(0, false);
            }
        }
        // Stored last, so the check above always compares against the state from the previous
        // call.
        this.scrollState = i;
    }
}
