/*
 * Posts a status-bar notification that opens the ActiveJourney screen when tapped. The two shorter
 * overloads pass null and -99, which the full overload reads as "use the default title" and "use
 * the app logo".
 */
package uk.co.rennovik.android.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import uk.co.rennovik.android.ActiveJourney;
import uk.co.rennovik.android.R;

public class NotificationService
{
    Context _context;
    NotificationManager mNotificationManager;

    public NotificationService(Context c, NotificationManager nm) {
        _context = c;
        mNotificationManager = nm;
    }

    public void SendNotification(final String Notification) {
        SendNotification(Notification, null, -99);
    }

    public void SendNotification(final String Notification, final String Title) {
        SendNotification(Notification, Title, -99);
    }

    public void SendNotification(final String Notification, final String Title, final int Icon) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context);

        String temp = (Title == null) ? "Checky Watch" : Title;
        // -99 marks that no icon was given, so a caller cannot pass -99 as a real resource id.
        mBuilder.setSmallIcon((Icon == -99) ? R.drawable.logo_square : Icon);
        mBuilder.setContentTitle(temp);
        mBuilder.setContentText(Notification);

        Intent notificationIntent = new Intent(_context, ActiveJourney.class);
        // Request code 0 with no flags, so repeated calls get back the same pending intent for the
        // same target.
        PendingIntent intent = PendingIntent.getActivity(_context, 0, notificationIntent, 0);

        mBuilder.setContentIntent(intent);
        mBuilder.setAutoCancel(true);
        // The fixed id 0 means each new notification replaces the one already shown instead of
        // stacking.
        mNotificationManager.notify(0, mBuilder.build());

    }
}
