// Stand-in for the phone's Google Play services location settings check (no Play services under
// Robolectric): LocationServices.getSettingsClient(context) returns a client that answers from the
// phone's own location settings (LocationManager): usable when GPS or network location is on, else
// RESOLUTION_REQUIRED with the system's location settings screen as the resolution.
// Named in src/test/resources/robolectric.properties (shadows=).
package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.location.LocationServices", isInAndroidSdk = false)
public class ShadowLocationServices {

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        return new HostSettingsClient(context.getApplicationContext());
    }

    static class HostSettingsClient implements SettingsClient {
        private final Context context;

        HostSettingsClient(Context context) {
            this.context = context;
        }

        @Override
        public com.google.android.gms.tasks.Task<LocationSettingsResponse> checkLocationSettings(
                com.google.android.gms.location.LocationSettingsRequest request) {
            // The request is ignored here; only whether the GPS or network provider is on decides
            // the answer. Play services instead checks the settings that the request asks for.
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gps || network) {
                LocationSettingsStates states = new LocationSettingsStates(gps, network, false, true, true, false);
                return Tasks.forResult(new LocationSettingsResponse(
                        new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
            }
            PendingIntent settings = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, settings)));
        }

        @Override
        public com.google.android.gms.common.api.internal.ApiKey<com.google.android.gms.common.api.Api.ApiOptions.NoOptions> getApiKey() {
            // This throws, whereas the SettingsClient that Play services returns gives its API
            // key.
            throw new UnsupportedOperationException("no Play services API key on this host");
        }
    }
}
