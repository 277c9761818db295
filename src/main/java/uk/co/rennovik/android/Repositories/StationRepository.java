/*
 * Loads stations from the web service through blocking JSONParser requests and maps rows with
 * GetStationFromObject, which reads snake_case keys. GetClosestStation fetches every station and
 * picks the one nearest a given Location. GetStationNames turns a station array into its names.
 */
package uk.co.rennovik.android.Repositories;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.rennovik.android.Objects.Station;
import uk.co.rennovik.android.Parsers.JSONParser;

public class StationRepository {

    //region Public Methods
    public static Station[] GetAllStations ()
    {
        Station[] AllStations = null;
        try {
            JSONArray jArray = new JSONParser().execute("GetAllStations=true").get();
            // If get() throws or returns null, the result stays null; a row that fails to map
            // leaves a null slot.
            AllStations = new Station[jArray.length()];

            for(int i = 0; i < jArray.length(); i++)
            {
                try {
                    AllStations[i] = GetStationFromObject(jArray.getJSONObject(i));
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        return AllStations;
    }

    public static Station GetStation (String StationName) {
        // Returns this empty Station, not null, if the request fails or the reply has no rows; a
        // row that fails to map gives null instead.
        Station thisStation = new Station();
        try {
            // Both pairs go in one argument; the query string comes out the same as passing them
            // separately.
            JSONArray jArray = new JSONParser().execute("GetStations=true&StationName=" + StationName).get();
            thisStation = GetStationFromObject(jArray.getJSONObject(0));
        } catch (Exception e ) {
            e.printStackTrace();
        }
        return thisStation;
    }

    public static Station[] GetConnectingStations (String StationName) {
        Station[] JourneyPoints = null;
        try {
            JSONArray jArray = new JSONParser().execute("GetConnectingStations=true", "StationName=" + StationName).get();
            JourneyPoints = new Station[jArray.length()];

            for(int i = 0; i < jArray.length(); i++)
            {
                try {
                    JourneyPoints[i] = GetStationFromObject(jArray.getJSONObject(i));
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        return JourneyPoints;
    }

    public static Station[] GetJourney (String StationFrom, String StationTo) {
        Station[] JourneyPoints = null;
        try {
            JSONArray jArray = new JSONParser().execute("GetJourney=true", "StationFrom=" + StationFrom, "StationTo=" + StationTo).get();
            // Null if the request throws; otherwise rows map in the order the service sends them.
            JourneyPoints = new Station[jArray.length()];

            for(int i = 0; i < jArray.length(); i++)
            {
                try {
                    JourneyPoints[i] = GetStationFromObject(jArray.getJSONObject(i));
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        return JourneyPoints;
    }

    public static Station GetStationFromObject (JSONObject jObj)
    {
        Station thisStation;
        try {
            thisStation = new Station();

            // getDouble also accepts numeric strings; any missing key makes the whole station
            // null.
            thisStation.StationName = jObj.getString("station_name");
            thisStation.LineName = jObj.getString("line_name");
            thisStation.Longitude = jObj.getDouble("longitude");
            thisStation.Latitude = jObj.getDouble("latitude");
        } catch (Exception e) {
            e.printStackTrace();
            thisStation = null;
        }

        return thisStation;
    }

    public static Station GetClosestStation (Location currentLocation) {
        Station station = null;
        Station[] AllStations = null;

        // A null location returns null without making any request.
        if (currentLocation != null)
        {
            AllStations = StationRepository.GetAllStations();
            // A failed request gives an empty array and no stations give null: nothing is closest.
            if (AllStations == null || AllStations.length == 0)
                return null;
            // Starts with the first station and replaces it only on a strictly shorter distance,
            // so ties keep the earlier station; a null element throws out of the method.
            station = AllStations[0];

            for (int i = 1; i < AllStations.length; i ++) {
                float DistanceToStation = currentLocation.distanceTo(AllStations[i].GetStationLocation());
                // The current best distance is recomputed on each pass rather than stored.
                float ShortestDistance = currentLocation.distanceTo(station.GetStationLocation());

                if (DistanceToStation < ShortestDistance)
                    station = AllStations[i];
            }
        }

        return station;
    }

    public static String[] GetStationNames (Station[] AllStations) {
        // A null array, or a station with a null name, throws.
        String[] StationNames = new String[AllStations.length];
        for (int i = 0; i < AllStations.length; i ++)
        {
            StationNames[i] = AllStations[i].StationName.toString();
        }
        return StationNames;
    }
    //endregion
}
