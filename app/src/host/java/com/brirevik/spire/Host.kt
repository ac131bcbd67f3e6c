package com.brirevik.spire

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.di.AppModule
import com.brirevik.spire.factory.ProjectSession
import com.brirevik.spire.firmware.data.SpireDeviceVersionInfo
import com.brirevik.spire.project.ui.ProjectActivity
import com.brirevik.spire.project.ui.ProjectListActivity
import com.brirevik.spire.remote.SpireRemoteService
import com.brirevik.spire.remote.data.MachineVersion
import com.brirevik.spire.remote.data.SpireDeviceInformation
import com.brirevik.spire.remote.devices.SpireDeviceStore
import device.StandInDevice
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.concurrent.TimeUnit

/** What Android does for the app under Robolectric, shared by the start (StartApp) and the tests. */
object Host {

    /**
     * Android's part for the app: the phone's free storage is this machine's (Robolectric's StatFs
     * reports none), and Android creates the app's bound service when the app binds it (Robolectric
     * only hands on a binder it was given). The phone has Bluetooth LE. It is on its home Wi-Fi network with
     * internet there (onHomeWifi). Its registration and firmware servers are the stand-ins on this
     * machine (StandInServers), unless the caller started its own. Returns the service.
     */
    fun phone(app: Application): SpireRemoteService {
        if (System.getProperty(servers.FirmwareServer.URL_PROPERTY) == null) servers.StandInServers.start()
        val freeBlocks = (File(app.filesDir.path).usableSpace / 4096).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        ShadowStatFs.registerStats("/", freeBlocks, freeBlocks, freeBlocks)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        onHomeWifi(app)
        val service = Robolectric.buildService(SpireRemoteService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SpireRemoteService::class.java), service.onBind(null))
        return service
    }

    /** The home Wi-Fi network the phone is on (one of those the stand-in device sees, BleStandInDevice). */
    const val HOME_SSID = "StandIn Home"

    /**
     * The phone is on a home Wi-Fi network with internet there (Robolectric's phone has Wi-Fi on but
     * not connected): Wi-Fi is the active, validated network, and WifiManager names its SSID.
     */
    private fun onHomeWifi(app: Application) {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, true)
        val wifi = ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI)
        connectivity.addNetwork(wifi, wifiInfo)
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo)
        connectivity.setActiveNetworkInfo(wifiInfo)
        connectivity.setNetworkCapabilities(wifi, ShadowNetworkCapabilities.newInstance().also { caps ->
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
                NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED,
                NetworkCapabilities.NET_CAPABILITY_FOREGROUND).forEach { shadowOf(caps).addCapability(it) }
        })
        val wifiManager = app.getSystemService(WifiManager::class.java)
        @Suppress("DEPRECATION")
        wifiManager.isWifiEnabled = true
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID(HOME_SSID)
            shadowOf(it).setBSSID("02:00:00:00:00:01")
            shadowOf(it).setSupplicantState(SupplicantState.COMPLETED)
            shadowOf(it).setNetworkId(1)
        })
    }

    /** The phone remembers [device] as set up before (paired and registered), as the Bluetooth set-up leaves it. */
    fun rememberDevice(app: Application, device: StandInDevice) {
        val prefs = app.getSharedPreferences(app.getString(R.string.app_name), Application.MODE_PRIVATE)
        SpireDeviceStore(prefs, AppModule.provideMoshi()).registerSpireDevice(SpireDeviceInformation(
            device.uniqueId(), "", device.serialNumber(),
            SpireDeviceVersionInfo(device.firmwareVersion(), device.apiVersion(), false, 0),
            MachineVersion.parse(device.machineName())!!))
    }

    /**
     * Runs the main looper as the phone would, its clock keeping pace with real time (the device and
     * the network run in real time), until [done] or [seconds] have passed; returns [done]'s last answer.
     */
    fun waitFor(seconds: Double, done: () -> Boolean): Boolean {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    /** A project opened as a user opens it: the connect screen, the project list's session, the project screen. */
    class OpenedProject(val connect: ActivityController<ConnectActivity>, val service: SpireRemoteService, val session: ProjectSession,
                        val activity: ProjectActivity) {
        /** Closes the connect screen, which would otherwise look for the recorder again and meet the next one. */
        fun close() {
            connect.pause().stop().destroy()
        }
    }

    /**
     * Connects the phone to [device] from ConnectActivity and opens its project [id] from the project
     * list once the link is up (so the project is the device's, not a local copy).
     */
    fun openProject(app: Application, device: StandInDevice, id: String): OpenedProject {
        rememberDevice(app, device)
        val service = phone(app)
        val connect = Robolectric.buildActivity(ConnectActivity::class.java).setup()
        var next: Intent? = null
        check(waitFor(30.0) { next = shadowOf(connect.get()).nextStartedActivity; next != null }) { "not connected" }
        val list = Robolectric.buildActivity(ProjectListActivity::class.java, next).setup().get()
        val session = ViewModelProvider(list, list.viewModelFactory)[ProjectSession::class.java]
        check(waitFor(30.0) { session.isRemoteConnected && session.projectList.value?.items?.any { it.projectId == id } == true }) { "no $id" }
        session.openProject(session.projectList.value!!.items.first { it.projectId == id }) { ProjectActivity.start(list) }
        var intent: Intent? = null
        check(waitFor(30.0) { intent = shadowOf(list).nextStartedActivity; intent != null }) { "opened: ${session.loadEvents.value}" }
        return OpenedProject(connect, service, session, Robolectric.buildActivity(ProjectActivity::class.java, intent).setup().get())
    }
}
