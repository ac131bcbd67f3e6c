/*
 * Writes dependencies straight into InternetConnectionFragment's fields, so those fields must stay
 * visible from this package. Each setter overwrites its field with no null check.
 */
package com.brirevik.spire.network.ui;

import androidx.lifecycle.ViewModelProvider;

import com.brirevik.spire.network.viewmodel.InternetConnectionViewModel;

/**
 * Assigns the injected members of {@link InternetConnectionFragment}.
 */
public final class InternetConnectionInjector {

    public static void setViewModelFactory(InternetConnectionFragment fragment, ViewModelProvider.Factory factory) {
        fragment.viewModelFactory = factory;
    }

    public static void setProviderFactory(InternetConnectionFragment fragment, InternetConnectionViewModel viewmodel) {
        fragment.viewModel = viewmodel;
    }
}
