/*
 * Holds a station's name, line and coordinates, and wraps the coordinates in an Android Location
 * so distances to it can be measured.
 */
package uk.co.rennovik.android.Objects;

import android.location.Location;

public class Station {

    //region Field Members
    public String StationName;
    public double Longitude;
    public double Latitude;
    public String LineName;
    //endregion

    //region Public Methods
    public Location GetStationLocation ()
    {
        Location loc = new Location("StationLocation");
        loc.setLatitude(this.Latitude);
        loc.setLongitude(this.Longitude);

        return loc;
    }
    //endregion


}
