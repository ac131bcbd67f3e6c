/*
 * Defines the project screens, each carrying the string resource shown as its pager page title.
 */
package com.brirevik.spire.project.ui

import androidx.annotation.StringRes
import com.brirevik.spire.R

enum class ProjectTab(@StringRes val titleRes: Int) {
    RECORD(R.string.project_record_fragment_title),
    EDIT(R.string.project_edit_fragment_title),
    MIX(R.string.project_mix_fragment_title)
}
