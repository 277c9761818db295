// Stand-in for the Android support library's ActivityCompat, which no registry here serves:
// only the permission check that the app calls.
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {
    /**
     * Context.checkSelfPermission exists only from API 23; the support library's version uses
     * checkPermission with the process's pid and uid, which works below that too.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
