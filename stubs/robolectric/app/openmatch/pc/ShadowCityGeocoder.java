/* Stand-in for the device's geocoder: registered as a Robolectric shadow in robolectric.properties,
 * it gives every Geocoder instance the same answer (Robolectric's own answers per instance). */
package app.openmatch.pc;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowCityGeocoder {
    static volatile List<Address> answer = List.of();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return answer;
    }
}
