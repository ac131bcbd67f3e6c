package com.brirevik.spire.common.ui;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Writes the fragment's factory field directly. It must run before the fragment first reads
 * viewModelFactory.
 */
public final class FragmentViewModelFactoryBinder {

    /**
     * Set the injectable view model factory for the fragment.  See {@link BaseViewModelFragment#viewModelFactory}
     * @param fragment the component to bind to
     * @param factory the injectable view model factory
     */
    public static <ViewModelType extends ViewModel> void setViewModelFactory(BaseViewModelFragment<ViewModelType> fragment, ViewModelProvider.Factory factory) {
        fragment.viewModelFactory = factory;
    }

}
