/*
 * Injects the activity, then gets the ViewModel of viewModelClassToken's class through the
 * injected factory and calls observeViewModel. Subclasses supply the class token and override
 * observeViewModel, where viewModel is already set.
 */
package com.brirevik.spire.common.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.android.AndroidInjection
import javax.inject.Inject

/**
 * An activity with one ViewModel, built by the injected factory (see ViewModelFactoryBinder).
 */
abstract class BaseViewModelActivity<ViewModelType : ViewModel> : AppCompatActivity() {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    protected lateinit var viewModel: ViewModelType

    protected abstract val viewModelClassToken: Class<ViewModelType>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection fills viewModelFactory, which the ViewModel lookup below reads; without it
        // that lateinit access throws.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, viewModelFactory).get(viewModelClassToken)
        observeViewModel()
    }

    protected open fun observeViewModel() {}
}
