// Stand-in: the advertisement of BleStandInDevice (flags, the service UUID the app scans for, its name).
package device;

import android.os.ParcelUuid;
import android.util.SparseArray;

import com.polidea.rxandroidble2.scan.ScanRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Advertisement contents are fixed in this stub (one service UUID, set flags, no manufacturer or
 * service data), unlike RxAndroidBle, which parses them from the bytes received in a scan.
 */
final class BleStandInScanRecord implements ScanRecord {
    private static final int FLAGS = 0x06; // LE general discoverable, BR/EDR not supported
    private final String name;

    BleStandInScanRecord(String name) {
        this.name = name;
    }

    @Override public int getAdvertiseFlags() { return FLAGS; }
    @Override public List<ParcelUuid> getServiceUuids() { return Collections.singletonList(new ParcelUuid(BleStandInDevice.SERVICE)); }
    @Override public List<ParcelUuid> getServiceSolicitationUuids() { return Collections.emptyList(); }
    @Override public SparseArray<byte[]> getManufacturerSpecificData() { return new SparseArray<>(); }
    @Override public byte[] getManufacturerSpecificData(int manufacturerId) { return null; }
    @Override public Map<ParcelUuid, byte[]> getServiceData() { return Collections.emptyMap(); }
    @Override public byte[] getServiceData(ParcelUuid uuid) { return null; }
    @Override public int getTxPowerLevel() { return Integer.MIN_VALUE; }
    @Override public String getDeviceName() { return name; }

    /** The raw advertisement: flags, complete list of 128-bit service UUIDs, complete local name. */
    @Override
    public byte[] getBytes() {
        byte[] n = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(3 + 18 + (n.length > 0 ? 2 + n.length : 0)).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 2).put((byte) 0x01).put((byte) FLAGS);
        b.put((byte) 17).put((byte) 0x07);
        b.putLong(BleStandInDevice.SERVICE.getLeastSignificantBits()).putLong(BleStandInDevice.SERVICE.getMostSignificantBits());
        if (n.length > 0) b.put((byte) (n.length + 1)).put((byte) 0x09).put(n);
        return b.array();
    }
}
