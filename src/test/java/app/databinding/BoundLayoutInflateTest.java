package app.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dormeren.smartms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates a data-bound layout and builds its binding from the root as DataBinderMapperImpl does:
 * the binding's casts and id map must find every view of the right kind in the layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BoundLayoutInflateTest {

    @Test
    public void geolocationPromptLayoutInflatesThroughItsBinding() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.activity_geolocation_prompt, null, false);

        ToolbarFormBindingImpl binding = new ToolbarFormBindingImpl(root, null);

        assertSame(root, binding.getRoot());
        assertTrue(root instanceof LinearLayout);
        assertNotNull(binding.toolbar);
        assertSame(root.findViewById(R.id.header), binding.toolbar);
        assertSame(root.findViewById(R.id.scrollView), binding.scrollView);
        assertSame(root.findViewById(R.id.noneRadioButton), binding.messageText);
        assertSame(root.findViewById(R.id.filePickerCancelAllCheckBox), binding.optionCheckBox);
        assertSame(root.findViewById(R.id.filePickerCancelRetryBtn), binding.primaryButton);
        assertSame(root.findViewById(R.id.filePickerLoadingLabel), binding.secondaryButton);
        assertNotNull(binding.scrollView);
        assertNotNull(binding.messageText);
        assertNotNull(binding.optionCheckBox);
        assertNotNull(binding.primaryButton);
        assertNotNull(binding.secondaryButton);
    }

    @Test
    public void contactItemLayoutMapsEveryIdOfItsTableToItsSlot() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.contact_single_item, null, false);

        ContactDetailBinding binding = new ContactDetailBinding(null, root);

        assertSame(root, binding.getRoot());
        assertSame(root.findViewById(R.id.suggestIcon), binding.suggestIcon);
        assertSame(root.findViewById(R.id.itemLayout), binding.itemLayout);
        assertSame(root.findViewById(R.id.imageSecondCall), binding.addressTextView);
        assertSame(root.findViewById(R.id.firstLineDayCall), binding.textLayout);
        assertNotNull(binding.textLayout);
    }
}
