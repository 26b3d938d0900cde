/*
 * Runs the startup sequence. It reads start-up flags from the default preferences, can show an
 * intro screen, and can ask the user to pick a place behind the fine-location permission before it
 * opens the main screen. Organizations are fetched while the user is busy. combineLatest waits for
 * both the organization list and a place, where null means no place. It then saves the place's
 * coordinates to the basket store, fetches all pages, and only then starts MainActivity. Results
 * from the intro, the picker and the permission request come back through annotation-driven
 * dispatch and feed placeSubject.
 */
package ru.drasazo.marketplace.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.google.firebase.iid.FirebaseInstanceId;

import io.realm.RealmResults;

import java.util.List;

import onactivityresult.ActivityResult;
import onactivityresult.OnActivityResult;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import ru.drasazo.marketplace.MyApplication;
import ru.drasazo.marketplace.R;
import ru.drasazo.marketplace.data.BasketStore;
import ru.drasazo.marketplace.data.OrganizationStore;
import ru.drasazo.marketplace.data.PageStore;
import ru.drasazo.marketplace.model.Organization;
import ru.drasazo.marketplace.model.Page;
import ru.drasazo.marketplace.rx.FunctionResult;
import ru.drasazo.marketplace.util.RetryWithDelay;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

@RuntimePermissions
public class LaunchActivity extends AppCompatActivity {

    private static final String TAG = LaunchActivity.class.getSimpleName();

    private static final int PLACE_PICKER_REQUEST = 1;
    private static final int INTRO_REQUEST = 2;

    /**
     * Carries the chosen place, or null when no place is needed or the optional picker was
     * skipped. It is a BehaviorSubject because onCreate can push null before the combineLatest
     * subscription exists, and the latest value must not be lost.
     */
    private BehaviorSubject<Place> placeSubject = BehaviorSubject.create();

    private BehaviorSubject<Void> introDone = BehaviorSubject.create();

    /**
     * These four flags are read from the default SharedPreferences in onCreate. They decide
     * whether the intro and the place picker run, and whether the user may leave the picker
     * without choosing a place.
     */
    private Boolean isHasIntro;

    private Boolean isIntroDone;

    private Boolean isLocationNeed;

