// Stand-in seam for Bluetooth LE (no Bluetooth under Robolectric): RxBleClient.create(context), which
// BluetoothModule.provideRxBleClient calls, returns the stand-in client, which sees device.BleStandInDevice.
// Named in src/test/resources/robolectric.properties (shadows=).
package host;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;

import device.BleStandInClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.polidea.rxandroidble2.RxBleClient", isInAndroidSdk = false)
public class ShadowRxBleClient {

    @Implementation
    protected static RxBleClient create(Context context) {
        return new BleStandInClient();
    }
}
