package com.brirevik.spire.project.ui.masterassistant

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.FrameLayout
import com.brirevik.spire.R
import java.lang.ref.WeakReference

/**
 * The share screen's master assistant: the circle control (master_assistant_circle_control_view) with the
 * mastering on/off button (mastering_on_off_button) over it. A tap on the button asks the delegate to
 * stop (toggle) mastering; the delegate is held weakly.
 */
class MasterAssistantView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var delegate: WeakReference<AssistantListener>? = null

    fun setDelegate(delegate: WeakReference<AssistantListener>?) {
        this.delegate = delegate
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<CompoundButton>(R.id.mastering_on_off_button)?.setOnClickListener { button ->
            // The button shows the state the view model reports, not the tap.
            (button as CompoundButton).isChecked = !button.isChecked
            delegate?.get()?.stop()
        }
    }
}
