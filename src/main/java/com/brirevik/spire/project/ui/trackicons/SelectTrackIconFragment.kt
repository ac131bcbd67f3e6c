/*
 * Lets the user cycle through a ChannelLabel's icons one at a time and publishes the outcome when
 * the dialog closes. The label comes from the arguments, the shown icon starts at the label's
 * current one, and each Next step redraws the node view and the name. Every dismissal after the
 * view is set up sends a SelectedTrackIconResult to ViewStateSubjects.trackIconSelected and logs
 * it as an analytics event, with accepted true only after Done.
 */
package com.brirevik.spire.project.ui.trackicons

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.R
import com.brirevik.spire.analytics.events.AnalyticsEventFactory
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.ViewIds
import com.brirevik.spire.project.model.ChannelLabel
import com.brirevik.spire.project.model.SelectedTrackIconResult
import com.brirevik.spire.project.model.ViewStateSubjects
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

/**
 * The icon picker of an input or a track (the ChannelLabel in its arguments): one of the label's
 * icons shown at a time, Next moves on. Closing hands the choice to the app
 * (ViewStateSubjects.trackIconSelected), accepted only when closed with Done.
 */
class SelectTrackIconFragment : DialogFragment() {
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var viewStateSubjects: ViewStateSubjects
    @Inject lateinit var analyticsManager: AnalyticsManager
    @Inject lateinit var analyticsEventFactory: AnalyticsEventFactory
    private lateinit var label: ChannelLabel
    private lateinit var icon: TrackIcon
    private var accepted = false

    companion object {
        fun createArguments(label: ChannelLabel) = Bundle().apply { putParcelable("label", label) }
    }

    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach, so the injected fields are set for the view
        // callbacks and for onDismiss.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.trackicon_select_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        label = requireArguments().getParcelable("label")!!
        icon = label.icon
        fun show() {
            // The node gets the label's slot as its number, and no icon when the icon has no
            // drawable.
            view.findViewById<TrackNodeView>(ViewIds.trackicon_select_node).apply { trackNumber = label.slot; trackIcon = icon.takeIf { it.iconRes != null } }
            view.findViewById<TextView>(ViewIds.trackicon_select_name).text = icon.icon
        }
        show()
        view.findViewById<Button>(ViewIds.trackicon_select_next_button).setOnClickListener {
            // Wraps to the first icon after the last, so index 2 of three goes to 0; an icon not
            // in the list gives indexOf -1 and also moves to the first.
            icon = label.icons[(label.icons.indexOf(icon) + 1) % label.icons.size]
            show()
        }
        // accepted is set before dismiss so that onDismiss reports it.
        view.findViewById<Button>(ViewIds.trackicon_select_done_button).setOnClickListener { accepted = true; dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The guard skips a dismissal that comes before onViewCreated has read the label, when
        // there is no choice to report.
        if (::label.isInitialized) SelectedTrackIconResult(label, icon, accepted).let { result ->
            viewStateSubjects.trackIconSelected.onNext(result)
            analyticsManager.trackEvent(analyticsEventFactory.buildTrackIconsDismissedEvent(result))
        }
    }
}
