/*
 * Displays the internet connection process's state. It observes the view model's state for as long
 * as the view lives and maps each state to the spinner and one of three status texts. onStart and
 * onStop begin and end the process, so it runs only while the fragment is started.
 */
package com.brirevik.spire.network.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.hide
import com.brirevik.spire.common.extensions.show
import com.brirevik.spire.network.connection.InternetConnectionProcessManager.State
import com.brirevik.spire.network.viewmodel.InternetConnectionViewModel
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

/**
 * Shows the progress of the internet connection process while the screen that holds it is
 * started; the process runs from onStart to onStop. Its members are set by
 * InternetConnectionInjector.
 */
class InternetConnectionFragment : Fragment() {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var viewModel: InternetConnectionViewModel

    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach, so both fields are set before any later callback
        // reads them.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_internet_connection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progress = view.findViewById<ProgressBar>(R.id.internet_connection_progress)
        val status = view.findViewById<TextView>(R.id.internet_connection_status_text)
        // Tied to viewLifecycleOwner, so delivery stops when the view is destroyed; a recreated
        // view gets its own observer and old views are never updated.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is State.Connected -> {
                    progress.hide()
                    status.setText(R.string.internet_connection_connected)
                }
                is State.ConnectionError, State.Unavailable, State.Unsupported -> {
                    progress.hide()
                    status.setText(R.string.internet_connection_failed)
                }
                else -> {
                    progress.show()
                    status.setText(R.string.internet_connection_connecting)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // No request is passed here, so whether cellular data may be used depends only on the app
        // setting.
        viewModel.startConnection()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopConnection()
    }
}
