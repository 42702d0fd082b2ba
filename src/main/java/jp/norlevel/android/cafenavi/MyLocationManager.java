package jp.norlevel.android.cafenavi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * 現在地の取得
 * Receives location updates from every enabled provider between startLocationReceiving and
 * stopLocationReceiving, and keeps the latest fix.
 */
class MyLocationManager implements LocationListener {
	private final LocationManager _lm;
	private Location _location = null;

	MyLocationManager(Context context) {
		_lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	void startLocationReceiving() {
		for (String provider : _lm.getProviders(true)) {
			_lm.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	void stopLocationReceiving() {
		_lm.removeUpdates(this);
	}

	/**
	 * @return the latest fix, else a last known one, or null when none is known
	 */
	Location getCurrentLocation() {
		if (_location == null) {
			for (String provider : _lm.getProviders(true)) {
				Location last = _lm.getLastKnownLocation(provider);
				if (last != null) {
					return last;
				}
			}
		}
		return _location;
	}

	@Override
	public void onLocationChanged(Location location) {
		_location = location;
	}
}
