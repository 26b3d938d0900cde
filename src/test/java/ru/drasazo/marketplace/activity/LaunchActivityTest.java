/*
 * Checks the launch flow against the local API server: defaults, the page fetch and its retry, the
 * intro, picking a location, and a denied permission. Each test turns flags on in the default
 * preferences, launches, and steps the activity through the intents it starts by answering them by
 * hand. Most tests end by checking that MainActivity shows the three stub page titles; one instead
 * checks that the launch closed, and another that it opened the app settings. Preferences stay set
 * between launches within a test, which lets a test change one flag and launch again.
 */
package ru.drasazo.marketplace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.google.android.libraries.places.compat.ui.PlacePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.drasazo.marketplace.Host;
import ru.drasazo.marketplace.R;

public class LaunchActivityTest extends Host {

    /**
     * Each key given is set to true, and keys not given keep their earlier values. commit writes
     * them before setup runs the launch.
     */
    private static Activity launch(String... preferencesOn) {
        for (String key : preferencesOn) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean(key, true).commit();
        }
        // setup runs create, start and resume, so the launch has already taken its first step when
        // this returns.
        return Robolectric.buildActivity(LaunchActivity.class, LaunchActivity.createIntent()).setup().get();
    }

    /** Waits for the launch to finish and checks that MainActivity shows the pages. */
    private static void awaitMain(Activity launch) throws InterruptedException {
        // The wait pumps the main looper until the launch finishes, which in these tests happens
        // after it has started MainActivity.
        await(launch::isFinishing);
        Intent main = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // shown adds "\n" after each visible text view, so the three stub titles produce this
        // string.
        assertEquals("Pizza\nDrinks\nDesserts\n", shown(mainActivity.findViewById(android.R.id.content)));
    }

    /**
     * Asserts that the next started activity is the place picker, then feeds its result back to
     * the launch.
     */
    private static void answerPicker(Activity launch, int resultCode, Intent data) {
        Intent picker = shadowOf(launch).getNextStartedActivity();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        shadowOf(launch).receiveResult(picker, resultCode, data);
    }

    @Test
    public void startAppliesDefaultsFetchesDataAndShowsMain() throws Exception {
        startServer();
        Activity launch = launch();
        // The test wrote no preferences, so finding this key means the launch stored a default for
        // it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(launch).contains("is_has_intro_screen"));
        awaitMain(launch);
    }

    @Test
    public void startRetriesTheFetchWhileTheServerIsDown() throws Exception {
        // No server runs at launch, so the first fetch fails; the server starts 500 ms later, and
        // a retried fetch must reach MainActivity within await's 10 s.
        Activity launch = launch();
        Thread.sleep(500);
        startServer();
        awaitMain(launch);
    }

    @Test
    public void introComesFirstItsOkGoesOnAndLeavingItClosesTheTask() throws Exception {
        startServer();
        // With the intro flag on and no intro recorded as done, the launch's first start is the
        // intro.
        Activity launch = launch("is_has_intro_screen");
        Intent introIntent = shadowOf(launch).getNextStartedActivity();
        Activity intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
        ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("is_intro_done", false));
        // The intro's answer is passed to the launch by hand, as if the intro had returned it.
        shadowOf(launch).receiveResult(introIntent, Activity.RESULT_OK, null);
        awaitMain(launch);

        // Clearing the done mark makes the next launch show the intro again, because
        // is_has_intro_screen is still true.
        PreferenceManager.getDefaultSharedPreferences(intro).edit().putBoolean("is_intro_done", false).commit();
        launch = launch();
        // A cancelled intro has to close the launch without starting anything else.
        shadowOf(launch).receiveResult(shadowOf(launch).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        await(() -> true);
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void pickedAddressIsSavedInTheBasket() throws Exception {
        startServer();
        // The permission is granted in advance, so the launch goes straight to the picker without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity launch = launch("is_need_location_on_start");
        answerPicker(launch, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_LATITUDE, 55.75).putExtra(PlacePicker.EXTRA_LONGITUDE, 37.62));
        awaitMain(launch);
        // The coordinates come back as text, so 55.75 is stored as "55.75".
        assertEquals("55.75", launch.getSharedPreferences("basket", 0).getString("latitude", null));
        assertEquals("37.62", launch.getSharedPreferences("basket", 0).getString("longitude", null));
    }

    @Test
    public void cancelledPickerOpensAgainOnlyWhenTheAddressIsRequired() throws Exception {
        startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the address required, a cancel shows the toast and the picker opens again, which
        // the second answerPicker asserts.
        Activity launch = launch("is_need_location_on_start", "is_required_location_on_start");
        answerPicker(launch, Activity.RESULT_CANCELED, null);
        assertEquals(launch.getString(R.string.place_picker_need_address), ShadowToast.getTextOfLatestToast());
        answerPicker(launch, Activity.RESULT_CANCELED, null);

        // Once the address is no longer required, a cancel goes on to MainActivity without an
        // address.
        PreferenceManager.getDefaultSharedPreferences(launch).edit()
                .putBoolean("is_required_location_on_start", false).commit();
        launch = launch();
        answerPicker(launch, Activity.RESULT_CANCELED, null);
        awaitMain(launch);
    }

    @Test
    public void deniedPermissionGoesOnWithoutAnAddressAndDeniedForGoodOpensTheAppSettings() throws Exception {
        startServer();
        Activity launch = null;
        // true stands for a user who denied once and may be asked again; false stands for one who
        // denied and chose not to be asked again.
        for (boolean askAgain : new boolean[] {true, false}) {
            launch = launch("is_need_location_on_start");
            // The rationale answer is set before the denial is delivered, so the launch sees it
            // while handling the result.
            shadowOf(launch.getPackageManager())
                    .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, askAgain);
            ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
            // One PERMISSION_DENIED entry, matching the single permission requested.
            launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED});
            if (askAgain) {
                awaitMain(launch);
            }
        }
        // After the second denial, with no rationale, the launch opens this app's details page in
        // Settings.
        Intent settings = shadowOf(launch).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + launch.getPackageName(), settings.getDataString());
    }
}
