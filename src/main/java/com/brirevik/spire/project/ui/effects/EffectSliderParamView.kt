/*
 * Renders one effect parameter as a captioned slider that stays in sync with its view model in
 * both directions. User drags go through SliderChangeListener to requestParamUpdate, converted by
 * ParamValueConverter.fromIndex. Values published on valueStream come back through LiveData and
 * set the progress via toIndex.
 */
package com.brirevik.spire.project.ui.effects

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.Observer
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.control.ParamValueConverter
import com.brirevik.spire.di.cache.factory.EffectParamViewModel

class EffectSliderParamView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    init {
        inflate(context, R.layout.view_effect_slider_param, this)
    }

    fun bindViewModel(lifecycleOwner: LifecycleOwner, viewModel: EffectParamViewModel) {
        findViewById<TextView>(ViewIds.param_slider_caption).text = viewModel.paramName
        findViewById<AppCompatSeekBar>(ViewIds.param_slider).setOnSeekBarChangeListener(SliderChangeListener(viewModel))

        // Each call builds a new LiveData and adds an observer. Calling bindViewModel twice
        // therefore leaves two observers, while the seek bar listener is simply replaced.
        LiveDataReactiveStreams.fromPublisher(viewModel.valueStream)
            .observe(lifecycleOwner, Observer {
                findViewById<AppCompatSeekBar>(ViewIds.param_slider).progress = ParamValueConverter.toIndex(it)
            })
    }

    private class SliderChangeListener(
        private val viewModel: EffectParamViewModel
    ) : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Setting progress from the stream also fires this callback with fromUser false.
            // Returning here keeps stream updates from being sent back as new requests.
            if (!fromUser) return
            viewModel.requestParamUpdate(ParamValueConverter.fromIndex(progress))
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    }
}
