/*
 * Stores the chosen delivery point in the app's private "basket" preferences and reports success
 * at once.
 */
package ru.drasazo.marketplace.data;

import android.content.Context;

import ru.drasazo.marketplace.MyApplication;
import ru.drasazo.marketplace.rx.FunctionResult;

import rx.Observable;

public class BasketStore {

    private static final BasketStore INSTANCE = new BasketStore();

    public static BasketStore get() {
        return INSTANCE;
    }

    /** Saves the delivery address's coordinates. */
    public Observable<FunctionResult> saveAddressLatLng(double latitude, double longitude) {
        // The values are kept as text through String.valueOf, so 55.75 is stored as "55.75". apply
        // writes in the background, so the result does not wait for the disk.
        MyApplication.getContext().getSharedPreferences("basket", Context.MODE_PRIVATE).edit()
                .putString("latitude", String.valueOf(latitude))
                .putString("longitude", String.valueOf(longitude))
                .apply();
        // The result is always success(true), because apply reports no failure.
        return Observable.just(FunctionResult.success(true));
    }
}
