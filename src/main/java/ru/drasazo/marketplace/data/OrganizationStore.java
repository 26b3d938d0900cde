/*
 * Gives the API's organization list, delivered on the main thread; each subscription sends a new
 * request.
 */
package ru.drasazo.marketplace.data;

import java.util.List;

import ru.drasazo.marketplace.model.Organization;

import rx.Observable;

public class OrganizationStore {

    private static final OrganizationStore INSTANCE = new OrganizationStore();

    public static OrganizationStore get() {
        return INSTANCE;
    }

    public Observable<List<Organization>> fetchOrganizations() {
        return Api.onMain(Api.get().organizations());
    }
}
