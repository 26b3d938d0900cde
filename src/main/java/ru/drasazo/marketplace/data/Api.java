/*
 * Builds a single Retrofit client for the marketplace endpoints lazily, using Gson for bodies and
 * RxJava Observables whose requests run on Schedulers.io. Callers take the shared Service from get
 * and wrap each call in onMain, so results and errors land on the Android main thread. The stores
 * and screens here use this pair.
 */
package ru.drasazo.marketplace.data;

import android.os.Handler;
import android.os.Looper;

import io.realm.RealmResults;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

import ru.drasazo.marketplace.MyApplication;
import ru.drasazo.marketplace.R;
import ru.drasazo.marketplace.model.Order;
import ru.drasazo.marketplace.model.Organization;
import ru.drasazo.marketplace.model.Page;
import ru.drasazo.marketplace.model.payment.QuasaViaInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The marketplace API at the api_url string resource. Calls go out on the io threads.
 */
public final class Api {

    /**
     * Retrofit turns each method into a request relative to the base URL, and each returned
     * Observable sends its request only when subscribed.
     */
    public interface Service {
        @GET("organizations")
        Observable<List<Organization>> organizations();

        @GET("pages")
        Observable<RealmResults<Page>> pages();

        @GET("orders/{id}")
        Observable<Order> order(@Path("id") long id);

        /** A URL that the API handed out, such as a rating request's received URL. */
        @GET
        Observable<ResponseBody> call(@Url String url);

        /**
         * Gson writes the map as a flat JSON object of string fields, for example {"invoice": ...,
         * "cvv": ...}.
         */
        @POST("payments")
        Observable<QuasaViaInfo> pay(@Body Map<String, String> form);
    }

    private static Service service;

    /**
     * synchronized makes two first callers on different threads build only one client.
     * MyApplication.getContext must already be set, which MyApplication.onCreate does.
     */
    public static synchronized Service get() {
        if (service == null) {
            // Retrofit rejects a base URL that does not end in '/', so api_url has to end with
            // one.
            service = new Retrofit.Builder()
                    .baseUrl(MyApplication.getContext().getString(R.string.api_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(Service.class);
        }
        return service;
    }

    /** The call's answer, delivered on the main thread. */
    public static <T> Observable<T> onMain(Observable<T> call) {
        // Deliveries are posted to a Handler on the main looper, and observeOn keeps the items in
        // order.
        return call.observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post));
    }
}
