/*
 * Shows and edits the signed-in user's account settings: status, alias, contact details,
 * hierarchical level, company id and logo, profile picture, and a logout action.
 * Company-information and account-change listeners are registered in onAttach and removed in
 * onDestroy. initData fills the views from the account settings singleton and the view model's
 * state; with isProfileRequestOnGoing true it leaves the picture and logo as they are. A picked or
 * captured image is decoded, rotated by its orientation and compressed. It is then written to the
 * single temp file from createTempProfileFile and passed by path to CropImageActivity through
 * cropLauncher. Status and alias edits open a text-input dialog only when the view model allows
 * the change and the network is connected.
 */
package app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import utils.ProfilePictureCallback
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.ixnotro.AccountPictureLoader
import androidx.lifecycle.asLiveData
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.account.STWOpenIDConnectManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWUserAliasStatus
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.ui.activity.CropImageActivity
import androidx.appcompat.app.AlertDialog
import app.callbacks.CompanyLogoListener
import app.callbacks.FilterObserver
import app.resources.ColorResolver
import app.res.DrawableLoader
import app.databinding.SettingAccountFragmentBinding
import app.dialog.DialogHelper
import app.util.ContactUtil
import app.media.CountingOutputStream
import app.ixnotro.CallSettingsViewModel
import app.network.NetworkSettingsHelper
import app.notification3.AntiVirusNotification
import app.text.lastSegment
import app.theme.resolveThemeColor
import app.util.BitmapUtil
import app.util.CommonUtil
import app.util.FileUtil
import app.util.LogoutCancelListener
import app.util.LogoutConfirmListener
import app.util.StringUtils
import app.util.UiHelpers
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import androidx.activity.result.contract.ActivityResultContracts

class SettingAccountFragment : BaseSettingsFragment(), View.OnClickListener {
    /**
     * Assigned in onCreateView. Every view access in this class goes through it, so nothing that
     * touches views may run before the view exists.
     */
    lateinit var binding: SettingAccountFragmentBinding
    /**
     * Set each time showStatusDialog opens the dialog, so onPause can hide the keyboard while that
     * dialog is showing.
     */
    var statusDialog: AlertDialog? = null
    /**
     * Set by showAliasDialog. Like statusDialog, it is only read in onPause to hide the keyboard.
     */
    var aliasDialog: AlertDialog? = null
    /**
     * Scoped to this fragment by viewModels(). Its state supplies the permission flags read
     * synchronously through state.value in showStatusDialog, showAliasDialog and initData, and
     * onCreateView observes it through asLiveData.
     */
    val viewModel: CallSettingsViewModel by viewModels()

    /**
     * Lazy because requireContext() throws before the fragment is attached. The first read happens
     * in displayProfilePicture, after the view exists.
     */
    val defaultIconResources by lazy {
        ContactUtil.getDefaultIconResources(requireContext())
    }

    /** The options dialog's "remove" choice: the picture is dimmed while the deletion request runs. */
    val profileImageCallback = object : ProfilePictureCallback {
        override fun onDeletePicture() {
            // displayProfilePicture sets the alpha back to 1f when the picture is reloaded.
            binding.profilePicture.alpha = 0.5f
            // The qualified this is needed because a plain this inside the object expression
            // refers to the ProfilePictureCallback, not the fragment.
            STWAccountSettings.getInstance().deleteUserPicture(requireContext(), DeleteProfilePictureCallback(this@SettingAccountFragment))
        }
    }

    /**
     * Registered with STWAccountSettings in onAttach and unregistered in onDestroy; the same holds
     * for accountListener below.
     */
    val companyInfoListener = CompanyLogoListener(this, 1)

    val accountListener = AccountChangeListener(this)

    val settingAccountListener = PictureUploadCallback(this)

