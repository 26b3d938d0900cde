/*
 * Fetches the pages through the API and keeps each fetched list, so later synchronous reads
 * through getPages see the most recent one.
 */
package ru.drasazo.marketplace.data;

import io.realm.RealmResults;

import ru.drasazo.marketplace.model.Page;

import rx.Observable;

/**
 * Keeps the pages last fetched, for MainActivity.
 */
public class PageStore {

    private static final PageStore INSTANCE = new PageStore();

    private RealmResults<Page> pages = new RealmResults<>();

    public static PageStore get() {
        return INSTANCE;
    }

    public Observable<RealmResults<Page>> fetchAllPages() {
        // The list is stored only once a caller subscribes and the answer arrives. Until then
        // getPages returns the initial value.
        return Api.onMain(Api.get().pages()).doOnNext(fetched -> pages = fetched);
    }

    public RealmResults<Page> getPages() {
        return pages;
    }
}
