/*
 * Asks the network provider for a location and passes each fix to the engine. setActivity, then
 * Initialize, must run before RequestLocation, because both static fields are dereferenced there.
 * Each request builds a new listener and hands it, with the manager, to RequestLocationRunnable on
 * the UI thread.
 */
package com.solderel;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

class GalLocationManager {
	
	static LocationManager locationManager;
	
	static JupiterActivity activity;
	
	static void setActivity(JupiterActivity activity)
	{
		GalLocationManager.activity = activity;
	}

	static void Initialize ()
	{
		locationManager = (LocationManager) GalLocationManager.activity.getSystemService(Context.LOCATION_SERVICE);
	}
    static void RequestLocation()
    {
        class LocationListenerImp implements LocationListener
        {
            LocationListenerImp()
            {
            }
            
            /**
             * Passes longitude before latitude, then the fix time; the other callbacks ignore
             * provider changes.
             */
            public final void onLocationChanged(Location argLocation)
            {
                JupiterActivity.EngineLocationAcquired(argLocation.getLongitude(), argLocation.getLatitude(), argLocation.getTime());
            }
            
            public final void onStatusChanged(String argProvider, int argStatus, Bundle argExtra)
            {
            }
            
            public final void onProviderEnabled(String argProvider)
            {
            }
            
            public final void onProviderDisabled(String argProvider)
            {
            }
            
        }
        
        LocationListener listener = new LocationListenerImp();
        RequestLocationRunnable runnable = new RequestLocationRunnable(locationManager, LocationManager.NETWORK_PROVIDER, listener);
        activity.runOnUiThread(runnable);
    }
}
