/*
 * Defers a single requestLocationUpdates call to whatever thread runs it, with no minimum time or
 * distance between updates.
 */
package com.solderel;

import android.location.LocationListener;
import android.location.LocationManager;

class RequestLocationRunnable implements Runnable {
	RequestLocationRunnable(LocationManager _locationManager, String _provider, LocationListener _listener) {
		locationManager = _locationManager;
		provider = _provider;
		minTime = 0L;
		minDistance = 0.0f;
		listener = _listener;
	}
	
    public void run() {
    	// This overload, with no explicit Looper, needs one on the running thread, such as the
    	// main thread.
    	locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
    }
    
    LocationManager locationManager;
    String provider;
    long minTime;
    float minDistance;
    LocationListener listener;
}
