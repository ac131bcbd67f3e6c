package com.brirevik.spire

import android.app.Application
import android.content.ComponentName
import com.brirevik.spire.di.AppModule
import com.brirevik.spire.firmware.data.SpireDeviceVersionInfo
import com.brirevik.spire.remote.SpireRemoteService
import com.brirevik.spire.remote.data.MachineVersion
import com.brirevik.spire.remote.data.SpireDeviceInformation
import com.brirevik.spire.remote.devices.SpireDeviceStore
import device.StandInDevice
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.concurrent.TimeUnit

/** What Android does for the app under Robolectric, shared by the start (StartApp) and the tests. */
object Host {

    /**
     * Android's part for the app: the phone's free storage is this machine's (Robolectric's StatFs
     * reports none), and Android creates the app's bound service when the app binds it (Robolectric
     * only hands on a binder it was given). Returns the service.
     */
    fun phone(app: Application): SpireRemoteService {
        val freeBlocks = (File(app.filesDir.path).usableSpace / 4096).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        ShadowStatFs.registerStats("/", freeBlocks, freeBlocks, freeBlocks)
        val service = Robolectric.buildService(SpireRemoteService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SpireRemoteService::class.java), service.onBind(null))
        return service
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
}
