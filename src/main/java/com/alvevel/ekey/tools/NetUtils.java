/*
 * A single location check that is true when either the GPS or the network provider is enabled.
 */
package com.alvevel.ekey.tools;

import android.content.Context;
import android.location.LocationManager;

public class NetUtils {

    /**
     * Whether location is on, by GPS or by network.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network-based location alone is enough to return true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
