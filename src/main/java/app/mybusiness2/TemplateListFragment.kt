/*
 * Shows the template list with a favourite-process header and offers actions the hosting screen
 * calls. onCreateView inflates the binding and obtains the view model before onViewCreated builds
 * the adapter, registers the empty-state observer and starts the first load. Each loadTemplates
 * call cancels a running load and runs a TemplatesCollectionTask on the IO dispatcher, whose two
 * TemplateListObserver kinds take the results. Assigning favoriteProcesses updates a state flow
 * read through getFavoriteProcessObservable, and updateFavoriteHeader shows or hides the header
 * from the same list.
 */
package app.mybusiness2

import com.dormeren.smartms.R
import app.mybusiness.listeners.TemplateItemClickListener

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.mybusiness.helper.MyBusinessFileStorage
import com.dormeren.smartms.lib.template.security.SecureFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.EmptyStateObserver
import adapter.TemplateListAdapter
import com.dormeren.smartms.mybusiness.viewmodel.TemplatesCollectionTask
import app.process3.TemplatesListViewModel
import app.settings.BaseFragment
import databinding.FragmentTemplatesBinding
import app.util.FontUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import com.dormeren.smartms.ui.view.PopupItemClickCallback
import events.MainEvent
import dialogs.DialogHelper
import geolocation2.GeoCoderManager
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class TemplateListFragment : BaseFragment() {
    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException, as for
     * mBinding.
     */
    lateinit var mTemplatesViewModel: TemplatesListViewModel
    /**
     * Set in onViewCreated, so updateGroups must not be called before the view exists.
     */
    lateinit var mAdapter: TemplateListAdapter

    lateinit var mBinding: FragmentTemplatesBinding
    /**
     * Read when loadTemplates starts, so a change takes effect only with the next load.
     */
    var filterQuery: String? = null
    /**
     * Each assignment also updates favoriteProcessState: true only for a non-null, non-empty list,
     * so null and an empty list both mean no favourites. The initial empty list does not go
     * through the setter, and the state starts false anyway.
     */
    var favoriteProcesses: List<Any>? = ArrayList()
        set(value) {
            field = value
            favoriteProcessState.value = !value.isNullOrEmpty()
        }

    /** True while the last favourites load (TemplateListObserver kind 1) found favourite templates. */
    private val favoriteProcessState = MutableStateFlow(false)
    /**
     * Built once per fragment, so the same instances serve every adapter created in onViewCreated
     * and every header update.
     */
    private val itemClickListener = TemplateItemClickListener(this)
    private val allFavoritesRemovedListener = OwnerListener(this)
    override fun getFragmentType(): Int {
        return 3
    }

    fun loadTemplates() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("TemplateListFragmentKt", "initObservers"),
            "MY_BUSINESS",
            "getAllTemplatesAndFavoris"
        )
        // Without an attached context the call does nothing and any running load is left as it is.
        val context: Context? = getContext()
        if (context != null) {
            val viewModel = mTemplatesViewModel
            // cancel a previous load that is still running
            val loadJob = viewModel.job
            // A finished or null job is just replaced; an active one is cancelled so the new load
            // supersedes it.
            if (loadJob != null && loadJob.isActive) {
                loadJob.cancel(null)
            }
            val recentTemplateMaxSize = STWTemplatesApi.getRecentTemplateMaxSize(context)
            // A new category for recent templates is built on each load, with a fresh random UUID
            // string and the localized recent-groups title.
            val category = STWTemplateCategory(
                -1, context.getString(
                    R.string.tr_createPack_recentGroups
                ), false, UUID.randomUUID().toString()
            )
            // The job is kept so the next call can cancel it; it runs on Dispatchers.IO in
            // viewModelScope, so it also ends when the view model is cleared. The trailing ()
            // invokes the task built here.
            viewModel.job = viewModel.viewModelScope.launch(Dispatchers.IO) { TemplatesCollectionTask(
                    lifecycle,
                    context,
                    filterQuery,
                    recentTemplateMaxSize,
                    TemplateListObserver(this@TemplateListFragment, 1),
                    category,
                    TemplateListObserver(this@TemplateListFragment, 0),
                    viewModel
                )() }
        }
    }

    override fun getMenuItems(): MutableList<Any>? {
        return null
    }

    override fun menuItemClickOption(): PopupItemClickCallback? {
        return null
    }

    override fun initEvent() {
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun handleEvent(event: MainEvent) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned root to container
        // itself.
        mBinding = FragmentTemplatesBinding.inflate(
            inflater,
            container,
            false
        )
        val geoCoderManager =
            GeoCoderManager(
                this
            )
        // Assigned here, before onViewCreated runs, which loadTemplates relies on through
        // mTemplatesViewModel.
        mTemplatesViewModel =
            geoCoderManager.getViewModel(TemplatesListViewModel::class) as TemplatesListViewModel
        STWLoggerHelper.LOGGER.i(
            Pair.create("TemplateListFragmentKt", "onCreateView"),
            "MY_BUSINESS",
            "fragment is being created"
        )
        return mBinding.root
    }

    override fun onDestroy() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("TemplateListFragmentKt", "onDestroy"),
            "MY_BUSINESS",
            "fragment is destroyed"
        )
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        STWLoggerHelper.LOGGER.i(
            Pair.create("TemplateListFragmentKt", "onViewCreated"),
            "MY_BUSINESS",
            "fragment is created"
        )
        val activity: FragmentActivity? = getActivity()
        if (activity != null) {
            // Fonts are applied only while an activity is attached; getView already returns the
            // created view here.
            FontUtil.applyCustomFonts(
                activity,
                getView()
            )
        }

        val context: Context = requireContext()
        mAdapter = TemplateListAdapter(context)
        STWLoggerHelper.LOGGER.i(
            Pair.create("TemplateListFragmentKt", "initAdapter"),
            "MY_BUSINESS",
            "adapter is created"
        )
        // initialState is set before the first load, as updateGroups does before each reload.
        mAdapter.initialState = true

        mAdapter.templateClickListener = itemClickListener
        mBinding.fragmentTemplatesExpandableRecyclerView.recyclerView.layoutManager =
            LinearLayoutManager(getActivity())
        mBinding.fragmentTemplatesExpandableRecyclerView.recyclerView.adapter = mAdapter

        // Registered before loadTemplates, so the observer sees the data changes the first load
        // makes.
        val dataObserver: RecyclerView.AdapterDataObserver =
            EmptyStateObserver(mBinding.fragmentTemplatesExpandableRecyclerView, getString(R.string.tr_noData))
        mAdapter.registerAdapterDataObserver(dataObserver)

        // Started only after the adapter is attached to the recycler view.
        loadTemplates()
    }

    /**
     * With false the header is hidden whatever the favourites; with true it shows only if
     * favoriteProcesses is non-empty, so true with an empty or null list still hides it. Each time
     * it is shown, the same all-removed listener is set again.
     */
    fun updateFavoriteHeader(updateHeaderItem: Boolean) {
        if (updateHeaderItem) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "TemplateListFragmentKt",
                    "addOrRemoveFavoriteHeader"
                ), "MY_BUSINESS", "add Favorite section "
            )
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "TemplateListFragmentKt",
                    "addHeaderView, mHaveFavoriteProcesses = " + hasFavoriteProcesses()
                ), "MY_BUSINESS", "Add header view"
            )
            if (hasFavoriteProcesses()) {
                mBinding.favoriteProcessView.visibility = View.VISIBLE
                mBinding.favoriteProcessView.setOnAllFavoriteRemovedListener(
                    allFavoritesRemovedListener
                )
            } else {
                mBinding.favoriteProcessView.visibility = View.GONE
            }
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "TemplateListFragmentKt",
                    "addOrRemoveFavoriteHeader"
                ), "MY_BUSINESS", "remove Favorite section "
            )
            mBinding.favoriteProcessView.visibility = View.GONE
        }
    }

    /**
     * Whether favourite templates exist, now and after each favourites load: what MyBusinessFragment's
     * favourite filter (collectProcessFilterData) combines with its loading state.
     */
    fun getFavoriteProcessObservable(): Flow<Boolean> = favoriteProcessState.asStateFlow()

    /**
     * Back at the top of the template list (MyBusinessFragment's back press, group 0, no search): asks
     * whether to leave the app; yes finishes the hosting activity.
     */
    fun showAlertDialog() {
        // Without an attached activity no dialog is shown.
        val activity = activity ?: return
        DialogHelper.showConfirmationDialog(
            activity, R.string.exit, R.string.global_exit, R.string.exit,
            R.string.common_basic_button_cancel, true, { _, _ -> activity.finish() }, null
        )
    }

    /**
     * Back inside a template group: with false the list leaves the group (back to the top, group 0,
     * not external), then the templates are loaded again for the group shown.
     */
    fun updateGroups(openGroup: Boolean) {
        if (!openGroup) {
            // With true the current group and isExternal stay as they are for the reload.
            mAdapter.group = 0
            mAdapter.isExternal = false
        }
        mAdapter.initialState = true
        loadTemplates()
    }

    /**
     * MyBusinessFragment's "+" on page 0, with write permission: asks the new folder's name and makes
     * that folder in the templates' root folder (MyBusinessFileStorage.getTemplatesDirectory).
     */
    fun createFolder() {
        val context = context ?: return
        // The text is read only when the positive button is pressed, and is passed to
        // createSecureFile as typed, empty included.
        val name = EditText(context)
        DialogHelper.showCustomDialog(context, R.string.template_new_folder, name, R.string.global_positive,
            R.string.common_basic_button_cancel, { _, _ ->
                SecureFile.createSecureFile(MyBusinessFileStorage.getTemplatesDirectory(), name.text.toString()).mkdirs()
            }, null)
    }

    /**
     * Same test the favoriteProcesses setter uses for favoriteProcessState, so the header and the
     * flow agree.
     */
    fun hasFavoriteProcesses(): Boolean {
        return !favoriteProcesses.isNullOrEmpty()
    }
}
