/*
 * Shows templates grouped by category in an expandable list, with a separate favorites section
 * above it, and opens a template when it is tapped. onCreateView inflates the binding and gets the
 * ViewModel. onViewCreated then builds and attaches the adapter and calls initObservers, which
 * passes two callbacks to the ViewModel. One callback rebuilds the adapter's sections and category
 * states. The other shows or hides the favorites view. A tap opens a template only when it is
 * already available on the device; otherwise a toast is shown.
 */
package com.dormeren.smartms.mybusiness.fragment

import action.ItemAction
import app.data.entity.AttachmentEntity
import adapters.TemplatesAdapter
import android.os.Bundle
import android.util.Pair
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.settings.BaseFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.data.item.MenuInfo
import com.dormeren.smartms.mybusiness.view.MyBusinessFavoriteProcessViewKt
import com.dormeren.smartms.mybusiness.view.MyBusinessTemplateItemView
import app.process3.TemplatesListViewModel
import com.teamontherun.R
import databinding.FragmentTemplatesBinding
import menu.MenuItemOptions
import navigation.TemplateOpener
import app.util.ListUtils
import utils.ViewUtils
import java.util.ArrayList
import java.util.LinkedHashMap

open class TemplateListFragmentKt : BaseFragment() {

    /**
     * Assigned in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentTemplatesBinding
    private lateinit var templatesViewModel: TemplatesListViewModel
    /**
     * Assigned in onViewCreated before initObservers runs, because both ViewModel callbacks
     * dereference it.
     */
    private lateinit var adapter: TemplatesAdapter

    /**
     * Passed to the ViewModel as the template filter; it starts as null.
     */
    private var templateFilter: String? = null

    /**
     * Replaced by each non-null favorites list the ViewModel delivers, and read by hasFavorites.
     */
    private var favoriteTemplates: List<STWTemplate>? = ArrayList()

    private val templateItemListener = object : MyBusinessTemplateItemView.OnTemplateItemClickListener{
        override fun onChildItemClick(template: STWTemplate?) {
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onChildItemClick"), "MY_BUSINESS", "Process resource item clicked")
            // A null template or a null UUID makes the click do nothing.
            template?.templateUUID?.let { resourceProcessUUID ->
                if (!STWTemplatesApi.isTemplateAvailable(requireContext(), resourceProcessUUID)) {
                    // An unavailable template is not opened; the user only gets a toast.
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onChildItemClick"), "MY_BUSINESS", "Template is downloading : can not open process, and retry to download it")
                    Toast.makeText(activity, R.string.my_business_download_template_in_progress, Toast.LENGTH_SHORT).show()
                } else {
                    // Clears the adapter's search state before navigating away to the template.
                    adapter.isSearching = false
                    adapter.searchQuery = ""
                    // activity is null once the fragment is detached, and then the template is not
                    // opened.
                    activity?.let {
                        TemplateOpener.openTemplate(it, resourceProcessUUID)
                    }
                }
            }
        }

        override fun onClickFavorite(favorite: Boolean) {
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onClickFavorite"), "MY_BUSINESS", "isFavorite:$favorite")
        }
    }

    private val favoriteProcessListener: MyBusinessFavoriteProcessViewKt.OnFavoriteRemovedListener = object : MyBusinessFavoriteProcessViewKt.OnFavoriteRemovedListener {
        // Only the removal of the last favorite hides the whole favorites view; earlier removals
        // leave it visible.
        override fun onRemoveFavoriteTemplateItem(isLast: Boolean, template: STWTemplate?) {
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onRemoveFavoriteTemplateItem"), "MY_BUSINESS", "isLast :$isLast")
            if (isLast) {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onFavoriteItemRemoved"), "MY_BUSINESS", "Remove Favorite Resource section as all favorite resources was removed")
                binding.favoriteProcessView.visibility = View.GONE
            }
        }

        override fun onAllFavoriteRemoved() {
        }
    }

