/*
 * Holds one obstruction report fetched from the service and turns its reported time into a "time
 * ago" string, as whole seconds, minutes or hours measured against the current clock.
 */
package uk.co.rennovik.android.Objects;

import java.util.Date;

public class ActiveReport {

    public int ReportID;
    public Obstruction ObstructionType;
    public String StationAt;
    public String StationTo;
    public Date ReportedTime;

    //region Public Methods
    public String getTimeSinceReport ()
    {
        long Difference = 0;
        Date dateNow = new Date();

        // Integer division truncates. For example, 125000 ms gives 125 seconds and then 2 minutes,
        // and 7300 seconds gives 121 minutes and then 2 hours. ReportedTime must be non-null.
        Difference = (dateNow.getTime() - this.ReportedTime.getTime())/1000;

        String TimeSince = Difference + " Seconds ago";

        if (Difference >= 60) //1 minute in seconds
        {
            Difference = Difference/60; //Difference in Minutes
            TimeSince = Difference + " minutes ago";
        }

        if (Difference >= 60) //hour in minutes
        {
            Difference = Difference/60; //Difference in hours
            TimeSince = Difference + " hours ago";
        }

        return TimeSince;
    }
    //endregion
}
