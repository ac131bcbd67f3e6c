// Stand-in: the phone's handle on a Bluetooth LE device by MAC address (RxAndroidBle's RxBleDevice). It
// connects when BleStandInDevice.current() has that address; otherwise the connection fails like an
// out-of-range device (BleDisconnectedException, status 133).
package device;

import android.bluetooth.BluetoothDevice;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.subjects.BehaviorSubject;

final class BleStandInPeripheral implements RxBleDevice {
    private static final int GATT_ERROR = 133;

    private final String macAddress;
    private final BehaviorSubject<RxBleConnectionState> state = BehaviorSubject.createDefault(RxBleConnectionState.DISCONNECTED);
    private BleStandInConnection connection;
    private ObservableEmitter<RxBleConnection> emitter;

    BleStandInPeripheral(String macAddress) {
        this.macAddress = macAddress;
    }

    private BleStandInDevice device() {
        BleStandInDevice d = BleStandInDevice.current();
        return d != null && d.macAddress().equalsIgnoreCase(macAddress) ? d : null;
    }

    /** Emits the connection; disposing the subscription disconnects. */
    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        // autoConnect is ignored in this stub, unlike RxAndroidBle, where true keeps waiting for
        // the device to come into range instead of failing.
        return Observable.create(e -> {
            BleStandInConnection c;
            synchronized (this) {
                BleStandInDevice d = device();
                if (d == null || d.isStopped()) {
                    e.tryOnError(new BleDisconnectedException(macAddress, GATT_ERROR));
                    return;
                }
                if (connection != null) {
                    e.tryOnError(new BleAlreadyConnectedException(macAddress));
                    return;
                }
                state.onNext(RxBleConnectionState.CONNECTING);
                c = new BleStandInConnection(d, this);
                connection = c;
                emitter = e;
                d.attach(c);
                state.onNext(RxBleConnectionState.CONNECTED);
            }
            e.setCancellable(() -> c.close(false));
            e.onNext(c);
        });
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout timeout) {
        // The timeout is ignored in this stub, unlike RxAndroidBle, which fails the connection
        // attempt when it runs out.
        return establishConnection(autoConnect);
    }

    void connectionClosed(BleStandInConnection c, boolean deviceGone) {
        ObservableEmitter<RxBleConnection> e;
        synchronized (this) {
            if (connection != c) return;
            connection = null;
            e = emitter;
            emitter = null;
            state.onNext(RxBleConnectionState.DISCONNECTING);
            state.onNext(RxBleConnectionState.DISCONNECTED);
        }
        if (deviceGone && e != null) e.tryOnError(new BleDisconnectedException(macAddress, BleDisconnectedException.UNKNOWN_STATUS));
    }

    @Override
    public RxBleConnectionState getConnectionState() {
        return state.getValue();
    }

    @Override
    public Observable<RxBleConnectionState> observeConnectionStateChanges() {
        return state.distinctUntilChanged();
    }

    /** The advertised name while the device is there, else null (as Android gives for an unseen device). */
    @Override
    public String getName() {
        BleStandInDevice d = device();
        return d == null ? null : d.name();
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        // Throws in this stub, unlike RxAndroidBle, which returns the Android device it wraps.
        throw new UnsupportedOperationException("BLE stand-in: no android BluetoothDevice behind it");
    }

    @Override
    public String toString() {
        return "BleStandInPeripheral(" + macAddress + ")";
    }
}
