package com.brirevik.spire.project.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.ui.mix.MixFragment
import com.brirevik.spire.project.ui.record.RecordFragment

class ProjectPagerAdapter(
    private val context: Context,
    fragmentManager: FragmentManager,
    private val projectTabs: List<ProjectTab>
) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount() = projectTabs.size

    /**
     * An out-of-range position logs an error and falls back to the base adapter's title instead of
     * throwing.
     */
    override fun getPageTitle(position: Int): CharSequence? =
        projectTabs.getOrNull(position)?.let { context.getString(it.titleRes) }
            ?: run {
                zerror("There's no tab at position: $position")
                super.getPageTitle(position)
            }

    override fun getItem(position: Int): Fragment {
        // An out-of-range position logs an error and returns an empty Fragment, so the pager still
        // gets a page.
        val tab = projectTabs.getOrNull(position)
            ?: run {
                zerror("There's no tab at position: $position")
                return Fragment()
            }
        // Exhaustive over ProjectTab, so adding a tab requires a branch here.
        return when (tab) {
            ProjectTab.RECORD -> RecordFragment()
            // issue 8: EditFragment() once it is in the build.
            ProjectTab.EDIT   -> Fragment()
            ProjectTab.MIX    -> MixFragment()
        }
    }

}