    private Boolean isLocationRequired;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * NEW_TASK is added because the intent is started from the application context, and a
     * non-activity context cannot start an activity without that flag.
     */
    public static Intent createIntent() {
        Intent intent = new Intent(MyApplication.getContext(), LaunchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        // With readAgain set to false, the XML defaults are written only if defaults have not been
        // applied before, so values already stored are kept.
        PreferenceManager.setDefaultValues(this, R.xml.app_preferences, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        isHasIntro = sp.getBoolean("is_has_intro_screen", false);
        isIntroDone = sp.getBoolean("is_intro_done", false);
        isLocationNeed = sp.getBoolean("is_need_location_on_start", false);
        isLocationRequired = sp.getBoolean("is_required_location_on_start", false);

        // The token is logged asynchronously, and nothing in the startup flow waits for it.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> {
            Log.d("FCM token", result.getToken());
        });

        // For example, has-intro true with intro-done false opens IntroActivity and leaves the
        // place step to onActivityResultIntro. Every other combination skips the intro and goes
        // straight to the picker or to a null place.
        if (isHasIntro && !isIntroDone) {
            startIntroActivity();
        } else {
            introDone.onNext(null);
            if (isLocationNeed) {
                // The generated dispatcher requests ACCESS_FINE_LOCATION if it is needed. It then
                // calls startPlacePicker, onLocationDenied or showSettings, depending on the
                // user's answer.
                LaunchActivityPermissionsDispatcher.startPlacePickerWithPermissionCheck(this);
            } else {
                placeSubject.onNext(null);
            }
        }

        // combineLatest emits only after both sources have produced a value, so the two can arrive
        // in either order. The combiner drops the organization list, which serves only as a gate.
        // A later place emission reruns the save and the page fetch.
        subscriptions.add(Observable.combineLatest(fetchOrganizations(), placeSubject, (organizations, place) -> place)
                .flatMap(this::saveAddress)
                .subscribe(result -> {
                    if (!result.isSuccess()) {
                        Log.w(TAG, "Address is not saved");
                    }
                    // Pages are fetched after the address step whether or not saving succeeded,
                    // and each page emission opens the main screen.
                    subscriptions.add(fetchPages()
                            .subscribe(pages -> {
                                startMainActivity();
                            }));
                }));
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing drops pending fetches, so they cannot start MainActivity after this
        // activity is destroyed.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ActivityResult.onResult(requestCode, resultCode, data).into(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LaunchActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnActivityResult(requestCode = PLACE_PICKER_REQUEST)
    void onActivityResultPlacePicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            placeSubject.onNext(PlacePicker.getPlace(data, this));
        } else {
            // When a location is required, a cancelled picker is reopened with a hint toast, so
            // startup cannot go on without a place. Otherwise null is pushed and startup continues
            // with no address.
            if (isLocationRequired) {
                LaunchActivityPermissionsDispatcher.startPlacePickerWithPermissionCheck(this);
                Toast.makeText(this, getString(R.string.place_picker_need_address), Toast.LENGTH_SHORT).show();
            } else {
                placeSubject.onNext(null);
            }
        }
    }

    @OnActivityResult(requestCode = INTRO_REQUEST)
    void onActivityResultIntro(int resultCode) {
        if (resultCode == RESULT_OK) {
            introDone.onNext(null);
            if (isLocationNeed) {
                LaunchActivityPermissionsDispatcher.startPlacePickerWithPermissionCheck(this);
            } else {
                placeSubject.onNext(null);
            }
        } else {
            // Leaving the intro without RESULT_OK closes this activity and the ones below it in
            // the task, which ends startup.
            finishAffinity();
        }
    }

    /**
     * On error the stack trace is printed and the source is resubscribed under
     * RetryWithDelay(3000), so startup keeps waiting instead of failing.
     */
    private Observable<List<Organization>> fetchOrganizations() {
        return OrganizationStore.get().fetchOrganizations()
                .doOnError(Throwable::printStackTrace)
                .retryWhen(new RetryWithDelay(3000));
    }

    private Observable<RealmResults<Page>> fetchPages() {
        return PageStore.get().fetchAllPages()
                .doOnError(Throwable::printStackTrace)
                .retryWhen(new RetryWithDelay(3000));
    }

    /**
     * A null place gives an immediate result built with success(false) instead of a store call, so
     * the chain still reaches the page fetch.
     */
    private Observable<FunctionResult> saveAddress(Place place) {
        if (place == null) {
            return Observable.just(FunctionResult.success(false));
        } else {
            return BasketStore.get().saveAddressLatLng(
                    place.getLatLng().latitude,
                    place.getLatLng().longitude);
        }
    }

    /* ------------------------------- RUNTIME PERMISSIONS ------------------------------------ */

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    void startPlacePicker() {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        // A repairable Play Services problem shows the system error dialog and finishes this
        // activity if that dialog is cancelled. Play Services being unavailable shows a toast and
        // finishes at once.
        try {
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
        } catch (GooglePlayServicesRepairableException exception) {
            exception.printStackTrace();
            GooglePlayServicesUtil
                    .showErrorDialogFragment(exception.getConnectionStatusCode(), this, null, 0, dialog -> finish());
        } catch (GooglePlayServicesNotAvailableException exception) {
            exception.printStackTrace();
            Toast.makeText(this, "Google Play Services is not available.",
                    Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    void onLocationDenied() {
        // A denied permission is taken as a cancelled picker.
        onActivityResultPlacePicker(RESULT_CANCELED, null);
    }

    /* ------------------------------- SETTINGS ONLY FOR PERMISSIONS -------------------------- */

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void showSettings() {
        // Reached when the user chose never to be asked again. It opens this app's system settings
        // page, where the permission can be granted.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /* ------------------------------- START INTENT ------------------------------------- */

    private void startIntroActivity() {
        Intent intent = new Intent(this, IntroActivity.class);
        startActivityForResult(intent, INTRO_REQUEST);
    }

    private void startMainActivity() {
        // finish() only marks this activity to close, so MainActivity is still started from it.
        // Removing the launch screen from the back stack stops Back from returning to it.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

}
