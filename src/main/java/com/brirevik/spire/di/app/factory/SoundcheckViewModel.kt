/*
 * Supplies string resource ids for the soundcheck title and subtitle, which start as the start
 * texts and change to the continue texts five seconds after startTextTimer is called. Its
 * coroutines run on the main dispatcher under a private job that onCleared cancels.
 */
package com.brirevik.spire.di.app.factory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.asLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import javax.inject.Inject

class SoundcheckViewModel @Inject constructor() : ViewModel() {

    private val viewModelJob = Job()
    private val viewModelScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    private val _titleTextResId = MutableLiveData<Int>()
    val titleTextResId: LiveData<Int> = _titleTextResId.asLiveData()

    private val _subtitleTextResId = MutableLiveData<Int>()
    val subtitleTextResId: LiveData<Int> = _subtitleTextResId.asLiveData()

    init {
        _titleTextResId.value = R.string.soundcheck_title_start
        _subtitleTextResId.value = R.string.soundcheck_subtitle_start
    }

    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }

    fun startTextTimer() {
        // Each call launches its own coroutine, so repeated calls each set the same continue texts
        // after their own delay.
        viewModelScope.launch {
            // 5000 ms; if the ViewModel is cleared first, the cancelled job ends this delay and
            // neither value is changed.
            delay(5000)
            _titleTextResId.value = R.string.soundcheck_title_continue
            _subtitleTextResId.value = R.string.soundcheck_subtitle_continue
        }
    }

}
