/*
 * Latitude and longitude pair that can be built from an Android Location and round-tripped through
 * a Bundle under two fixed keys.
 */
package com.dravitro.smartalarm.c;

import android.location.Location;
import android.os.Bundle;

public class SimpleLocation {
	public final double latitude, longitude;

	public SimpleLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public SimpleLocation(Location loc) {
		this.latitude = loc.getLatitude();
		this.longitude = loc.getLongitude();
	}
	
	public static SimpleLocation fromBundle(Bundle bundle) {
		final double lat = bundle.getDouble("simple_location_location", -1);
		final double lon = bundle.getDouble("simple_location_longitude", -1);
		// -1 marks a missing key, so a stored coordinate of exactly -1 also reads back as null.
		if (lat == -1 || lon == -1) {
			return null;
		}

		return new SimpleLocation(lat, lon);
	}
	
	public void saveToBundle(Bundle targetBundle) {
		targetBundle.putDouble("simple_location_location", latitude);
		targetBundle.putDouble("simple_location_longitude", longitude);
	}
}
