/*
 * Static setters that hand MetronomeFragment its TempoViewModel and a ViewModelProvider.Factory by
 * direct field assignment, without null checks. Neither call depends on the other having run.
 */
package com.brirevik.spire.project.ui.metronome;

import androidx.lifecycle.ViewModelProvider;

import com.brirevik.spire.di.project.factory.TempoViewModel;

/**
 * Fires injection into {@link MetronomeFragment}.
 */
public final class MetronomeFragmentInjector {

    public static void injectMetronomeController(MetronomeFragment fragment, TempoViewModel controller) {
        fragment.viewModel = controller;
    }

    public static void setViewModelFactory(MetronomeFragment fragment, ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }

}
