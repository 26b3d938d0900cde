package ru.drasazo.marketplace.data;

import ru.drasazo.marketplace.model.Order;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Loads orders from the API and hands each loaded order to those watching its id.
 */
public class OrderStore {

    private static final OrderStore INSTANCE = new OrderStore();

    private final PublishSubject<Order> orders = PublishSubject.create();

    public static OrderStore get() {
        return INSTANCE;
    }

    public Observable<Order> getOrder(long orderId) {
        return orders.filter(order -> order.getId() == orderId);
    }

    public void refresh(long orderId) {
        Api.onMain(Api.get().order(orderId)).subscribe(orders::onNext, Throwable::printStackTrace);
    }
}
