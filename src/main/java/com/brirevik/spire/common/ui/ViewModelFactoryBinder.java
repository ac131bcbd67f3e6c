package com.brirevik.spire.common.ui;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Writes the activity's factory field directly. It must run before the activity first reads
 * viewModelFactory.
 */
public final class ViewModelFactoryBinder {

    /**
     * Set the injectable view model factory for the activity.  See {@link BaseViewModelActivity#viewModelFactory}
     * @param activity the component to bind to
     * @param factory the injectable view model factory
     */
    public static <ViewModelType extends ViewModel> void setViewModelFactory(BaseViewModelActivity<ViewModelType> activity, ViewModelProvider.Factory factory) {
        activity.viewModelFactory = factory;
    }

}
