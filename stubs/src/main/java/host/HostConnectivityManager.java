// Stand-in for the phone's connectivity service under Robolectric, the app's host here. Robolectric's
// ShadowConnectivityManager only tells a registered callback about a network when the network's
// capabilities are set after the callback was registered; Android tells it at once about every network
// already up that satisfies its request (onAvailable, onCapabilitiesChanged). This does the same on
// registerNetworkCallback / requestNetwork, so a phone that is already on a network (Host.phone) is seen
// by the app's network requests. The rest is Robolectric's ShadowConnectivityManager.
package host;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowConnectivityManager;

@Implements(ConnectivityManager.class)
public class HostConnectivityManager extends ShadowConnectivityManager {

    @Implementation
    @Override
    protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback, Handler handler) {
        super.registerNetworkCallback(request, callback, handler);
        announceNetworks();
    }

    /** Every network that is up is announced again; callbacks whose request it satisfies learn of it. */
    private void announceNetworks() {
        for (Network network : getAllNetworks()) {
            NetworkCapabilities capabilities = getNetworkCapabilities(network);
            android.net.NetworkInfo info = getNetworkInfo(network);
            if (capabilities != null && info != null && info.isConnected()) {
                setNetworkCapabilities(network, capabilities);
            }
        }
    }

    @Resetter
    public static void reset() {
        ShadowConnectivityManager.reset();
    }
}
