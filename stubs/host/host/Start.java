// The app's start in its host, Robolectric, which can only run an activity under its JUnit runner;
// not a test, and not run by the test command. It starts the web service stand-in, points the app
// at it, sets the launcher activity MainMenu going and prints what its screen shows.
package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.rennovik.android.MainMenu;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        WebService service = new WebService(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
        System.out.println("Web service stand-in on 127.0.0.1:" + service.getPort());
        MainMenu menu = Robolectric.setupActivity(MainMenu.class);
        System.out.println("MainMenu: " + menu.getTitle());
        print(menu.findViewById(android.R.id.content));
        service.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
