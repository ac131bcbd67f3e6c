// Stand-in: the phone's GATT connection to BleStandInDevice, as RxAndroidBle's RxBleConnection. Reads and
// writes go straight to the device's state; notifications arrive on the device's own thread. Members the
// app doesn't call throw UnsupportedOperationException.
package device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble2.ConnectionParameters;
import com.polidea.rxandroidble2.NotificationSetupMode;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleCustomOperation;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.internal.Priority;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

final class BleStandInConnection implements RxBleConnection {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BleStandInDevice device;
    private final BleStandInPeripheral peripheral;
    private final Map<UUID, PublishSubject<byte[]>> notifications = new ConcurrentHashMap<>();
    private final CompletableSubject closed = CompletableSubject.create();
    private volatile int mtu = GATT_MTU_MINIMUM;

    BleStandInConnection(BleStandInDevice device, BleStandInPeripheral peripheral) {
        this.device = device;
        this.peripheral = peripheral;
    }

    /** Ends the connection; deviceGone: the device went away (the app sees BleDisconnectedException). */
    void close(boolean deviceGone) {
        if (closed.hasComplete()) return;
        device.detach(this);
        peripheral.connectionClosed(this, deviceGone);
        closed.onComplete();
        for (PublishSubject<byte[]> s : notifications.values()) s.onComplete();
    }

    /** From the device's thread: one notification. */
    void deliver(UUID uuid, byte[] value) {
        PublishSubject<byte[]> s = notifications.get(uuid);
        if (s != null && !closed.hasComplete()) s.onNext(value);
    }

    private BleDisconnectedException disconnected() {
        return new BleDisconnectedException(device.macAddress(), BleDisconnectedException.UNKNOWN_STATUS);
    }

    private void checkOpen() {
        if (closed.hasComplete()) throw disconnected();
    }

    // ---- what the app calls

    @Override
    public Single<byte[]> readCharacteristic(UUID uuid) {
        // This runs on the subscribing thread with no queue, so calls may overlap; the library
        // queues GATT operations and runs them one at a time.
        return Single.fromCallable(() -> {
            checkOpen();
            return device.read(uuid);
        });
    }

