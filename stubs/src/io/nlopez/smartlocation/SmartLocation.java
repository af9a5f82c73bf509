// Small replacement for the SmartLocation library (not served): the location state and the last
// known location, read from the platform LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class SmartLocation {

	private final Context context;

	private SmartLocation(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SmartLocation with(Context context) {
		return new SmartLocation(context);
	}

	public LocationControl location() {
		return new LocationControl((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	public static class LocationControl {

		private final LocationManager manager;

		LocationControl(LocationManager manager) {
			this.manager = manager;
		}

		public LocationState state() {
			return new LocationState(manager);
		}

		// The newest fix any provider holds, or null without one (or without permission).
		public Location getLastLocation() {
			Location best = null;
			try {
				for (String provider : manager.getAllProviders()) {
					Location location = manager.getLastKnownLocation(provider);
					if (location != null && (best == null || location.getTime() > best.getTime())) {
						best = location;
					}
				}
			} catch (SecurityException e) {
				return null;
			}
			return best;
		}
	}

	public static class LocationState {

		private final LocationManager manager;

		LocationState(LocationManager manager) {
			this.manager = manager;
		}

		public boolean isGpsAvailable() {
			return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
	}
}
