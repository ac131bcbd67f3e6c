/*
 * Import bottom sheet for projects that gives the base fragment its label text and the injected
 * ExportController as its ProgressCancellable.
 */
package com.brirevik.spire.sharing.ui

import com.brirevik.spire.R
import com.brirevik.spire.export.di.ExportController
import com.brirevik.spire.export.di.ProgressCancellable
import javax.inject.Inject

class ProjectImportBottomSheetFragment : BaseImportBottomSheetFragment() {
    @Inject
    lateinit var projectImportViewModel: ExportController;

    /**
     * The field is read on first access, so reading viewModel before injection throws for the
     * uninitialized lateinit.
     */
    private val viewModelLazy: Lazy<ExportController> = lazy { projectImportViewModel; }

    override val labelText: String
        get() = resources.getString(R.string.importing_project_label)

    override val viewModel: ProgressCancellable
        get() = viewModelLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
