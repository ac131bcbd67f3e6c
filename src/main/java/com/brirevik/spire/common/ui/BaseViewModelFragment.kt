/*
 * Base fragment that injects itself through Dagger and gets its view model when it attaches.
 * Subclasses name the view model class through viewModelClassToken.
 */
package com.brirevik.spire.common.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

abstract class BaseViewModelFragment<ViewModelType : ViewModel> : Fragment() {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    protected lateinit var viewModel: ViewModelType

    /**
     * Injection runs before super.onAttach so viewModelFactory is set before it is used below.
     * Because of this order, viewModel can be used from onCreate on. The provider is scoped to
     * this fragment, so it gives back the same view model instance across configuration changes.
     */
    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(viewModelClassToken)
    }

    protected abstract val viewModelClassToken: Class<ViewModelType>

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