    @Override
    public Single<byte[]> readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return readCharacteristic(characteristic.getUuid());
    }

    @Override
    public Single<byte[]> writeCharacteristic(UUID uuid, byte[] data) {
        return Single.fromCallable(() -> {
            checkOpen();
            device.write(uuid, data);
            return data;
        });
    }

    @Override
    public Single<byte[]> writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        return writeCharacteristic(characteristic.getUuid(), data);
    }

    /** Emits the stream of the characteristic's notifications once they are on; errors when the connection ends. */
    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid) {
        return Observable.defer(() -> {
            checkOpen();
            // This is called on every subscription and never undone on dispose; the library writes
            // the client configuration descriptor for the first subscriber and clears it after the
            // last one leaves.
            device.notificationsEnabled(uuid);
            PublishSubject<byte[]> subject = notifications.computeIfAbsent(uuid, u -> PublishSubject.create());
            return Observable.just(subject.hide())
                    .concatWith(closed.andThen(Observable.error(disconnected())));
        });
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid, NotificationSetupMode mode) {
        return setupNotification(uuid);
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic) {
        return setupNotification(characteristic.getUuid());
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic, NotificationSetupMode mode) {
        return setupNotification(characteristic.getUuid());
    }

    /** The device's notifying characteristics indicate as well. */
    @Override
    public Observable<Observable<byte[]>> setupIndication(UUID uuid) {
        // This gives the same stream as a notification, so mixing both on one characteristic is
        // allowed here; the library fails that with BleConflictingNotificationAlreadySetException.
        return setupNotification(uuid);
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(UUID uuid, NotificationSetupMode mode) {
        return setupNotification(uuid);
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic) {
        return setupNotification(characteristic.getUuid());
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic, NotificationSetupMode mode) {
        return setupNotification(characteristic.getUuid());
    }

    /** One primary service (SpireUuids.advertisementUuid) with every characteristic of the device. */
    @Override
    public Single<RxBleDeviceServices> discoverServices() {
        return Single.fromCallable(() -> {
            checkOpen();
            BluetoothGattService service = new BluetoothGattService(BleStandInDevice.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID uuid : device.characteristics()) {
                int p = device.propertiesOf(uuid);
                int props = 0, perms = 0;
                if ((p & BleStandInDevice.READ) != 0) {
                    props |= BluetoothGattCharacteristic.PROPERTY_READ;
                    perms |= BluetoothGattCharacteristic.PERMISSION_READ;
                }
                if ((p & BleStandInDevice.WRITE) != 0) {
                    props |= BluetoothGattCharacteristic.PROPERTY_WRITE;
                    perms |= BluetoothGattCharacteristic.PERMISSION_WRITE;
                }
                if ((p & BleStandInDevice.NOTIFY) != 0) {
                    props |= BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;
                }
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, props, perms);
                if ((p & BleStandInDevice.NOTIFY) != 0) {
                    c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                }
                service.addCharacteristic(c);
            }
            return new RxBleDeviceServices(Collections.singletonList(service));
        });
    }

    @Override
    public Single<RxBleDeviceServices> discoverServices(long timeout, TimeUnit unit) {
        return discoverServices();
    }

    @Override
    public Single<BluetoothGattCharacteristic> getCharacteristic(UUID uuid) {
        return discoverServices().flatMap(services -> services.getCharacteristic(uuid));
    }

    @Override
    public Single<Integer> requestMtu(int mtu) {
        return Single.fromCallable(() -> {
            checkOpen();
            // The result is the request clamped to 23..517, so 1000 gives 517 and 10 gives 23; the
            // library returns the MTU the peripheral agreed to.
            this.mtu = Math.max(GATT_MTU_MINIMUM, Math.min(GATT_MTU_MAXIMUM, mtu));
            return this.mtu;
        });
    }

    @Override
    public int getMtu() {
        return mtu;
    }

    @Override
    public Single<Integer> readRssi() {
        return Single.fromCallable(() -> {
            checkOpen();
            return device.options().rssi;
        });
    }

    @Override
    public Completable requestConnectionPriority(int priority, long delay, TimeUnit unit) {
        // Priority and delay are ignored here and the call completes at once; the library waits
        // out the given delay after the request.
        return Completable.fromAction(this::checkOpen);
    }

    @Override
    public Observable<ConnectionParameters> observeConnectionParametersUpdates() {
        return Observable.never();
    }

    // ---- not used by the app

    @Override
    public LongWriteOperationBuilder createNewLongWriteBuilder() {
        throw new UnsupportedOperationException("BLE stand-in: long writes are not served");
    }

    @Override
    public Single<byte[]> readDescriptor(UUID service, UUID characteristic, UUID descriptor) {
        throw new UnsupportedOperationException("BLE stand-in: descriptors are not served");
    }

    @Override
    public Single<byte[]> readDescriptor(BluetoothGattDescriptor descriptor) {
        throw new UnsupportedOperationException("BLE stand-in: descriptors are not served");
    }

    @Override
    public Completable writeDescriptor(UUID service, UUID characteristic, UUID descriptor, byte[] data) {
        throw new UnsupportedOperationException("BLE stand-in: descriptors are not served");
    }

    @Override
    public Completable writeDescriptor(BluetoothGattDescriptor descriptor, byte[] data) {
        throw new UnsupportedOperationException("BLE stand-in: descriptors are not served");
    }

    @Override
    public <T> Observable<T> queue(RxBleCustomOperation<T> operation) {
        throw new UnsupportedOperationException("BLE stand-in: custom operations are not served");
    }

    @Override
    public <T> Observable<T> queue(RxBleCustomOperation<T> operation, Priority priority) {
        throw new UnsupportedOperationException("BLE stand-in: custom operations are not served");
    }

    @Override
    public String toString() {
        return "BleStandInConnection(" + device.macAddress() + ")";
    }
}
