/*
 * Runs a single loop that polls the current screen for up to 30 s and follows each started
 * activity until MainActivity appears. Each pass idles the main looper and grants a new permission
 * request together with its results. A place-picker intent is answered from system properties, and
 * any other started activity is built and printed. Host supplies the server, the looper helper and
 * the screen text.
 */
package ru.drasazo.marketplace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.libraries.places.compat.ui.PlacePicker;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ru.drasazo.marketplace.activity.LaunchActivity;
import ru.drasazo.marketplace.activity.MainActivity;

/**
 * Starts the app: the API stand-in with stubs/data.json on this machine, then LaunchActivity under
 * Robolectric, and prints each screen reached and what it shows. As the host it grants a permission
 * that is asked for and answers the place picker with -Dlat and -Dlng (without them, cancelled).
 * mvn -q test -Dtest=StartApp [-Dlat=55.75 -Dlng=37.62]
 */
public class StartApp extends Host {

    @Test
    public void start() throws Exception {
        startServer();
        // setup runs the launch through create, start and resume before its first screen is
        // printed.
        Activity screen = show(Robolectric.buildActivity(LaunchActivity.class, LaunchActivity.createIntent()).setup().get());
        // The last request answered, compared by identity so that the same request is not granted
        // again on later passes.
        ShadowActivity.PermissionsRequest answered = null;
        // The loop stops at MainActivity or after 30 s, and it does not fail on timeout.
        for (long end = System.currentTimeMillis() + 30_000; !(screen instanceof MainActivity)
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Runs the pending main-thread work, so answers delivered through the main looper
            // reach the screen.
            await(() -> true);
            ShadowActivity shadow = shadowOf(screen);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                System.out.println("host: granted " + Arrays.toString(request.requestedPermissions));
                // The grant goes into the application first so that later permission checks pass,
                // and then the result is reported as a device would report it.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // all PERMISSION_GRANTED, which is 0
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            // getNextStartedActivity consumes the intent, so each start is handled once.
            Intent next = shadow.getNextStartedActivity();
            if (next != null && PlacePicker.ACTION_PICK_PLACE.equals(next.getAction())) {
                String lat = System.getProperty("lat");
                String lng = System.getProperty("lng");
                System.out.println("host: place picker answered " + (lat == null ? "cancelled" : lat + ", " + lng));
                // For example, -Dlat=55.75 -Dlng=37.62 answers RESULT_OK with 55.75 and 37.62 as
                // extras, and with no -Dlat the picker is cancelled with no data.
                shadow.receiveResult(next, lat == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, lat == null ? null
                        : new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, Double.parseDouble(lat))
                                .putExtra(PlacePicker.EXTRA_LONGITUDE, Double.parseDouble(lng)));
            } else if (next != null) {
                // Any other started activity is built by its class name from the intent and
                // becomes the screen that later passes watch.
                screen = show(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            }
        }
    }

    private static Activity show(Activity screen) {
        // Prints "== " and the class's simple name, then each visible text on its own line.
        System.out.println("== " + screen.getClass().getSimpleName() + "\n"
                + shown(screen.findViewById(android.R.id.content)));
        return screen;
    }
}
