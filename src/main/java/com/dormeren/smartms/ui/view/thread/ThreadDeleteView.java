/*
 * Top bar for picking conversations to delete. initView inflates the layout and looks up the
 * select checkbox, the trash and back buttons and the counter, and the two-argument constructor
 * then wires their listeners. Selection is held in two forms. One is a mode in typeSelected, which
 * setSelectedStatus keeps in step with allSelected and the checkbox. The other is a count, which
 * setSelectedCount turns into the trash button's enabled state and the counter text. The inner
 * ClickListener closes the bar on back and reports a trash press to the top bar listener as action
 * 2.
 */
package com.dormeren.smartms.ui.view.thread;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.BaseTopBar;
import com.teamontherun.R;

import internal.client.app.ui.view.thread.SelectCheckedListener;

/**
 * Top bar that allows deleting the selected conversation/s
 *
 */

public class ThreadDeleteView extends BaseTopBar
{

	/**
	 * These are the selection modes stored in typeSelected; setSelectedStatus ignores any other
	 * value and leaves all state unchanged.
	 */
	private static final int SELECTED_NONE = 0;

	private static final int SELECTED_ALL = 1;

	private static final int SELECTED_PARTIAL = 2;
	/**
	 * This is true only after setSelectedStatus(SELECTED_ALL) or setAllSelected(true); the NONE
	 * and PARTIAL modes set it back to false.
	 */
	public boolean allSelected = false;

	public TextView selectedConversationsCounter;

	public int typeSelected = SELECTED_NONE;

	public ImageView trashButton;

	public CheckBox selectButton;

	public AppCompatImageView backButton;

	public ThreadDeleteView(@NonNull Context context) {
		super(context);
	}

	public ThreadDeleteView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// The three buttons are used right after super returns, so initView must already have
		// assigned them by then. clickListener is non-null here because field initializers run
		// after the superclass constructor and before the rest of this body.
		selectButton.setOnCheckedChangeListener(new SelectCheckedListener(this));
		trashButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
	}

	/**
	 * Initialize view.
	 *
	 * @param context current view context.
	 */
	@Override
	public void initView(@NonNull Context context) {
		inflate(context, R.layout.thread_delete, this);
		selectButton = findViewById(R.id.thread_delete_select_button);
		trashButton = findViewById(R.id.thread_delete_trash_button);
		// Nothing is selected yet, so deletion stays disabled until setSelectedCount receives a
		// positive count.
		trashButton.setEnabled(false);
		backButton = findViewById(R.id.thread_delete_back);
		selectedConversationsCounter = findViewById(R.id.thread_delete_selected_conversations_counter_textview);
		STWLoggerHelper.LOGGER.d(Pair.create("ThreadDeleteView", "initView"), "THREAD", "Thread Delete View is displayed");
	}

	@Override
	public void reset() {
		// Clearing the selection first unchecks the box, disables trash and hides the counter, and
		// only then does the base reset run.
		setSelectedStatus(SELECTED_NONE);
		super.reset();
	}

	/**
	 * Get the view for the selected conversation number
	 *
	 * @return Textview for the number of selected conversations
	 */
	public TextView getSelectedConversationsCounterTextView() {
		return selectedConversationsCounter;
	}

	public ImageView getTrashButton() {
		return trashButton;
	}

	public int getTypeSelected() {
		return typeSelected;
	}

	/**
	 * This writes the flag only, unlike setSelectedStatus; the checkbox, trash button and
	 * typeSelected are not touched.
	 */
	public void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;
	}

	/**
	 * Enables the trash button and shows the counter when at least one conversation is selected.
	 *
	 * @param selectedCount number of selected conversations
	 */
	public void setSelectedCount(int selectedCount) {
		// A count of 3 enables trash and shows "3". A count of 0 or less disables trash and hides
		// the counter, leaving its old text in place but invisible.
		if (selectedCount > 0) {
			trashButton.setEnabled(true);
			selectedConversationsCounter.setText(String.valueOf(selectedCount));
			selectedConversationsCounter.setVisibility(View.VISIBLE);
		} else {
			trashButton.setEnabled(false);
			selectedConversationsCounter.setVisibility(View.GONE);
		}
	}

	/**
	 * Set Type Of Selected Status
	 *
	 * @param status int status
	 */
	public void setSelectedStatus(int status) {
		// PARTIAL and ALL leave the trash button and counter as they are, because those follow
		// setSelectedCount; only NONE forces them off.
		switch (status) {
			case SELECTED_NONE:
				STWLoggerHelper.LOGGER.d(Pair.create("ThreadDeleteView", "setSelectedStatus"), "THREAD", "Set Selected Status :SELECTED_NON");
				typeSelected = SELECTED_NONE;
				allSelected = false;
				// setChecked notifies the checkbox's OnCheckedChangeListener when the checked
				// state changes, so the SelectCheckedListener registered in the constructor can
				// run from inside this call.
				selectButton.setChecked(false);
				trashButton.setEnabled(false);
				selectedConversationsCounter.setVisibility(View.GONE);
				break;
			case SELECTED_PARTIAL:
				STWLoggerHelper.LOGGER.d(Pair.create("ThreadDeleteView", "setSelectedStatus"), "THREAD", "Set Selected Status :SELECTED_PARTIAL");
				typeSelected = SELECTED_PARTIAL;
				allSelected = false;
				selectButton.setChecked(false);
				break;
			case SELECTED_ALL:
				STWLoggerHelper.LOGGER.d(Pair.create("ThreadDeleteView", "setSelectedStatus"), "THREAD", "Set Selected Status :SELECTED_ALL");
				typeSelected = SELECTED_ALL;
				allSelected = true;
				selectButton.setChecked(true);
				break;
		}
	}

	/**
	 * This stores the raw mode without the logging, flag and checkbox updates that
	 * setSelectedStatus performs.
	 */
	public void setTypeSelected(int typeSelected) {
		this.typeSelected = typeSelected;
	}

	/**
	 * Handling onClick Actions
	 *
	 */
	public class ClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.thread_delete_back) {
				close();
				STWLoggerHelper.LOGGER.i(Pair.create("ThreadDeleteView", "onClick"), "THREAD", "Thread delete back button is pressed");
			} else if (v.getId() == R.id.thread_delete_trash_button) {
				STWLoggerHelper.LOGGER.i(Pair.create("ThreadDeleteView", "onClick"), "THREAD", "Thread delete trash button is pressed");
				if (topBarListener != null) {
					// The action is sent only when a listener is registered; otherwise the press
					// is just logged.
					topBarListener.onAction(2);
				}
			}
		}

	}

	/**
	 * A single instance serves both buttons, and onClick tells them apart by view id.
	 */
	public ClickListener clickListener = new ClickListener();

}
