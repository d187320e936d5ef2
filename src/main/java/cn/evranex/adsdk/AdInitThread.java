package cn.evranex.adsdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Starts the SDK: reads the phone's last known location, which the ad requests send.
 */
public class AdInitThread extends Thread {
	private final Context context;
	private volatile String latLng = "";

	public AdInitThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					latLng = location.getLatitude() + "," + location.getLongitude();
					return;
				}
			}
		} catch (SecurityException e) {
			// the app may not read the location
		}
	}

	/** "latitude,longitude", or empty when unknown. */
	public String getLatLng() {
		return latLng;
	}
}
