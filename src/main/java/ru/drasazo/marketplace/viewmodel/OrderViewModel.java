/*
 * Keeps the current order for OrderActivity and decides on each load whether to open a rating page
 * or to hand on a pending rating request. subscribeToDataStore listens to OrderStore for this id
 * before it asks for a refresh, so the first answer is not missed. Every load passes through
 * onOrderLoaded, which publishes the order and at most one rating step. setRateUrl and
 * setOrderHasRate shape later loads, and dispose cancels the receipt calls.
 */
package ru.drasazo.marketplace.viewmodel;

import ru.drasazo.marketplace.data.Api;
import ru.drasazo.marketplace.data.OrderStore;
import ru.drasazo.marketplace.model.Order;
import ru.drasazo.marketplace.model.OrderRate;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * The order shown by OrderActivity, and the rating steps that its loads start.
 */
public class OrderViewModel {

    private final long orderId;

    /**
     * Replays the last order to late subscribers such as OrderView.
     */
    private final BehaviorSubject<Order> order = BehaviorSubject.create();

    /**
     * These subjects do not replay, so only subscribers present at the time of an emission receive
     * it.
     */
    private final PublishSubject<Order> rateOrder = PublishSubject.create();

    private final PublishSubject<OrderRate> reopenOrderRate = PublishSubject.create();

    private final CompositeSubscription calls = new CompositeSubscription();

    /**
     * Set by subscribeToDataStore, which has to run before unsubscribeFromDataStore or that call
     * meets null.
     */
    private Subscription dataStoreSubscription;

    /** The rating page to open once the order is loaded; cleared when it opens. */
    private String rateUrl;

    /**
     * Remembered because later loads arrive fresh from the API and would otherwise lose the rated
     * mark.
     */
    private boolean orderHasRate;

    /** The rating request that a load handed on, for confirmReopenOrderRate. */
    private OrderRate handledOrderRate;

    /** Set once this screen confirms or hands on a rating request, so a load does not hand one on again. */
    private boolean rateRequestHandled;

    public OrderViewModel(long orderId) {
        this.orderId = orderId;
    }

    public Observable<Order> getOrder() {
        return order;
    }

    public Observable<Order> getRateOrder() {
        return rateOrder;
    }

    public Observable<OrderRate> getReopenOrderRate() {
        return reopenOrderRate;
    }

    public void confirmRateNotificationReceived(String receivedUrl) {
        rateRequestHandled = true;
        // The body is closed to release the response. A failed call is only printed, and
        // rateRequestHandled stays true. The call is added to calls so that dispose cancels it.
        calls.add(Api.onMain(Api.get().call(receivedUrl)).subscribe(body -> body.close(), Throwable::printStackTrace));
    }

    public void confirmReopenOrderRate() {
        // Valid only after a load has handed on a request; before that, handledOrderRate is null.
        confirmRateNotificationReceived(handledOrderRate.getReceivedUrl());
    }

    public void setRateUrl(String rateUrl) {
        this.rateUrl = rateUrl;
    }

    public void setOrderHasRate(boolean hasRate) {
        orderHasRate = hasRate;
        // Also patches the order currently held, so it agrees with the flag without a reload.
        if (order.getValue() != null) {
            order.getValue().setHasRate(hasRate);
        }
    }

    public void updateOrderStatus() {
        OrderStore.get().refresh(orderId);
    }

    public void subscribeToDataStore() {
        // The subscription is made before the refresh, because OrderStore's subject does not
        // replay an order loaded before it.
        dataStoreSubscription = OrderStore.get().getOrder(orderId).subscribe(this::onOrderLoaded);
        updateOrderStatus();
    }

    public void unsubscribeFromDataStore() {
        dataStoreSubscription.unsubscribe();
    }

    public void dispose() {
        calls.unsubscribe();
    }

    private void onOrderLoaded(Order loaded) {
        // The local mark is applied before publishing, so subscribers and the check below both see
        // it.
        if (orderHasRate) {
            loaded.setHasRate(true);
        }
        order.onNext(loaded);
        OrderRate rateRequest = loaded.getRateRequest();
        // A pending rating page wins over a rating request. For example, with rateUrl set and an
        // unrated order, the order gets the URL, rateUrl is cleared and the order goes out on
        // rateOrder, so the next load takes the other branch.
        if (rateUrl != null && !loaded.isHasRate()) {
            loaded.setRateUrl(rateUrl);
            rateUrl = null;
            rateOrder.onNext(loaded);
        } else if (!rateRequestHandled && rateRequest != null && !rateRequest.isReceived()) {
            rateRequestHandled = true;
            handledOrderRate = rateRequest;
            reopenOrderRate.onNext(rateRequest);
        }
    }
}
