/*
 * Reverse-geocodes one location on the geocoder thread: the locality of the first address, or null
 * when the geocoder finds none.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;
import java.util.concurrent.Callable;

public final class GeocodeCityTask implements Callable<String> {
    public final Geocoder geocoder;
    public final Location location;

    public GeocodeCityTask(Geocoder geocoder, Location location) {
        this.geocoder = geocoder;
        this.location = location;
    }

    @Override
    public final String call() throws Exception {
        List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        if (list == null || list.isEmpty()) return null;
        return list.get(0).getLocality();
    }
}
