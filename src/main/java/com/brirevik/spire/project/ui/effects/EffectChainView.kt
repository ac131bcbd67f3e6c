/*
 * Builds one effect chain's card from its view model as a vertical column: the chain's name in
 * white, one control per parameter in the view model's order, then a reset button. FLOAT
 * parameters get an EffectSliderParamView bound to the same lifecycle owner, and every other type
 * gets a switch that follows the parameter's value stream and sends taps back through
 * requestParamUpdate.
 */
package com.brirevik.spire.project.ui.effects

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.Observer
import com.brirevik.spire.R
import com.brirevik.spire.audio.data.effects.ParamType
import com.brirevik.spire.control.ParamValueConverter
import com.brirevik.spire.di.cache.factory.EffectChainViewModel
import com.brirevik.spire.di.cache.factory.resetParamsToDefault

/**
 * The card of one effect chain: its name, a slider per FLOAT parameter (EffectSliderParamView), a
 * switch per BOOL parameter, and a reset of every parameter to its default.
 */
class EffectChainView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet) {

    /**
     * Every view is appended and none is removed, so the layout is expected to be empty when this
     * is called.
     */
    fun bindViewModel(lifecycleOwner: LifecycleOwner, viewModel: EffectChainViewModel) {
        orientation = VERTICAL
        addView(TextView(context).apply { text = viewModel.name; setTextColor(context.getColor(R.color.colorWhite)) })
        viewModel.paramViewModels.forEach { param ->
            if (param.paramType == ParamType.FLOAT) {
                addView(EffectSliderParamView(context).apply { orientation = VERTICAL; bindViewModel(lifecycleOwner, param) })
            } else {
                val switch = Switch(context).apply { id = R.id.param_switch; text = param.paramName }
                // The publisher becomes LiveData observed for lifecycleOwner, so the switch only
                // takes new values while that owner is active.
                LiveDataReactiveStreams.fromPublisher(param.valueStream).observe(lifecycleOwner, Observer {
                    switch.isChecked = ParamValueConverter.toBoolean(it)
                })
                // By click time the switch has already toggled, so isChecked is the new state,
                // sent as a float.
                switch.setOnClickListener { param.requestParamUpdate(ParamValueConverter.toFloat(switch.isChecked)) }
                addView(switch)
            }
        }
        addView(Button(context).apply {
            id = R.id.effect_chain_reset
            setText(R.string.effects_reset)
            setOnClickListener { viewModel.resetParamsToDefault() }
        })
    }
}
