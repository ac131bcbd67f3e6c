/*
 * Shows in the project list's header whether the recorder is connected, driven by
 * HeaderViewModel's headerViewState. The view model is fetched in onAttach and observed from
 * onViewCreated. While the recorder is not connected, a button records that setup started and
 * opens the connect screen.
 */
package com.brirevik.spire.project.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.R
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.factory.HeaderViewModel
import com.brirevik.spire.factory.HeaderViewModel.HeaderState
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

/**
 * The project list's header: whether the recorder is connected ([HeaderViewModel.headerViewState]);
 * while it is not, a control that starts setting one up (the connect screen).
 */
class SpireConnectionHeaderFragment : Fragment() {
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: HeaderViewModel

    override fun onAttach(context: Context) {
        // Injection happens before super.onAttach, so viewModelFactory is set before the view
        // model is fetched.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        // The view model is scoped to this fragment, so it survives configuration changes of the
        // fragment.
        viewModel = ViewModelProvider(this, viewModelFactory)[HeaderViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_spire_connection_header, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val status = view.findViewById<TextView>(R.id.connection_header_status)
        val setupButton = view.findViewById<Button>(R.id.connection_header_setup_button)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view doesn't get a second one.
        viewModel.headerViewState.observe(viewLifecycleOwner, Observer { state ->
            val connected = state is HeaderState.Connected
            // Any state other than Connected is shown as disconnected, with the setup button
            // visible.
            status.setText(if (connected) R.string.connection_header_connected else R.string.connection_header_disconnected)
            setupButton.visibility = if (connected) View.GONE else View.VISIBLE
        })
        setupButton.setOnClickListener {
            // The setup start is recorded before the connect screen is opened.
            viewModel.trackSetupStarted()
            startActivity(Intent(requireContext(), ConnectActivity::class.java))
        }
    }
}
