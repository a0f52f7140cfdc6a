/*
 * Tracks the device position from the GPS and network providers. startUsingGPS registers this
 * listener with each enabled provider and seeds the position from a last known fix.
 * onLocationChanged replaces that position on every update, and the getters read it, giving 0.0
 * when there is none. stopUsingGPS unregisters from both providers in one call. canGetLocation
 * reflects provider state only as of the last start, and showSettingsAlert lets the user open the
 * location settings.
 */
package com.evvivia.mapandchart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Follows the GPS and network providers for GPS mode. A missing fix reads as 0,0, which
 * CheckUseGPS treats as no position.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Minimum time and distance between updates, used for both provider registrations.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000; // 1 second
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 metre

	private final Context mContext;
	private final LocationManager locationManager;
	private Location location;
	private boolean canGetLocation = false;

	public GPSTracker(Context context) {
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Requests updates from each enabled provider and starts from the last known location, the
	 * GPS one first.
	 */
	public void startUsingGPS() {
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		canGetLocation = isGPSEnabled || isNetworkEnabled;
		// Cleared so that a fix from an earlier start is not reused when neither provider has a
		// last known location.
		location = null;
		if (isGPSEnabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			// The GPS fix is tried first; it may be null, and then the network fix below is used.
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (isNetworkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
	}

	public void stopUsingGPS() {
		// One call is enough because the same listener was registered with both providers.
		locationManager.removeUpdates(this);
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		// With no fix both getters give 0.0, so a start with no last known location reads as 0,0
		// until the first update arrives.
		return location != null ? location.getLatitude() : 0.0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0.0;
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		// Updates from either provider overwrite the same field, so the newest fix wins whatever
		// its source.
		location = newLocation;
	}

	/**
	 * Offers the location source settings when no provider is enabled.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(R.string.GPS_settings);
		alertDialog.setMessage(R.string.GPS_settings_ask);
		alertDialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