    /**
     * Query to get all resources & favorite resources.
     */
    fun initObservers() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initObservers"), "MY_BUSINESS", "getAllTemplatesAndFavoris")
        // Returns without querying if the fragment is not attached to a context.
        val activity = context ?: return
        templatesViewModel.getAllTemplatesAndFavorites(activity, this.lifecycle, templateFilter,
                updateUi = { listOfResources ->
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initObservers"), "MY_BUSINESS", "all Template List, size = ${listOfResources?.size}")

                    // Update the list
                    adapter.tabModels = ListUtils.asList(listOfResources)
                    adapter.templates = adapter.buildTemplates()
                    adapter.sectionTitles = SparseArray()
                    // Keep the previous state of each category when the adapter keeps them expanded
                    val categoryStates = LinkedHashMap<String, Int>()
                    val tabModels = adapter.tabModels
                    if (tabModels != null) {
                        // Section titles are keyed by tab index. With keepExpanded false, every
                        // category gets state 1. Otherwise a category keeps its previous state and
                        // a new one gets 0. Example: previous states {A:1} and new tabs A, B give
                        // {A:1, B:0}. The map is rebuilt on each update, so categories that
                        // disappeared are dropped, and LinkedHashMap keeps tab order.
                        for (index in tabModels.indices) {
                            val categoryName = tabModels[index].category.categoryName
                            adapter.sectionTitles.put(index, categoryName)
                            if (!adapter.keepExpanded) {
                                categoryStates[categoryName] = 1
                            } else if (adapter.categoryStates.containsKey(categoryName)) {
                                adapter.categoryStates[categoryName]?.let {
                                    categoryStates[categoryName] = it
                                }
                            } else {
                                categoryStates[categoryName] = 0
                            }
                        }
                    }
                    adapter.categoryStates = categoryStates
                    adapter.itemsByPosition = SparseArray(adapter.sectionTitles.size() + (adapter.templates?.size ?: 0))
                    adapter.notifyDataSetChanged()
                },
                updateFavUiList = { listOfFavoris ->
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initObservers"), "MY_BUSINESS", "listOfFavorites, size = ${listOfFavoris?.size}")
                    listOfFavoris?.let {
                        // A null favorites list is ignored and keeps the previous value. An empty
                        // list hides the favorites view.
                        favoriteTemplates = listOfFavoris
                        if (listOfFavoris.isEmpty()) {
                            addOrRemoveFavoriteHeader(false)
                        } else {
                            // The removal listener is not attached on this path; only
                            // addOrRemoveFavoriteHeader(true) attaches it.
                            binding.favoriteProcessView.visibility = View.VISIBLE
                            binding.favoriteProcessView.setFavoriteList(listOfFavoris)
                        }
                    }
                })
    }

    /**
     * Passing true shows the favorites view and attaches favoriteProcessListener, but only when
     * hasFavorites is true; otherwise the view is hidden. Passing false always hides it.
     * Subclasses may override this.
     */
    open fun addOrRemoveFavoriteHeader(hasFavoritesToShow: Boolean){
        if(hasFavoritesToShow){
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "addOrRemoveFavoriteHeader"), "MY_BUSINESS", "add Favorite section ")
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "addHeaderView, mHaveFavoriteProcesses = ${hasFavorites()}"), "MY_BUSINESS", "Add header view")
            if(hasFavorites()) {
                binding.favoriteProcessView.visibility = View.VISIBLE
                binding.favoriteProcessView.setOnAllFavoriteRemovedListener(favoriteProcessListener)
            } else {
                binding.favoriteProcessView.visibility = View.GONE
            }
        }else{
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "addOrRemoveFavoriteHeader"), "MY_BUSINESS", "remove Favorite section ")
            binding.favoriteProcessView.visibility = View.GONE
        }
    }

    /**
     * Returns false when favoriteTemplates is null or empty.
     */
    fun hasFavorites(): Boolean {
        return !favoriteTemplates.isNullOrEmpty()
    }

    /**
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        binding = FragmentTemplatesBinding.inflate(inflater, container, false)
        // Scoped to this fragment, so the same ViewModel instance is returned for as long as the
        // fragment's ViewModel store lives.
        templatesViewModel = ViewModelProvider(this).get(TemplatesListViewModel::class.java)
        return binding.root
    }

    override fun initView() {}

    override fun initEvent() {}

    override fun initData() {}

    override val fragmentType: Int
        get() = 3

    override fun menuItemClickOption(): MenuItemOptions.Option? {
        return null
    }

    override fun n(itemAction: ItemAction?) {
    }

    override fun k(): List<MenuInfo>? {
        return null
    }

    override fun m() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            ViewUtils.adjustView(it, this.view)
        }

        // keepExpanded true selects the branch in initObservers that carries category states over
        // between updates.
        adapter = TemplatesAdapter(requireContext()).apply {
            keepExpanded = true
            templateItemClickListener = templateItemListener
        }

        binding.fragmentTemplatesExpandableRecyclerView.recyclerView.layoutManager = LinearLayoutManager(activity)
        binding.fragmentTemplatesExpandableRecyclerView.recyclerView.adapter = adapter

        // Combines the recycler view and the empty-list message, and is registered as an adapter
        // data observer so it is told about every adapter change.
        val attachmentEntity = AttachmentEntity(binding.fragmentTemplatesExpandableRecyclerView, getString(R.string.my_business_empty_resource_process))
        adapter.registerAdapterDataObserver(attachmentEntity)
        // Must come last, because the callbacks it registers use adapter and binding.
        initObservers()
    }

    companion object {
        private const val TAG = "TemplateListFragmentKt"
    }
}
