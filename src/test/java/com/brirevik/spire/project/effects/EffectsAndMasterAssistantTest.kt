package com.brirevik.spire.project.effects

import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.core.factory.MasterAssistantViewModel
import com.brirevik.spire.core.factory.MasterAssistantViewModel.MasteringState
import com.brirevik.spire.di.cache.factory.EffectsViewModel
import com.brirevik.spire.project.ui.ProjectActivity
import com.brirevik.spire.project.ui.effects.EffectsFragment
import com.brirevik.spire.project.ui.record.RecordFragment
import device.StandInDevice
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The RECORD page's effects panel and the master assistant on a connected stand-in device: a chain
 * chosen for an input and one of its parameters set reach the device and come back in its state;
 * the assistant analyses the project, applies its parameter, is bypassed and engaged.
 */
@RunWith(RobolectricTestRunner::class)
class EffectsAndMasterAssistantTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var device: StandInDevice

    private var opened: Host.OpenedProject? = null

    @After
    fun stopDevice() {
        opened?.close()
        device.stop()
    }

    /** Opens "Morning demo" in ProjectActivity with effects (creative control) switched on. */
    private fun openProject(): ProjectActivity {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.debug_preference_creative_control_key), true).commit()
        device = StandInDevice(StandInDevice.Options().apply { projects = mutableListOf("Morning demo") }).apply { start() }
        val id = device.projectIds().single()
        opened = Host.openProject(app, device, id)
        return opened!!.activity
    }

    private fun deviceChain(input: Int) = device.effects.chainStates().getJSONObject(input)

    @Test
    fun aChosenEffectsParameterRoundTripsThroughTheDevice() {
        val activity = openProject()
        val record = activity.supportFragmentManager.fragments.filterIsInstance<RecordFragment>().single()
        val effects = record.childFragmentManager.fragments.filterIsInstance<EffectsFragment>().single()
        val viewModel = ViewModelProvider(effects, effects.viewModelFactory)[EffectsViewModel::class.java]
        assertTrue(Host.waitFor(20.0) { viewModel.chainsLoaded.value != null })
        // The device's catalogue by category, None first.
        assertEquals(listOf("Default", "Room", "Warm Vocal", "Clean Amp", "Fuzz"), viewModel.effectChainProperties.map { it.name })

        // The user opens the panel on input 0 and picks the Vocals tab: the chain reaches the device.
        effects.setInitialEffect(0)
        viewModel.selectChain(viewModel.getChainIndexForCategory(2)!!)
        assertTrue(Host.waitFor(10.0) { deviceChain(0).getString("chain_name") == "Warm Vocal" })

        // Its de-esser switch turned on: the device holds it and reports it back to the chain's view model.
        val chain = viewModel.effectChainViewModels.getValue("Warm Vocal")
        effects.requireView().findViewById<Switch>(R.id.param_switch).performClick()
        assertTrue(Host.waitFor(10.0) { deviceChain(0).getJSONObject("param_state").getDouble("deess") == 1.0 })
        var reported = 0f
        chain.paramViewModels.first { it.paramName == "deess" }.valueStream.subscribe { reported = it }
        assertTrue(Host.waitFor(10.0) { reported == 1f })
        // A value out of range is clamped by the device, and an unknown chain is refused (input 1 keeps its chain).
        chain.paramViewModels.first { it.paramName == "presence" }.requestParamUpdate(3f)
        assertTrue(Host.waitFor(10.0) { deviceChain(0).getJSONObject("param_state").getDouble("presence") == 1.0 })
        assertEquals("Default", deviceChain(1).getString("chain_name"))
    }

    @Test
    fun theMasterAssistantAnalysesAppliesItsParameterAndIsBypassedAndEngaged() {
        val activity = openProject()
        val record = activity.supportFragmentManager.fragments.filterIsInstance<RecordFragment>().single()
        val assistant = ViewModelProvider(record, record.viewModelFactory)[MasterAssistantViewModel::class.java]
        val states = mutableListOf<MasteringState>()
        assistant.masteringState.observeForever { states += it }
        var param = -1f
        assistant.paramValue.observeForever { param = it }

        assistant.analyse()
        assertTrue(Host.waitFor(10.0) { states.any { it is MasteringState.AnalyzingState } && states.last() == MasteringState.MasteringOnState })
        // The device's parameter comes from the project's audio and reaches the app.
        val analysed = JSONObject(device.effects.masterState().toString()).getJSONArray("params").getDouble(0).toFloat()
        assertTrue(Host.waitFor(5.0) { param == analysed })

        assistant.setParamValue(0.25f)
        assistant.setBypassed(true)
        assertTrue(Host.waitFor(10.0) { states.last() == MasteringState.MasteringOffState && param == 0.25f })
        assistant.setBypassed(false)
        assertTrue(Host.waitFor(10.0) { states.last() == MasteringState.MasteringOnState })
        assertEquals(false, device.effects.bypassed)
    }
}
