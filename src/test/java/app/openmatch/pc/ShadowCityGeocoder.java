package app.openmatch.pc;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric's geocoder answers per instance: this one gives every instance the same answer. */
@Implements(Geocoder.class)
public class ShadowCityGeocoder {
    static volatile List<Address> answer = List.of();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return answer;
    }
}
