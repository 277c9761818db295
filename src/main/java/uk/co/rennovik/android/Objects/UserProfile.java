/*
 * Shared static settings; JSONParser appends SessionID to requests and overwrites it from each
 * parsed reply.
 */
package uk.co.rennovik.android.Objects;

public class UserProfile {

    public static int CheckInterval = 30000;
    public static Journey ActiveJourney;
    public static String SessionID;
}
