// Stand-in: RxAndroidBle's RxBleClient as a phone with Bluetooth on and every permission granted would
// answer, seeing only BleStandInDevice.current() (none running: scans find nothing). RxBleClient.create
// returns it under Robolectric (host.ShadowRxBleClient).
package device;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.IsConnectable;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class BleStandInClient extends RxBleClient {
    /** How often the device's advertisement is seen while scanning. */
    public static final long ADVERTISING_INTERVAL_MS = 250;

    private final Map<String, BleStandInPeripheral> peripherals = new ConcurrentHashMap<>();

    @Override
    public RxBleDevice getBleDevice(String macAddress) {
        return peripheral(macAddress);
    }

    private BleStandInPeripheral peripheral(String macAddress) {
        // Any string is accepted here, and case is folded so both spellings share one peripheral;
        // the library hands the address to BluetoothAdapter.getRemoteDevice, which throws
        // IllegalArgumentException unless it is a valid upper-case address.
        return peripherals.computeIfAbsent(macAddress.toUpperCase(java.util.Locale.ROOT), BleStandInPeripheral::new);
    }

    /** While subscribed, a ScanResult each advertising interval for the running device if it matches a filter (or none given). */
    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings settings, ScanFilter... filters) {
        boolean firstMatchOnly = settings != null && settings.getCallbackType() == ScanSettings.CALLBACK_TYPE_FIRST_MATCH;
        Observable<ScanResult> results = Observable.interval(0, ADVERTISING_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .flatMapMaybe(tick -> {
                    BleStandInDevice d = BleStandInDevice.current();
                    if (d == null || d.isStopped() || !matches(d, filters)) return Maybe.<ScanResult>empty();
                    return Maybe.just(new ScanResult(peripheral(d.macAddress()), d.options().rssi, System.nanoTime(),
                            firstMatchOnly ? ScanCallbackType.CALLBACK_TYPE_FIRST_MATCH : ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES,
                            new BleStandInScanRecord(d.name()), IsConnectable.CONNECTABLE));
                });
        return firstMatchOnly ? results.distinct(r -> r.getBleDevice().getMacAddress()) : results;
    }

    private static boolean matches(BleStandInDevice d, ScanFilter... filters) {
        if (filters == null || filters.length == 0) return true;
        for (ScanFilter f : filters) {
            if (f == null) return true;
            if (f.getServiceUuid() != null && !uuidMatches(f.getServiceUuid().getUuid(),
                    f.getServiceUuidMask() == null ? null : f.getServiceUuidMask().getUuid())) continue;
            if (f.getDeviceAddress() != null && !f.getDeviceAddress().equalsIgnoreCase(d.macAddress())) continue;
            if (f.getDeviceName() != null && !f.getDeviceName().equals(d.name())) continue;
            if (f.getServiceDataUuid() != null || f.getManufacturerId() >= 0 || f.getServiceSolicitationUuid() != null) continue;
            return true;
        }
        return false;
    }

    private static boolean uuidMatches(UUID wanted, UUID mask) {
        UUID have = BleStandInDevice.SERVICE;
        if (mask == null) return have.equals(wanted);
        return ((have.getMostSignificantBits() ^ wanted.getMostSignificantBits()) & mask.getMostSignificantBits()) == 0
                && ((have.getLeastSignificantBits() ^ wanted.getLeastSignificantBits()) & mask.getLeastSignificantBits()) == 0;
    }

    @Override
    public State getState() {
        return State.READY;
    }

    /** Emits changes only (as RxAndroidBle does); this phone's state never changes. */
    @Override
    public Observable<State> observeStateChanges() {
        return Observable.never();
    }

    @Override
    public boolean isScanRuntimePermissionGranted() {
        return true;
    }

    @Override
    public boolean isConnectRuntimePermissionGranted() {
        return true;
    }

    @Override
    public String[] getRecommendedScanRuntimePermissions() {
        // This is fixed whatever the API level; RxAndroidBle chooses by SDK level and returns
        // location permissions before Android 12.
        return new String[] {"android.permission.BLUETOOTH_SCAN"};
    }

    @Override
    public String[] getRecommendedConnectRuntimePermissions() {
        return new String[] {"android.permission.BLUETOOTH_CONNECT"};
    }

    /** Nothing is bonded: the app pairs by its own protocol. */
    @Override
    public Set<RxBleDevice> getBondedDevices() {
        return new HashSet<>();
    }

    @Override
    public Set<RxBleDevice> getConnectedPeripherals() {
        Set<RxBleDevice> connected = new HashSet<>();
        for (BleStandInPeripheral p : peripherals.values()) {
            if (p.getConnectionState() == com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState.CONNECTED) connected.add(p);
        }
        return connected;
    }

    @Override
    public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        throw new UnsupportedOperationException("BLE stand-in: legacy scan is not served, use scanBleDevices(ScanSettings, ScanFilter...)");
    }

    @Override
    public BackgroundScanner getBackgroundScanner() {
        throw new UnsupportedOperationException("BLE stand-in: no background scanner");
    }
}
