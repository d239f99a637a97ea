/*
 * Shows the logged-in user's tracker log history as a list, filtered by an optional date and by a
 * mode chosen with tabs. Tab changes and filter changes update the view model, and its observers
 * call loadList with both current values. loadList queries on a background thread, then sets the
 * adapter and header decoration on the main thread. Whether a date filter is set decides whether
 * the filter button shows and whether the filter sheet can be hidden. Back presses close an
 * expanded sheet before leaving the screen.
 */
package com.bravilin.ui.qliqconnect.visitpath.ui.log

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.bravilin.R
import com.bravilin.databinding.VisitPathLogBinding
import com.bravilin.models.qliqconnect.VisitPathEvent
import com.bravilin.services.AsyncManager
import com.bravilin.services.db.TrackerLogDAO
import com.bravilin.ui.common.main.BaseActivity
import com.bravilin.ui.qliqconnect.visitpath.VisitPathFilterViewModel
import com.bravilin.ui.qliqconnect.visitpath.extensions.clearDecorations
import com.bravilin.ui.qliqconnect.visitpath.ui.BottomSheetBehavior
import com.bravilin.ui.qliqconnect.visitpath.ui.VisitPathHeadersDecoration
import com.bravilin.utils.SecurityUtils
import com.bravilin.utils.UnixTimestamp
import com.bravilin.widget.DividerItemDecoration

class VisitPathLogActivity : BaseActivity() {
    private val viewModel: VisitPathFilterViewModel by viewModels()
    private lateinit var binding: VisitPathLogBinding
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>

    private fun fabVisibility(fab: FloatingActionButton, visible: Boolean) {
        if(visible) fab.show() else fab.hide()
    }

    private fun initViewModel() {
        // Clock-in mode is set before the observers are registered, so the first load already has
        // a mode instead of null.
        viewModel.isClockInMode.value = true

        viewModel.filterData.observe(this) { date ->
            updateFiltersUi(date != null)
            // A null mode counts as false, so the end-visit history would load.
            loadList(date, viewModel.isClockInMode.value == true)
        }
        viewModel.isClockInMode.observe(this) {
            loadList(viewModel.filterData.value, it == true)
        }
        viewModel.clearFilter()
    }

    /**
     * With a date filter set, the button hides and the sheet can no longer be hidden or skip the
     * collapsed state, so it stays at least collapsed. With no filter, a collapsed sheet is
     * hidden. For example, clearing the filter while collapsed moves it to STATE_HIDDEN.
     */
    private fun updateFiltersUi(hasAnyFilters: Boolean) {
        fabVisibility(binding.filtersFab, !hasAnyFilters)
        bottomSheetBehavior.isHideable = !hasAnyFilters
        bottomSheetBehavior.skipCollapsed = !hasAnyFilters

        if(!hasAnyFilters && bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Clock-in mode queries clockout events, and any other mode queries endvisit events. If the
     * query throws, the error is only printed and the loading view stays visible.
     */
    fun loadList(filterBy: UnixTimestamp?, isClockInMode: Boolean) {
        binding.feedLoading.root.visibility = View.VISIBLE

        AsyncManager.getInstance().execute {
            try {
                val dao = TrackerLogDAO.getHistoryFor(SecurityUtils.getLoggedUserId(application), if(isClockInMode) VisitPathEvent.clockout else VisitPathEvent.endvisit, filterBy)

                // UI changes are posted to the main looper because this block runs on the
                // AsyncManager thread.
                Handler(Looper.getMainLooper()).post {

                    binding.feedLoading.root.visibility = View.GONE

                    binding.feedList.adapter = TrackerLogHistoryAdapter(this, dao)
                    // Each reload clears decorations first. A header decoration is then built from
                    // the new result, but only if it has entries.
                    binding.feedList.clearDecorations()
                    if(dao.isNotEmpty()) {
                        binding.feedList.addItemDecoration(VisitPathHeadersDecoration(binding.feedList.context, dao))
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun onBackPressed() {
        // The isInitialized check covers a back press that arrives before onCreate assigns the
        // behavior.
        if(::bottomSheetBehavior.isInitialized && bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            // Both flags are true only when no filter is set, as set in updateFiltersUi. So back
            // hides the sheet when unfiltered and collapses it when filtered.
            if(bottomSheetBehavior.isHideable && bottomSheetBehavior.skipCollapsed) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VisitPathLogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.feedList.setHasFixedSize(true)
        binding.feedList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.feedList.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))

        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tab 0 means clock-in mode, and a null tab gives false. postValue delivers the value
            // later, on the main thread.
            override fun onTabSelected(tab: TabLayout.Tab?) { viewModel.isClockInMode.postValue(tab?.position == 0) }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        this.setToolbar()
        this.setTitleText(getString(R.string.VisitPathLog))

        // This must be assigned before initViewModel, because the filter observer calls
        // updateFiltersUi, which reads it.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.filter_sheet))

        binding.filtersFab.setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Hide the `feedList` from accessibility while the sheet is expanded, so widgets behind the BottomSheet don't grab focus
                binding.feedList.importantForAccessibility = if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                } else {
                    View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                }
            }
        })

        // Runs last because its observers use both binding and bottomSheetBehavior.
        initViewModel()
    }
}
