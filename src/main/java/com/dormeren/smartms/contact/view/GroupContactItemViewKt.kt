/*
 * Renders one contact group as a row and opens that group when its start icon is tapped. bindGroup
 * reads the public flags, so callers must set them before binding. Those flags decide whether the
 * start icon, title, checkbox and denied icon show. In the business-process flow a tap starts
 * MBGroupSelectionActivity for result 1801 through the application's current activity, passing the
 * selected and previous contacts and a level one deeper. Otherwise the tap opens the group details
 * screen. setChecked shows the checked state as a checkbox image while the row is selectable and
 * as a row background colour otherwise.
 */
package com.dormeren.smartms.contact.view

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.resources.ColorResolver
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.ContactGroupDetailsActivityKt
import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import app.databinding.ContactRowBinding3
import app.process.util.ProcessQueryHelper
import app.util.ViewHelper

class GroupContactItemViewKt @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val mBinding: ContactRowBinding3 =
        ContactRowBinding3.inflate(LayoutInflater.from(context), this, true)

    /**
     * Set by bindGroup; the start icon's click listener is attached only in bindGroup, so taps
     * cannot arrive before it is set.
     */
    lateinit var mSTWGroup: STWGroup
    var mChecked = false
    var mSelectable = false
    var mIsFromSendingMyBusinessProcess = false
    var mIsSelectFromGroupAllowed = false
    /**
     * Depth of group screens already opened; a row bound below 3 keeps its start icon, and opening
     * passes this value plus one (a row at level 2 opens the next screen with 3).
     */
    var mCurrentGroupLevel = 0
    var mSelectedContactList: List<STWContact> = ArrayList()
    var mPreviousContactList: List<STWContact> = ArrayList()

    fun bindGroup(group: STWGroup) {
        mSTWGroup = group
        mBinding.thumbnailTitle.text = group.displayName
        // Members get one icon and non-members the resized variant.
        if (group.isMember) {
            mBinding.thumbnailImage.setImageResource(R.drawable.ic_group_favorite_gray_24dp)
        } else {
            mBinding.thumbnailImage.setImageResource(R.drawable.ic_group_favorite_gray_resize_24dp)
        }

        // In the business-process flow the start icon shows and the title hides only when
        // selection from groups is allowed and the level is below 3; otherwise the icon is hidden.
        if (mIsFromSendingMyBusinessProcess) {
            if (mIsSelectFromGroupAllowed && mCurrentGroupLevel < 3) {
                mBinding.startIcon.visibility = View.VISIBLE
                mBinding.startIcon.setOnClickListener { handleGroupDetailClick() }
                mBinding.title.visibility = View.GONE
            } else {
                mBinding.startIcon.visibility = View.GONE
            }
        } else {
            mBinding.startIcon.visibility = View.VISIBLE
            mBinding.startIcon.setOnClickListener { handleGroupDetailClick() }
        }

        // A selectable row shows the left container; a group with transmission denied shows the
        // end icon in place of the checkbox.
        if (mSelectable) {
            mBinding.leftContainer.visibility = View.VISIBLE
            if (group.isTransmissionDenied) {
                mBinding.endIcon.visibility = View.VISIBLE
                mBinding.key.visibility = View.GONE
            } else {
                mBinding.endIcon.visibility = View.GONE
                mBinding.key.visibility = View.VISIBLE
            }
        } else {
            mBinding.leftContainer.visibility = View.GONE
        }
        // Applies the stored checked flag again after the row's views have been reset.
        setChecked(mChecked)
    }


    fun handleGroupDetailClick() {
        val groupId = mSTWGroup.groupId
        // A group without an id ignores the tap.
        if (groupId != null) {
            val groupIdValue = groupId.toLong()
            val bundle = Bundle()
            bundle.putString("GroupName", mSTWGroup.displayName)
            bundle.putLong("GroupId", groupIdValue)
            if (mIsFromSendingMyBusinessProcess) {

                val intentSelectGroupContact = Intent(context, MBGroupSelectionActivity::class.java)
                STWLoggerHelper.LOGGER.i(Pair.create("GroupContactItemViewKt","handleGroupDetailClickListener"),"CONTACT","Start MBGroupSelectionActivity")
                // The lists are copied into java.util.ArrayList because putParcelableArrayList
                // takes that type.
                bundle.putParcelableArrayList(
                    "selected_contacts",
                    java.util.ArrayList(
                        mSelectedContactList
                    )
                )
                bundle.putParcelableArrayList(
                    "previous_contacts",
                    java.util.ArrayList(
                        mPreviousContactList
                    )
                )
                bundle.putBoolean("selection_required", false)
                bundle.putBoolean(
                    "manual_routing_select_recipients_from_group",
                    mIsSelectFromGroupAllowed
                )
                bundle.putInt("level_group_already_opened", mCurrentGroupLevel + 1)
                intentSelectGroupContact.putExtras(bundle)
                // The intent is started from the application's current activity so that activity
                // receives result 1801; with no current activity the !! throws
                // NullPointerException.
                val instance = MainApplication.instance
                val currentActivity = instance.currentActivity
                currentActivity!!.startActivityForResult(
                    intentSelectGroupContact,
                    1801
                )
            } else {
                val intentGroupDetail = Intent(context, ContactGroupDetailsActivityKt::class.java)
                intentGroupDetail.putExtras(bundle)
                STWLoggerHelper.LOGGER.i(Pair.create("GroupContactItemViewKt","handleGroupDetailClickListener"),"CONTACT","Start ContactGroupDetailsActivity")
                // The details screen is started from the view's own context and returns no result.
                context.startActivity(intentGroupDetail)

            }
        }
    }

    fun setChecked(checked: Boolean) {
        if (mSelectable) {
            if (checked) {
                // The image changes only when key is an AppCompatImageView; otherwise the checked
                // state is recorded but not drawn.
                mBinding.key.also { it ->
                    if (it is AppCompatImageView)
                        it.setImageResource(R.drawable.ic_checkbox_on)

                }
            } else {
                mBinding.key.also { it ->
                    if (it is AppCompatImageView)
                        it.setImageResource(R.drawable.ic_checkbox_off)
                }
            }
        } else {
            if (checked) {
                mBinding.rightContainer.setBackgroundColor(
                    ColorResolver.getColor(
                        context, R.color.selected_contact_row_background_color
                    )
                )
            } else {
                mBinding.rightContainer.setBackgroundColor(
                    ProcessQueryHelper.resolveThemeColor(
                        context, R.attr.contactRowBackgroundColor, R.color.contact_row_background_color
                    )
                )
            }
        }
        this.mChecked = checked
    }

    /**
     * Turns off selection, hides the checkbox and start icon, and clears the check; a later
     * bindGroup outside the business-process flow shows the start icon again.
     */
    fun setExposureMode() {
        mSelectable = false
        mBinding.key.visibility = View.GONE
        mBinding.startIcon.visibility = View.GONE
        setChecked(false)
    }

    fun setSearchContent(searchContent: String) {
        ViewHelper.highlightMatch(
            mBinding.thumbnailTitle,
            searchContent,
            context,
            Typeface.BOLD,
            -1
        )
    }

}
