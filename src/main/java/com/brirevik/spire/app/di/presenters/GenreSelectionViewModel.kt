package com.brirevik.spire.app.di.presenters

import com.brirevik.spire.common.broadcast.LiveEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.common.broadcast.FlowableLiveData
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.project.manager.ProjectControl
import com.brirevik.spire.project.model.CurrentProjectProvider
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The genre screen's model (GenreSelectionActivity): stores the genres the user makes music in,
 * reports them to analytics, and closes the screen when the open project is unloaded.
 */
class GenreSelectionViewModel @Inject constructor(
    private val analyticsManager: AnalyticsManager,
    private val appSettings: AppSettings,
    private val projectControl: ProjectControl,
    currentProjectProvider: CurrentProjectProvider
) : ViewModel() {

    /** An event each time the current project goes from open to none. */
    val projectUnloadedLiveData: LiveEvent<Unit> = FlowableLiveData(
        currentProjectProvider.currentProject.flowable
            .map { it.isPresent }.distinctUntilChanged().skip(1).filter { !it }.map { }
    )

    fun onDesignDoneButtonClicked(selectedGenres: List<String>) {
        appSettings.userSelectedGenres = selectedGenres
        analyticsManager.setPerformanceGenres(selectedGenres)
        analyticsManager.trackEvent(AnalyticsEvent("Genres selected", listOf("Genres" to selectedGenres)))
    }

    /** Leaving without a choice closes the project the screen was opened for. */
    fun onBackPressed() {
        viewModelScope.launch { projectControl.unloadCurrentProject() }
    }
}
