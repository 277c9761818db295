/*
 * Tracks the device position by combining a LocationListener, which pushes fixes into the shared
 * userLoc field, with on-demand polling of every enabled provider. The constructor wires up the
 * listener. When fine or coarse permission is already held, it also starts GPS and network
 * updates. startListening and stopListening can attach or detach the same listener later.
 * getUserPosition returns the last known fix with the smallest accuracy radius, or, without
 * permission, shows a dialog leading to the app's settings screen. Each call that touches
 * LocationManager checks permission first.
 */
package uk.co.rennovik.android.Services;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class LocationService
{
    private Context _context;
    private LocationListener locationListener;
    private LocationManager locationManager;
    /**
     * Written both by the listener callback and by getUserPosition, so it holds whichever wrote
     * last; it stays null after construction when permission was missing.
     */
    private Location userLoc;

    public LocationService (Context c, LocationManager lm) {
        _context = c;

        // Kept even without permission at construction, so later calls work once it is granted.
        locationManager = lm;
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                setUserPosition(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };

        // Without permission no updates are requested here, so startListening must be called once
        // permission is granted.
        if (CanIUseLocationServices()) {
            userLoc = new Location("User Location");
            startListening();
        }
    }

    /**
     * True when either the fine or the coarse permission is granted, so coarse alone is enough for
     * every guarded call.
     */
    public boolean CanIUseLocationServices() {
        return ActivityCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void startListening() {
        try {
            if (CanIUseLocationServices()) {
                // A zero minimum time and distance ask for every update each provider produces,
                // and both providers feed the same listener.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
        }
        catch(SecurityException se) {
            se.printStackTrace();
        }
    }

    public void stopListening() {
        try {
            if (CanIUseLocationServices()) {
                // Detaches the listener from all providers at once; if permission was revoked in
                // the meantime, nothing is removed.
                locationManager.removeUpdates(locationListener);
            }
        }
        catch(SecurityException se) {
            se.printStackTrace();
        }
    }

    public void setUserPosition(Location loc) {
        userLoc = loc;
    }

    public Location getUserPosition() {
        try {
            if (CanIUseLocationServices()) { //execute our method for checking permissions
                List<String> providers = locationManager.getProviders(true);
                /* Pick the most accurate last known location over all enabled providers */
                userLoc = null;
                for (String provider : providers) {
                    // Also asks for a fresh fix, which arrives later through the listener and
                    // replaces userLoc then; it does not change this call's result.
                    locationManager.requestSingleUpdate(provider, locationListener, Looper.myLooper());
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l == null) {
                        continue;
                    }
                    // getAccuracy is a radius in metres, so smaller is better: a 15 m network fix
                    // replaces a 40 m GPS fix.
                    if (userLoc == null || l.getAccuracy() < userLoc.getAccuracy()) {
                        userLoc = l;
                    }
                }
            }
            else {
                // Shown on every call made without permission; userLoc keeps its previous value
                // and is returned unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage("You have not allowed this app to use your location. Please enable it to use this feature")
                        .setTitle("Use your Location");

                builder.setPositiveButton("Allow Location", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent myIntent = new Intent();
                        myIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        myIntent.addCategory("android.intent.category.DEFAULT");
                        myIntent.setData(Uri.parse("package:" + _context.getPackageName()));
                        // NEW_TASK allows the settings screen to be started from a context that is
                        // not an Activity.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        _context.startActivity(myIntent);
                    }
                });
                builder.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        catch (Exception e) {
            //fall back to a fixed default location if we can't get it.
            e.printStackTrace();
            // If the loop already stored a provider fix, only its latitude and longitude are
            // replaced with the fixed coordinates, and its other fields are kept.
            if (userLoc == null) {
                userLoc = new Location("User Location");
            }
            userLoc.setLatitude(54.90529);
            userLoc.setLongitude(-1.389355);
            return userLoc;
        }
        return userLoc;
    }
}