    /**
     * All four launchers are registered in field initializers, so registration happens at
     * construction, before the fragment is created, as AndroidX requires. Each routes its result
     * to a separate SettingAccountListener built with its own number.
     */
    val pickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia(), SettingAccountListener(this, 1)::onActivityResult)

    val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingAccountListener(this, 2)::onActivityResult)

    /**
     * processGalleryImage and onActivityResult both start CropImageActivity through this launcher,
     * passing the temp file path as the "path" extra.
     */
    val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingAccountListener(this, 3)::onActivityResult)

    val galleryLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), SettingAccountListener(this, 4)::onActivityResult)

    override fun getFragmentId(): Int =
        5

    override fun getTitleResId(): Int =
        R.string.setting_account_title

    /**
     * Listeners are added here and removed in onDestroy rather than onDetach, so they stay
     * registered even while the view is destroyed and recreated.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        STWAccountSettings.getInstance().registerCompanyInformationChanged(companyInfoListener)
        STWAccountSettings.getInstance().registerAccountChanged(accountListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.setting_account_fragment, container, false)
        binding = SettingAccountFragmentBinding.bind(root)

        LOGGER.i(
            Pair.create(TAG, "onCreateView"), CATEGORY,
            " Settings Account Screen is displayed "
        )

        binding.root.let {
            // The boolean resource is passed to isLogoutEnabled together with the context. The
            // result decides whether the logout button is shown at all.
            if(STWAccountManager.getInstance().isLogoutEnabled(requireContext(), resources.getBoolean(R.bool.logout_enabled))){
                binding.logoutButton.visibility = View.VISIBLE
            } else{
                binding.logoutButton.visibility = View.GONE
            }
        }

        // Runs after binding is assigned and before the click listeners are attached. With false,
        // it also starts loading the profile picture and the company logo.
        initData(false)

        // A hidden logout button gets no click listener, so onClick's logout branch can only be
        // reached when the button is visible.
        if(binding.logoutButton.visibility == View.VISIBLE) {
            binding.logoutButton.setOnClickListener(this)
        }
        // Picture clicks go to ProfilePictureClickListener, not to this fragment's onClick.
        binding.profilePicture.setOnClickListener(ProfilePictureClickListener(this))

        binding.userStatus.setOnClickListener(this)
        binding.userAlias.setOnClickListener(this)

        // Observing with viewLifecycleOwner ties the observation to the view, so it stops when the
        // view is destroyed and starts again on the next onCreateView.
        viewModel.state.asLiveData().observe(viewLifecycleOwner, FilterObserver(this, 5))

        // Also reapplied in onConfigurationChanged, because the system insets can change, for
        // example on rotation.
        applyWindowPadding()
        return binding.root
    }

    override fun onDestroy() {
        // Pairs with the registrations in onAttach.
        super.onDestroy()
        STWAccountSettings.getInstance().unregisterCompanyInformationChanged(companyInfoListener)
        STWAccountSettings.getInstance().unregisterAccountChanged(accountListener)
    }

    override fun onPause() {
        // Each dialog is checked on its own, so a showing status dialog and a showing alias dialog
        // each have the keyboard hidden for their focused view before the fragment pauses.
        statusDialog?.let {
            if (it.isShowing()){
                CommonUtil.hideKeyboardForView(requireActivity(), it.currentFocus)
            }
        }
        aliasDialog?.let {
            if (it.isShowing()){
                CommonUtil.hideKeyboardForView(requireActivity(), it.currentFocus)
            }
        }
        super.onPause()
    }

    override fun onResume() {
        // Called on every resume, before the superclass call, with the fixed id and tag shown.
        AntiVirusNotification.clear(-1, "ANTIVIRUS_ACCOUNT")
        super.onResume()
    }

    override fun onClick(view: View) {
        // Status and alias are matched through the binding's view ids, which Kotlin's when accepts
        // as non-constant branch conditions. Logout is matched through the resource id.
        when(view.id) {
            binding.userStatus.id -> {
                LOGGER.i(
                    Pair.create(TAG, "onClick"), CATEGORY,
                    " Account User Status  is pressed "
                )
                showStatusDialog()
            }

            R.id.logout_button -> {
                LOGGER.i(
                    Pair.create(TAG, "onClick"), CATEGORY,
                    " Account setting logout  is pressed "
                )
                val connectionStatus = STWOpenIDConnectManager.checkOpenIDConnectStatus()
                LOGGER.i(
                    Pair.create(TAG, "onClick"), CATEGORY,
                    " connectionStatus = $connectionStatus "
                )
                //--- SHOW Confirmation Dialog
                if (connectionStatus != 3) {
                    val hostActivity = requireActivity()
                    LOGGER.i(
                        Pair.create("LogoutUtil", "doLogout"), "SETTINGS|SETTINGS_USER",
                        " Setting Account Logout Button is pressed "
                    )
                    val title = hostActivity.resources.getString(R.string.logout_title)
                    val synchronizedMessage = hostActivity.resources.getString(R.string.logout_message)
                    // Picks the dialog text. When the account is not synchronized with other
                    // devices, the unsynchronized message replaces the normal logout message.
                    val isSynchronized = STWAccountManager.getInstance().synchronizedWithOtherDevices(hostActivity)
                    LOGGER.i(
                        Pair.create("LogoutUtil", "doLogout"), "SETTINGS|SETTINGS_USER",
                        " Setting Account Logout , isSynchronizeWithOtherDevices = $isSynchronized"
                    )
                    // Confirmation goes to LogoutConfirmListener with the host activity and
                    // cancellation goes to LogoutCancelListener. This fragment does not perform
                    // the logout itself.
                    DialogHelper.showDialog(
                        hostActivity, title,
                        if (!isSynchronized) hostActivity.resources.getString(R.string.unsynchronized_logout_message) else synchronizedMessage,
                        R.string.logout_confirm, R.string.logout_cancel, 0, true,
                        LogoutConfirmListener(this, hostActivity), LogoutCancelListener(this)
                    )
                }
            }
            binding.userAlias.id -> {
                LOGGER.i(
                    Pair.create(TAG, "onClick"), CATEGORY,
                    " Account User alias  is pressed "
                )
                showAliasDialog()
            }
        }
    }

    fun showStatusDialog(){
        LOGGER.i(
            Pair.create(TAG, "showStatusDialog"), CATEGORY,
            " Showing Account User Status Dialog ...  "
        )

        // Reads the current state snapshot. The checks run in order, permission first and then
        // connectivity, so a user without permission sees the not-allowed toast even when offline.
        val isUserStatusModificationAllowed = viewModel.state.value.isSettingsModificationAllowed
        LOGGER.d(Pair.create(TAG, "showStatusDialog"), CATEGORY, " aliasModificationsAllowedFromClient value : $isUserStatusModificationAllowed")
        when {
            !isUserStatusModificationAllowed -> {
                Toast.makeText(activity, R.string.status_not_allowed_error, Toast.LENGTH_LONG).show()
            }
            !NetworkSettingsHelper.isConnected(requireContext()) -> {
                Toast.makeText(activity, R.string.status_network_connection_required, Toast.LENGTH_LONG).show()
            }
            else -> { val currentUserStatus = binding.userStatus.text.toString()

                /**
                 * Status dialog call back
                 */
                statusDialog = DialogHelper.showTextInputDialog(
                    requireActivity(), getString(R.string.alias_dialog_type1_title), currentUserStatus,
                    false, false, 100,  StatusDialogCallback(this)
                )
            }
        }
    }

    fun showAliasDialog(){
        LOGGER.i(
            Pair.create(TAG, "showAliasDialog"), CATEGORY,
            " Showing Account User Alias Dialog ...  "
        )

        // Uses the modification flag, which initData also uses to decide whether to add the pencil
        // icon. Alias row visibility depends on the separate isUserCustomAliasAllowed flag.
        val isUserAliasModificationAllowed = viewModel.state.value.isUserCustomAliasModificationAllowed
        LOGGER.d(Pair.create(TAG, "showAliasDialog"), CATEGORY, " aliasModificationsAllowedFromClient value : $isUserAliasModificationAllowed")

        when {
            !isUserAliasModificationAllowed -> {
                Toast.makeText(activity, R.string.status_not_allowed_error, Toast.LENGTH_LONG).show()
            }
            !NetworkSettingsHelper.isConnected(requireContext()) -> {
                Toast.makeText(activity, R.string.status_network_connection_required, Toast.LENGTH_LONG).show()
            }
            else -> {
                // Prefills the dialog with whatever the view shows. initData only writes the
                // stored alias when it is non-empty, so otherwise this is the view's existing
                // text.
                val currentAlias = binding.userAlias.text.toString()

                /**
                 * Alias dialog call back
                 */
                aliasDialog = DialogHelper.showTextInputDialog(
                    requireActivity(), getString(R.string.alias_dialog_title), currentAlias,
                    false, false, 100, AliasDialogListener(this)
                )
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyWindowPadding()
    }

    /* INTERNALS */
    fun applyWindowPadding(){
        // Only the left, right and bottom insets are applied; the top padding is always 0.
        val insets = UiHelpers.getSystemInsets(requireContext())

        val leftInset = insets.left
        val rightInset = insets.right
        val bottomInset = insets.bottom

        binding.root.setPadding(leftInset, 0, rightInset, bottomInset)
    }

    fun displayProfilePicture() {
        LOGGER.i(
            Pair.create(TAG, "displayProfilePicture"), CATEGORY,
            "display Profile Picture"
        )

        // Undoes the 0.5 dimming set by profileImageCallback while a deletion runs.
        binding.profilePicture.alpha = 1f
        // Loaded in the view model's scope; the account picture, or the default icon when none is set.
        viewModel.viewModelScope.launch {
            // The lambda's this is the coroutine scope, so the fragment must be named explicitly
            // for ProfileImageSetter.
            AccountPictureLoader(defaultIconResources, ProfileImageSetter(this@SettingAccountFragment, 0)).load()
        }
    }

    /**
     * Refreshes every account view. Call it with true while a profile picture request is in
     * flight, so the picture and company logo are not reloaded over it.
     */
    fun initData(isProfileRequestOnGoing: Boolean){

        // requireContext() below throws when the fragment is not attached, so the method logs and
        // returns early instead.
        if (!isAdded) {
            LOGGER.w(
                Pair.create(TAG, "initData"), CATEGORY,
                "setting account fragment is not yet attached to the activity"
            )
            return
        }

        val onlineColor: Int

        // Guests get the disabled pencil, the off indicator and light gray section titles. Other
        // users get the active pencil, the on indicator, and the theme's colorPrimary with a
        // fallback color resource.
        if(STWAccountManager.getInstance().isGuest(requireContext())){
            val rightDrawable = DrawableLoader.getDrawable(requireContext(), R.drawable.settings_icon_pencil_disabled)
            binding.userStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null)

            binding.userStatusIndicator.setBackgroundResource(R.drawable.settings_account_status_icon_off)
            onlineColor = ColorResolver.getColor(requireContext(), R.color.gray_light)
        } else {
            val rightDrawable = DrawableLoader.getDrawable(requireContext(), R.drawable.settings_icon_pencil)
            binding.userStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null)

            binding.userStatusIndicator.setBackgroundResource(R.drawable.settings_account_status_icon_on)
            onlineColor = requireContext().resolveThemeColor(R.attr.colorPrimary, R.color.custom_selected_blue)
        }

        binding.userStatusTitle.setTextColor(onlineColor)
        binding.userInformationTitle.setTextColor(onlineColor)
        binding.companyTitle.setTextColor(onlineColor)

        // A missing phone item and a missing contact item hide the same five views. In both cases
        // the status text, alias text and userDetailsLayout visibility stay as they were.
        val phoneItem: PhoneItem? = STWAccountSettings.getInstance().getUserPhone(requireContext())
        if(phoneItem == null){
            LOGGER.d(
                Pair.create(TAG, "initData"), CATEGORY,
                "My phoneItem is null"
            )
            binding.userEmail.visibility = View.GONE
            binding.userPosition.visibility = View.GONE
            binding.userDisplayName.visibility = View.GONE
            binding.userAliasLayout.visibility = View.GONE
            binding.hierarchicalLevelLayout.visibility = View.GONE
        } else {
            val contactItem: ContactItem? = STWContactManager.getInstance().getSingleContactByPhoneItem(requireContext(), phoneItem)

            if(contactItem == null){
                LOGGER.d(
                    Pair.create(TAG, "initData"), CATEGORY,
                    "My contactItem is null"
                )
                binding.userEmail.visibility = View.GONE
                binding.userPosition.visibility = View.GONE
                binding.userDisplayName.visibility = View.GONE
                binding.userAliasLayout.visibility = View.GONE
                binding.hierarchicalLevelLayout.visibility = View.GONE
            } else {
                val userStatus = STWAccountSettings.getInstance().getUserCustomStatus(requireContext())

                // Writes the status only when it is non-empty, so an empty stored status leaves
                // the view's previous text.
                if (!StringUtils.isEmpty(userStatus)) {
                    binding.userStatus.text = userStatus
                }

                val name = STWAccountSettings.getInstance().getUserDisplayName(requireContext())

                binding.userDisplayName.text = name
                // Shows the email through a formatted string resource when the contact has one,
                // and hides the field otherwise.
                if (StringUtils.isEmpty(contactItem.email)) {
                    binding.userEmail.visibility = View.GONE
                } else {
                    binding.userEmail.visibility = View.VISIBLE
                    binding.userEmail.text = getString(R.string.setting_account_email_text, contactItem.email)
                }

                if (StringUtils.isEmpty(contactItem.getPosition())) {
                    binding.userPosition.visibility = View.GONE
                } else {
                    binding.userPosition.visibility = View.VISIBLE
                    binding.userPosition.text = contactItem.getPosition()
                }

                val wtSupervisoryMaxLevel = STWCallManager.getInstance().getOrganizationPriorityMaxLevels(requireContext())
                LOGGER.d(
                    Pair.create(TAG, "initData"), CATEGORY,
                    "wtSupervisoryMaxLevel = $wtSupervisoryMaxLevel"
                )
                LOGGER.d(
                    Pair.create(TAG, "initData"), CATEGORY,
                    "meItem.getPriority() = ${contactItem.getPriority()}"
                )

                // Example: priority 2 with max level 3 shows the level text with 2, the badge "2"
                // and the supervisory circle. Max level 1 shows the "unique" text, an empty badge
                // and the position circle. A value of 0 for either hides the section.
                if (contactItem.getPriority() == 0L || wtSupervisoryMaxLevel == 0L) {
                    binding.hierarchicalLevelLayout.visibility = View.GONE
                } else {
                    binding.hierarchicalLevelLayout.visibility = View.VISIBLE
                    val chainDisplay: String
                    if (wtSupervisoryMaxLevel == 1L) {
                        binding.hierarchicalLevelText.setText(R.string.setting_account_hierarchical_level_unique)
                        chainDisplay = ""
                        binding.hierarchicalLevelBadge.setBackgroundResource(R.drawable.position_circle)
                    } else {
                        binding.hierarchicalLevelText.text = getString(R.string.setting_account_hierarchical_level, contactItem.getPriority())
                        chainDisplay = contactItem.getPriority().toString()
                        binding.hierarchicalLevelBadge.setBackgroundResource(R.drawable.supervisory_chain_circle)
                    }
                    binding.hierarchicalLevelBadge.text = chainDisplay
                }

                // The details container is shown when any of its three children is visible. With
                // no level, email or position, it is hidden.
                val containerVisibility = if (
                    binding.hierarchicalLevelLayout.visibility == View.VISIBLE ||
                    binding.userEmail.visibility == View.VISIBLE ||
                    binding.userPosition.visibility == View.VISIBLE
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                binding.userDetailsLayout.visibility = containerVisibility

                // When a request is in flight, the current picture, including any dimming, is left
                // untouched.
                if (!isProfileRequestOnGoing) {
                    displayProfilePicture()
                }

                val amIAllowedToModifyMyAlias = viewModel.state.value.isUserCustomAliasAllowed
                val aliasStatus = STWAccountManagerKt.getUserAliasStatus()

                // The alias row needs both the view model's permission and an alias status other
                // than ALIAS_INACTIVE.
                if(amIAllowedToModifyMyAlias && aliasStatus != STWUserAliasStatus.ALIAS_INACTIVE){
                    binding.userAliasLayout.visibility = View.VISIBLE
                } else {
                    binding.userAliasLayout.visibility = View.GONE
                }

                val userAlias = STWAccountSettings.getInstance().getUserCustomAlias(requireContext())
                LOGGER.d(
                    Pair.create(TAG, "initData"), CATEGORY,
                    "userCustomAlias = $userAlias"
                )
                // As with the status, an empty stored alias leaves the current text in place.
                if (!StringUtils.isEmpty(userAlias)) {
                    binding.userAlias.text = userAlias
                }

                val canModifyMyAlias = viewModel.state.value.isUserCustomAliasModificationAllowed

                // The pencil is only added here, never removed, so a drawable set earlier stays if
                // the permission later turns false.
                if(canModifyMyAlias){
                    val editRightDrawable = DrawableLoader.getDrawable(requireContext(), R.drawable.settings_icon_pencil)
                    binding.userAlias.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        editRightDrawable,
                        null
                    )
                }
            }
        }

        // Set in every branch, even when the phone or contact is missing. A null id is passed
        // straight to the text view.
        val companyID: String? = STWAccountSettings.getInstance().getCompanyId(requireContext())
        binding.companyId.text = companyID

        // Skipped during a picture request, like the picture reload above.
        if (!isProfileRequestOnGoing) {
            STWAccountSettings.getInstance().loadCompanyLogo(binding.companyLogo, CompanyLogoCallback(this))
        }
    }

    /**
     * Turns a picked content uri into a cropped profile picture. Nothing happens when the temp
     * file cannot be created, or when the uri has no media type even after the video lookup.
     */
    fun processGalleryImage(galleryImage: Uri){
        val tempFile: File? = createTempProfileFile()

        tempFile?.let{ file ->
            // keep only files with a known media type
            val isImage = requireContext().contentResolver.getType(galleryImage) != null || run {
                // Fallback check: applies lastSegment() to the uri string, appends the result to
                // the external video content uri, and asks the resolver for that uri's type.
                val videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                requireContext().contentResolver.getType(Uri.withAppendedPath(videoUri,
                    galleryImage.toString().lastSegment())) != null
            }

            if(!isImage) {
                LOGGER.i(
                    Pair.create(TAG, "processGalleryImage"), CATEGORY,
                    "No media found"
                )
            } else {
                var galleryBitmap: Bitmap? = null
                try {
                    // A null stream gives a null bitmap through the safe call. use closes the
                    // stream whether or not decoding succeeds.
                    val imageStream: InputStream? = requireActivity().contentResolver?.openInputStream(galleryImage)
                    galleryBitmap = imageStream?.use { BitmapFactory.decodeStream(it) }
                } catch (fileException: FileNotFoundException) {
                    LOGGER.e(
                        Pair.create(TAG, "processGalleryImage"), CATEGORY,
                        "processGalleryImage load bitmap error : ${fileException.message}"
                    )
                }

                if (galleryBitmap != null) {
                    val currentDefaultImagePath: String = galleryImage.path!!
                    // The rotation in degrees comes from the uri's path string. The bitmap is
                    // rotated by that amount before compression.
                    val imgDegree: Int = BitmapUtil.getImageOrientation(currentDefaultImagePath)
                    val rotatedGalleryBitmap: Bitmap =
                        BitmapUtil.rotateBitmap(imgDegree, galleryBitmap)
                    val outputStream: CountingOutputStream? =
                        BitmapUtil.compressBitmap(requireActivity(), rotatedGalleryBitmap, false)

                    if(outputStream == null){
                        LOGGER.w(
                            Pair.create(TAG, "processGalleryImage"), CATEGORY,
                            "OutputStream is null"
                        )
                        // An early return here skips the crop launch, as does a decode
                        // failure.
                        return
                    }

                    // The buffered bytes are read before the stream is closed, and only they are
                    // used afterwards.
                    val bitmapByteArray: ByteArray? = outputStream.bufferedData
                    FileUtil.closeQuietly(outputStream)

                    if (bitmapByteArray == null) {
                        LOGGER.w(
                            Pair.create(TAG, "processGalleryImage"), CATEGORY,
                            "bytes is null"
                        )
                        return
                    }

                    try {
                        // Overwrites the temp file. A failed write is only logged, and the crop is
                        // still launched with the same path afterwards.
                        STWIOFileHelper.getIOFileStrategy()
                            .write(bitmapByteArray, file.path, false)
                    } catch (ioException: IOException) {
                        LOGGER.w(
                            Pair.create(TAG, "processGalleryImage"), CATEGORY,
                            "Error when trying to write data"
                        )
                    } catch (ioException: GeneralSecurityException) {
                        LOGGER.w(
                            Pair.create(TAG, "processGalleryImage"), CATEGORY,
                            "Error when trying to write data"
                        )
                    }
                } else {
                    LOGGER.d(
                        Pair.create(TAG, "openGalleryLauncher"), CATEGORY,
                        "processGalleryImage bitmap is null"
                    )
                    // Returns without starting the crop when the bitmap could not be decoded.
                    return
                }
                // Start the media cropper activity
                val cropIntent = Intent(activity, CropImageActivity::class.java).apply {
                    // CropImageActivity receives only the path of the temp file written above,
                    // under the "path" key.
                    putExtra("path", file.path)
                }
                cropLauncher.launch(cropIntent)
            }
        }
    }

    /**
     * Handles only REQUEST_PICTURE_BY_URI_RESULT with RESULT_OK. Every other result goes only to
     * the superclass and the logs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LOGGER.d(
            Pair.create(TAG, "onActivityResult"), CATEGORY, " requestCode value : $requestCode"
        )

        LOGGER.d(
            Pair.create(TAG, "onActivityResult"), CATEGORY, " resultCode value : $resultCode"
        )

        if(requestCode == REQUEST_PICTURE_BY_URI_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                if(data == null) {
                    LOGGER.d(
                        Pair.create(TAG, "onActivityResult"), CATEGORY, "data is null"
                    )
                    return
                }
                val tempFile:File? = createTempProfileFile()

                // let is inline, so the elvis return on the next line leaves onActivityResult
                // entirely when the file-path extra is missing.
                tempFile?.let { file ->
                    val imagePathExtra = data.getStringExtra(CAMERA_PICTURE_FILE_PATH) ?: return

                    var galleryCapturedFile: File? = null
                    var galleryUri: Uri? = null
                    // An empty path leaves galleryUri null, which leads to the error toast below.
                    if (!StringUtils.isEmpty(imagePathExtra)) {
                        galleryCapturedFile = SecureFile.createSecureFile(imagePathExtra)
                        if (galleryCapturedFile == null) {
                            LOGGER.w(
                                Pair.create(TAG, "onActivityResult"), CATEGORY,
                                "onActivityResult (picking a picture) : failed to create a file to save image"
                            )
                            return
                        }
                        // The uri is built through FileProvider with PROVIDER_AUTHORITY, so the
                        // resolver can open the captured file for getBitmap.
                        galleryUri = FileProvider.getUriForFile(requireContext(), PROVIDER_AUTHORITY, galleryCapturedFile)
                    }

                    if(galleryUri == null){
                        LOGGER.w(
                            Pair.create(TAG, "onActivityResult"), CATEGORY,
                            "onActivityResult (picking a picture) : failed to create a file to save image"
                        )
                        Toast.makeText(activity, R.string.picture_creation_error, Toast.LENGTH_SHORT).show()
                    } else {
                        var imageLoaded = false
                        try {
                            // getBitmap throws FileNotFoundException or IOException when the uri
                            // cannot be read; both are caught below and leave imageLoaded false.
                            val imageBitmap: Bitmap? = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, galleryUri)

                            if (imageBitmap == null) {
                                LOGGER.d(
                                    Pair.create(TAG, "onActivityResult"), CATEGORY,
                                    "onActivityResult bitmap is null"
                                )
                            } else {
                                imageLoaded = true
                                // Orientation here is read from the extra's file path, not from
                                // the content uri.
                                val imgDegree: Int = BitmapUtil.getImageOrientation(imagePathExtra)
                                val rotatedBitmap: Bitmap = BitmapUtil.rotateBitmap(imgDegree, imageBitmap)
                                val outputStream: CountingOutputStream? =
                                    BitmapUtil.compressBitmap(requireActivity(), rotatedBitmap, false)

                                if(outputStream == null){
                                    LOGGER.w(
                                        Pair.create(TAG, "onActivityResult"), CATEGORY,
                                        "OutputStream is null"
                                    )
                                    return
                                }

                                // This local shadows the Intent parameter of the same name for the
                                // rest of the block.
                                val data: ByteArray? = outputStream.bufferedData
                                FileUtil.closeQuietly(outputStream)

                                if (data == null) {
                                    LOGGER.w(
                                        Pair.create(TAG, "onActivityResult"), CATEGORY,
                                        "bytes is null"
                                    )
                                    return
                                }

                                try {
                                    STWIOFileHelper.getIOFileStrategy().write(data, file.path, false)
                                } catch (ioException: IOException) {
                                    LOGGER.w(
                                        Pair.create(TAG, "onActivityResult"), CATEGORY,
                                        "Error when trying to write data"
                                    )
                                } catch (ioException: GeneralSecurityException) {
                                    LOGGER.w(
                                        Pair.create(TAG, "onActivityResult"), CATEGORY,
                                        "Error when trying to write data"
                                    )
                                }
                            }
                        } catch (fileException: FileNotFoundException) {
                            LOGGER.e(
                                Pair.create(TAG, "onActivityResult"), CATEGORY,
                                "onActivityResult, load bitmap error : ${fileException.message}"
                            )
                        }catch (ioException: IOException) {
                            LOGGER.e(
                                Pair.create(TAG, "onActivityResult"), CATEGORY,
                                "onActivityResult load bitmap error : ${ioException.message}"
                            )
                        }

                        // Runs after success and after a caught load error, so the captured source
                        // file is removed once its bytes are copied to the temp file or loading
                        // has failed.
                        galleryCapturedFile?.let {
                            FileUtil.deleteFileIfExists(it.absolutePath)
                        }

                        // The crop starts only when a bitmap was decoded. A failed write to the
                        // temp file does not stop it.
                        if (!imageLoaded) return

                        //Start the media cropper activity
                        val cropIntent = Intent(activity, CropImageActivity::class.java)
                        cropIntent.putExtra("path", file.path)
                        cropLauncher.launch(cropIntent)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "SettingAccountFragment"
        private const val CATEGORY = "UserSettings"

        /**
         * Request code matched in onActivityResult.
         */
        private const val REQUEST_PICTURE_BY_URI_RESULT: Int = 1806
        /**
         * Intent extra key that holds the captured picture's file path.
         */
        private const val CAMERA_PICTURE_FILE_PATH = "com.dormeren.smartms.lib.camerax.output_camera_file_path"
        /**
         * Passed to FileProvider.getUriForFile. A FileProvider must declare this authority in the
         * manifest for the uri to be built.
         */
        private const val PROVIDER_AUTHORITY = "com.teamontherun.provider"

        private val LOGGER = STWLoggerHelper.LOGGER

        @JvmStatic
        fun createTempProfileFile(): File? {
            // Always the same path in the app's files directory, so each new picture overwrites
            // the previous temp file. Callers skip their work when SecureFile.createSecureFile
            // returns null.
            val tempPath: String = MainApplication.instance.filesDir.absolutePath +
                File.separator +
                "temp_profile_picture.jpg"

            LOGGER.d(
                Pair.create(TAG, "createSecureImageFile"), CATEGORY,
                " tempPath value : $tempPath"
            )

            return SecureFile.createSecureFile(tempPath)
        }
    }
}
