/*
 * Tracks one journey in process-wide static state. StartJourney stores the stations and stamps
 * both times, UpdateJourney refreshes only LastUpdate, and CompleteJourney clears all fields and
 * marks it inactive.
 */
package uk.co.rennovik.android.Objects;

import java.util.Date;

import uk.co.rennovik.android.Repositories.TimeRepository;

public class Journey {

    public static Station[] JourneyPoints;
    public static Date StartTime;
    public static Date LastUpdate;
    public static boolean isActive = false;

    //region Static Methods
    public static void StartJourney(Station[] Stations) {
        StartTime = TimeRepository.getSystemTime();
        LastUpdate = TimeRepository.getSystemTime();
        JourneyPoints = Stations;
        isActive = true;
    }

    /**
     * Does not check isActive, so it stamps the time even when no journey has been started.
     */
    public static void UpdateJourney() {
        LastUpdate = TimeRepository.getSystemTime();
    }

    public static void CompleteJourney() {
        JourneyPoints = null;
        StartTime = null;
        LastUpdate = null;
        isActive = false;
    }
    //endregion
}
