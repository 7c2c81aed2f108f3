/*
 * Shows a settings screen with a list of setting rows, the account avatar and name, a sortable
 * favorites grid, an emergency-mode button and a floating button container. onCreateView inflates
 * the layout, finds every required child view by ID and builds the binding from them, or throws if
 * any is missing. onViewCreated then gets the view model and subscribes to its favorite features
 * and feature state. onResume reloads the avatar, re-reads notification permissions and refreshes
 * the view model. Back presses are routed through a dispatcher callback and an edit-mode listener
 * that requestBackPressCallBack adds and unregisterToBackPressedCallback removes as a pair.
 */
package app.settings

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.FavoriteFeaturesGridView
import com.dormeren.smartms.ui.view.OperationalStatusButton
import com.dormeren.smartms.ui.view.PopupItemClickCallback
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.setting.NormalSettingItemView
import kotlinx.coroutines.launch
import com.dormeren.smartms.R
import app.util.LanguageUtil
import app.util.PermissionUtil2
import app.util.Side
import app.util.SidePaddingListener as FabDirectionListener
import app.util.UiHelpers
import app.theme.resolveThemeColor
import app.callbacks.FunctionObserver
import app.callbacks.FilterObserver
import lifecycle.collectLifecycleFlow
import app.ixnotro.IxnoTroViewModel
import app.ixnotro.AccountPictureLoader
import app.databinding.IxnoTroBinding
import events.MainEvent

class IxnoTroFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated; updateNotificationState and onResume read it, so reading it
     * before onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: IxnoTroViewModel
    /**
     * Assigned inside onCreateView just before the root view is returned, so every method that
     * uses binding depends on onCreateView having succeeded.
     */
    lateinit var binding: IxnoTroBinding

    /**
     * Read by onResume, both in its log line and to decide whether the back-press callback is
     * unregistered there.
     */
    private val canRegisterBackPressCallBackLocally: Boolean = false
    /**
     * One instance is kept for the fragment's lifetime, so the dispatcher's addCallback and the
     * later remove act on the same object.
     */
    val onBackPressedCallback = IxnoTroBackCallback(this)

    /**
     * The same instance is added to and removed from the adapter's editModeListeners, which lets
     * the remove in unregisterToBackPressedCallback find it.
     */
    private val backPressListener = SwitchEnabledListener(this)

    /**
     * Null until updateNotificationState first runs; it holds the view lifecycle owner that
     * already has the featureState observer, and is compared by identity.
     */
    private var featureActionOwner: LifecycleOwner? = null

    override fun menuItemClickOption(): PopupItemClickCallback? = null

    override fun getMenuItems(): List<Int>? = null

    /**
     * Returns the constant 6 from the companion object.
     */
    override fun getFragmentType(): Int {
        return FRAGMENT_TYPE
    }

    /**
     * The language and theme button stays visible only for probe subscribers and is hidden for
     * everyone else.
     */
    override fun initData() {
        val isProbeSub = STWContactApi.isProbeSubscriber(requireContext())
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initData"), "MESSAGE", "isProbeSub = $isProbeSub")
        binding.ixnoTroSettingsLanguageTheme.isVisible = isProbeSub
    }

    /**
     * Each setting row gets its own SignatureWidget index from 0 to 6, and the three plain
     * clickable views get IxnoTroClickListener indices 0 to 2; the index is the only thing that
     * tells the instances of each listener class apart.
     */
    override fun initEvent() {
        binding.ixnoTroSettingsNetwork.setOnSettingClickListener(SignatureWidget(this, 0))
        binding.ixnoTroNeedHelp.setOnSettingClickListener(SignatureWidget(this, 1))

        binding.ixnoTroSettingsPrivacy.setOnSettingClickListener(SignatureWidget(this, 2))

        binding.ixnoTroSettingsAbout.setOnSettingClickListener(SignatureWidget(this, 3))

        binding.ixnoTroSearch.setOnSettingClickListener(SignatureWidget(this, 4))
        binding.ixnoTroSettingToSortItems.setOnSettingClickListener(SignatureWidget(this, 5))
        binding.favoriteFeatures.setOnSettingClickListener(SignatureWidget(this, 6))
        binding.llSeparator.setOnClickListener(IxnoTroClickListener(this, 1))
        binding.ixnoTroSettingToSortItemsDone.setOnClickListener(IxnoTroClickListener(this, 2))
        binding.ixnoTroSettingsLanguageTheme.setOnClickListener(IxnoTroClickListener(this, 0))
    }

    override fun initView() {
        updateNotificationState()
    }

    /**
     * The view model's notificationAllowed is true only when both notifications and full-screen
     * display are allowed; for example, notificationsAllowed true with fullscreenAllowed false
     * gives false. The log tag says initView even when onResume is the caller.
     */
    fun updateNotificationState() {
        val callback = PermissionUtil2.getNotificationState(requireContext())
        val isNotificationAllowed = callback.notificationsAllowed
        STWLoggerHelper.LOGGER.i(
            Pair.create(TAG, "initView"),
            "SETTINGS|SETTINGS_USER",
            "isNotificationAllowed = $isNotificationAllowed"
        )
        viewModel.notificationAllowed.value = isNotificationAllowed && callback.fullscreenAllowed
        // The observer is added once per view lifecycle; distinctUntilChanged only skips repeated
        // equal values within that one observer.
        if (featureActionOwner !== viewLifecycleOwner) {
            featureActionOwner = viewLifecycleOwner
            viewModel.featureState.distinctUntilChanged()
                .observe(viewLifecycleOwner, FunctionObserver(6, IxnoTroAction(this, 0)))
        }
    }

    /**
     * Runs the padding and inset setup again so that a change in layout direction, such as a
     * switch to a right-to-left locale, moves the button container to the other side.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateFabLayoutDirection()
    }

    /**
     * Each required child is looked up in turn, and inflate1 always holds the ID currently being
     * sought. When a lookup returns null, control falls out of the nested ifs to the throw at the
     * end, which names that ID. For example, if R.id.block is missing, inflate1 still equals
     * R.id.block and the message contains its resource name. The root is cast to RelativeLayout,
     * so a layout with a different root type throws ClassCastException.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        STWLoggerHelper.LOGGER.i(
            Pair.create(TAG, "onCreateView"),
            "SETTINGS|SETTINGS_USER",
            " More Features Screen is displayed "
        )
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        val inflate = inflater.inflate(R.layout.more_features, container, false)
        var inflate1 = R.id.bg
        val content = ViewBindings.findChildViewById<ScrollView>(inflate, inflate1)
        if (content != null) {
            inflate1 = R.id.block
            val fabButtonContainer = ViewBindings.findChildViewById<LinearLayout>(inflate, inflate1)
            if (fabButtonContainer != null) {
                inflate1 = R.id.favorite_features
                val favoriteFeatures = ViewBindings.findChildViewById<NormalSettingItemView>(inflate, inflate1)
                if (favoriteFeatures != null) {
                    inflate1 = R.id.ll_separator
                    val llSeparator = ViewBindings.findChildViewById<LinearLayout>(inflate, inflate1)
                    if (llSeparator != null) {
                        inflate1 = R.id.more_features_avatar
                        val avatar = ViewBindings.findChildViewById<BezelImageView>(inflate, inflate1)
                        if (avatar != null) {
                            inflate1 = R.id.more_features_user_name
                            val userName = ViewBindings.findChildViewById<CustomFontTextView>(inflate, inflate1)
                            if (userName != null) {
                                inflate1 = R.id.more_features_need_help
                                val needHelp =
                                    ViewBindings.findChildViewById<NormalSettingItemView>(inflate, inflate1)
                                if (needHelp != null) {
                                    inflate1 = R.id.more_features_search
                                    val search =
                                        ViewBindings.findChildViewById<NormalSettingItemView>(inflate, inflate1)
                                    if (search != null) {
                                        inflate1 = R.id.more_features_setting_options_list
                                        val optionsList =
                                            ViewBindings.findChildViewById<FavoriteFeaturesGridView>(
                                                inflate,
                                                inflate1
                                            )
                                        if (optionsList != null) {
                                            inflate1 = R.id.more_features_setting_to_sort_items
                                            val sortItems =
                                                ViewBindings.findChildViewById<NormalSettingItemView>(
                                                    inflate,
                                                    inflate1
                                                )
                                            if (sortItems != null) {
                                                inflate1 =
                                                    R.id.more_features_setting_to_sort_items_done
                                                val sortItemsDone =
                                                    ViewBindings.findChildViewById<CustomFontButton>(
                                                        inflate,
                                                        inflate1
                                                    )
                                                if (sortItemsDone != null) {
                                                    inflate1 =
                                                        R.id.more_features_settings_privacy
                                                    val privacy =
                                                        ViewBindings.findChildViewById<NormalSettingItemView>(
                                                            inflate,
                                                            inflate1
                                                        )
                                                    if (privacy != null) {
                                                        inflate1 =
                                                            R.id.more_features_settings_about
                                                        val about =
                                                            ViewBindings.findChildViewById<NormalSettingItemView>(
                                                                inflate,
                                                                inflate1
                                                            )
                                                        if (about != null) {
                                                            inflate1 =
                                                                R.id.more_features_settings_emergency_mode
                                                            val emergencyMode =
                                                                ViewBindings.findChildViewById<OperationalStatusButton>(
                                                                    inflate,
                                                                    inflate1
                                                                )
                                                            if (emergencyMode != null) {
                                                                inflate1 =
                                                                    R.id.more_features_settings_language_theme
                                                                val languageTheme =
                                                                    ViewBindings.findChildViewById<CustomFontButton>(
                                                                        inflate,
                                                                        inflate1
                                                                    )
                                                                if (languageTheme != null) {
                                                                    inflate1 =
                                                                        R.id.more_features_settings_network
                                                                    val network =
                                                                        ViewBindings.findChildViewById<NormalSettingItemView>(
                                                                            inflate,
                                                                            inflate1
                                                                        )
                                                                    if (network != null) {
                                                                        // The found views are passed in the order of the
                                                                        // binding's constructor; also stores the binding in
                                                                        // the field as a side effect before its root becomes
                                                                        // the method's result.
                                                                        return IxnoTroBinding(
                                                                            inflate as RelativeLayout,
                                                                            content,
                                                                            fabButtonContainer,
                                                                            favoriteFeatures,
                                                                            llSeparator,
                                                                            avatar,
                                                                            userName,
                                                                            needHelp,
                                                                            search,
                                                                            optionsList,
                                                                            sortItems,
                                                                            sortItemsDone,
                                                                            privacy,
                                                                            about,
                                                                            emergencyMode,
                                                                            languageTheme,
                                                                            network
                                                                        )
                                                                            .also {
                                                                                binding = it
                                                                            }
                                                                            .root
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null, so inflate1 is the ID of the
        // missing view.
        val resourceName = inflate.resources.getResourceName(inflate1)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only logs; the view is not touched here.
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onDestroy"), "MESSAGE", "onDestroy = ")
    }

    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "onResume"),
            "SETTINGS|SETTINGS_USER",
            "More Features Fragment is Resumed ! canRegisterBackPressCallBackLocally: $canRegisterBackPressCallBackLocally "
        )
        // The avatar placeholder resources use default_avatar as the placeholder and a text color
        // resolved from the current theme, so they are rebuilt on each resume.
        val build = DefaultContactIconResources.Builder()
            .placeHolderResourceId(R.drawable.default_avatar)
        val context = requireContext()
        val resolveColor = context.resolveThemeColor(R.attr.theme_bright_6, R.color.gray_2F4162)
        val builder = build
            .textColor(resolveColor)
            .build()

        // The avatar load runs in the view lifecycle's scope, so it is cancelled when this
        // fragment's view goes away.
        viewLifecycleOwner.lifecycleScope.launch {
            AccountPictureLoader(builder, IxnoTroAction(this@IxnoTroFragment, 1)).load()
        }
        // Notification and full-screen permissions are read again on every resume, so a change
        // made in system settings while the user was away shows up on return.
        updateNotificationState()
        viewModel.refreshWithContext(requireContext())

        // Runs only when the flag is true; otherwise registration is left to the inherited
        // back-press handling.
        if (canRegisterBackPressCallBackLocally) unregisterToBackPressedCallback()
    }

    /**
     * Edit mode is turned off before the fragment stops, so the grid is not still in edit mode
     * when the screen is shown again. Nothing happens when the adapter is null or not in edit
     * mode.
     */
    override fun onStop() {
        val optionsList = binding.ixnoTroSettingOptionsList
        val featuresAdapter = optionsList.adapter
        if (featuresAdapter != null && featuresAdapter.editMode) {
            optionsList.setEditMode(false)
        }
        super.onStop()
    }

    /**
     * The view model comes from this fragment's own ViewModelStore, so it is scoped to the
     * fragment and kept across configuration changes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        viewModel = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )[IxnoTroViewModel::class.java]

        // Hands the emergency-mode button from the binding to the operationalStatusButton
        // property, which is not declared in this class.
        operationalStatusButton = binding.ixnoTroSettingsEmergencyMode


        // The favorite features row starts hidden on every new view.
        binding.favoriteFeatures.visibility = View.GONE
        // The resource boolean content_model1 serves as the default for both the privacy policy
        // and the terms of use checks.
        val defaultEnabled = requireContext().resources.getBoolean(R.bool.content_model1)
        val privacyPolicyEnabled =
            STWAccountManager.getInstance().isPrivacyPolicyEnabled(requireContext(), defaultEnabled)
        val settingsTermOfUse =
            STWAccountManager.getInstance().isTermOfUseEnabled(requireContext(), defaultEnabled)
        // The sort row is shown when either flag is on; for example, privacy policy off and terms
        // of use on still makes it visible.
        binding.ixnoTroSettingToSortItems.isVisible = privacyPolicyEnabled || settingsTermOfUse

        // Needs binding, so it can only run after onCreateView has returned.
        updateFabLayoutDirection()

        // Each value emitted by favoriteFeatures is handed to a new FavoriteListContinuation built
        // with this fragment.
        collectLifecycleFlow(viewModel.favoriteFeatures) { FavoriteListContinuation(this).apply(it) }
        // Each distinctUntilChanged call creates its own derived LiveData, so this FilterObserver
        // and the FunctionObserver from updateNotificationState both receive featureState changes,
        // each skipping its own repeated values.
        val observer = FilterObserver(this, 4)
        viewModel.featureState.distinctUntilChanged().observe(viewLifecycleOwner, observer)
        // The superclass hook is called last, after the view model, the visibility settings and
        // the observers are in place.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * If the grid has no adapter yet, the edit-mode listener step is skipped and only the
     * dispatcher callback is registered.
     */
    override fun requestBackPressCallBack() {
        binding.ixnoTroSettingOptionsList.adapter?.editModeListeners?.add(backPressListener)
        requireActivity().onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    /**
     * Removes both registrations made in requestBackPressCallBack; with a null adapter only the
     * dispatcher callback is removed.
     */
    override fun unregisterToBackPressedCallback() {
        onBackPressedCallback.remove()
        binding.ixnoTroSettingOptionsList.adapter?.editModeListeners?.remove(backPressListener)
    }

    override fun handleEvent(event: MainEvent) {
        // Main events are not handled by this screen (BaseFragment only ever passes non-null
        // events, so the old null-event log could not run).
    }

    /**
     * The content view gets system bar padding on every side except the bottom. The button
     * container's inset listener puts its padding on the left in right-to-left locales and on the
     * right otherwise. The listener is installed only from API level 35, so on lower levels no
     * inset listener is set here.
     */
    fun updateFabLayoutDirection() {
        UiHelpers.applySystemBarPaddingNoBottom(binding.content)
        val fabButtonContainer = binding.fabButtonContainer
        val fabDirection = if (LanguageUtil.isRightToLeftLocale()) Side.LEFT else Side.RIGHT
        if (Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(fabButtonContainer, FabDirectionListener(fabDirection, 0))
        }
    }

    companion object {
        /**
         * Returned by getFragmentType as this screen's type.
         */
        private const val FRAGMENT_TYPE: Int = 6
        private const val TAG: String = "IxnoTroFragment"
    }
}
