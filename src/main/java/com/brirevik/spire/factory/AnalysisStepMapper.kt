package com.brirevik.spire.factory

import android.app.Application
import com.brirevik.spire.R
import com.brirevik.spire.core.factory.MasterAssistantViewModel.MasteringState
import io.reactivex.functions.Function
import java.util.Optional

internal class AnalysisStepMapper(private val application: Application) : Function<Triple<Boolean, Boolean, Optional<String>>, MasteringState> {

    /**
     * Analyzing wins over bypass, so (true, true, any step) still gives AnalyzingState.
     */
    override fun apply(t: Triple<Boolean, Boolean, Optional<String>>): MasteringState {
        val (isAnalyzing, isBypassed, currentAnalyzingStep) = t
        return when {
            isAnalyzing -> {
                val userStringStep = when (currentAnalyzingStep) {
                    // Steps are matched by Optional equality on the exact string; unknown steps
                    // are shown raw and an absent step becomes empty.
                    Optional.of("LOUDNESS") -> application.getString(R.string.master_assistant_analyzing_step_loudness_text)
                    Optional.of("DYNAMIC_EQ") -> application.getString(R.string.master_assistant_analyzing_step_dynamic_eq_text)
                    else -> currentAnalyzingStep.orElse("")
                }
                // The step text is shown as its first two words
                userStringStep.split(" ").run {
                    // Splitting "" gives one empty word, so an absent step gives
                    // AnalyzingState("", ""), and a one-word step leaves word2 empty.
                    val word1 = if (0 <= lastIndex) get(0) else ""
                    val word2 = if (1 <= lastIndex) get(1) else ""
                    MasteringState.AnalyzingState(word1, word2)
                }
            }
            isBypassed -> MasteringState.MasteringOffState
            else -> MasteringState.MasteringOnState
        }
    }
}
