/*
 * Starts and binds the remote service, then ties its lifetime to the connection-state LiveData
 * passed in. bindService starts the service (as a foreground service from Android O) and binds to
 * it. Once the binder turns out to be the service's LocalBinder, onServiceBound begins observing
 * the connection state and publishes Bound. A Disconnected state then unbinds, stops observing and
 * publishes Unbound, and unexpected loss of the binding does the same. LiveData setValue and
 * observeForever must run on the main thread, which is where ServiceConnection callbacks arrive.
 */
package com.brirevik.spire.remote

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.brirevik.spire.common.utils.zerror
import timber.log.Timber

class SpireRemoteServiceManager(
        private val context: Context,
        private val spireRemoteConnectionState: LiveData<ConnectionState>) {

    sealed class SpireRemoteServiceBindingState {
        object Bound : SpireRemoteServiceBindingState()
        object Unbound : SpireRemoteServiceBindingState()
    }

    private val bindingStateData = MutableLiveData<SpireRemoteServiceBindingState>()
    val bindingState: LiveData<SpireRemoteServiceBindingState>
        get() = bindingStateData

    /**
     * Holds the last state seen and is kept across unbinds, so handleConnectionState can ignore
     * repeated Disconnected values.
     */
    private var connectionState: ConnectionState? = null
    private var serviceLiveData: LiveData<ConnectionState>? = null

    private val observer = object : Observer<ConnectionState> {
        override fun onChanged(t: ConnectionState) {
            t?.let { handleConnectionState(it) } ?: return
        }
    }

    fun handleConnectionState(connectionState: ConnectionState) {
        Timber.d("handleConnectionState - $connectionState")
        when (connectionState) {
            is ConnectionState.Disconnected -> {

                // Example: after a Disconnected value unbinds, rebinding makes observeForever
                // redeliver the current value at once. If that value is still Disconnected, this
                // check returns and the new binding stays.
                if (this.connectionState is ConnectionState.Disconnected) return
                Timber.d("disconnected - unbind")
                unbindService()
            }
            else -> {}
        }

        this.connectionState = connectionState
    }

    private val serviceConnection = object : ServiceConnection  {
        // Guards unbindService so that context.unbindService is only called while a binding is
        // registered, because Android throws for a connection that is not registered.
        var bound = false

        override fun onBindingDied(name: ComponentName?) {
            zerror("Service binding unexpectedly died")
            unbindService()

            bound = false
        }

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            bound = true
            onServiceBound(service)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            zerror("Service has unexpectedly disconnected")
            unbindService()

            bound = false
        }
    }

    private fun observeConnectionState(source: LiveData<ConnectionState>?) {
        serviceLiveData = source
        serviceLiveData?.observeForever(observer)
    }

    private fun stopObserving() {
        serviceLiveData?.removeObserver(observer)
        serviceLiveData = null
    }

    fun bindService() {
        val intent = Intent(context, SpireRemoteService::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }

        // BIND_AUTO_CREATE creates the service if needed. The bound flag is set only when
        // onServiceConnected arrives.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    fun unbindService() {
        Timber.d("unbind spire remote service")
        if (serviceConnection.bound) {
            context.unbindService(serviceConnection)
            serviceConnection.bound = false
        }

        stopObserving()
        bindingStateData.value = SpireRemoteServiceBindingState.Unbound
    }

    fun onServiceBound(service: IBinder) {
        (service as? SpireRemoteService.LocalBinder)?.service?.let {
            observeConnectionState(spireRemoteConnectionState)
            bindingStateData.value = SpireRemoteServiceBindingState.Bound
            return
        }

        zerror("SpireConnectionService was null")
    }
}
