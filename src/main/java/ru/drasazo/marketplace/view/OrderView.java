/*
 * Binds to an OrderViewModel's order stream, redraws the number, status and cost on each emitted
 * order, and keeps the latest one for the pay button. A tap on pay goes to the hosting
 * OrderActivity: to the QuasaVia card payment when the order carries QuasaVia info, and to the
 * general payment view otherwise. The view has to be inflated inside an OrderActivity, because pay
 * casts its context to that class.
 */
package ru.drasazo.marketplace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drasazo.marketplace.R;
import ru.drasazo.marketplace.activity.OrderActivity;
import ru.drasazo.marketplace.model.Order;
import ru.drasazo.marketplace.viewmodel.OrderViewModel;

import rx.Subscription;

/**
 * Shows the order's number, status and cost; its pay button opens the order's payment.
 */
public class OrderView extends LinearLayout {

    /**
     * The live binding to the view model, kept so that a new binding or a null one can end the old
     * one.
     */
    private Subscription subscription;

    private Order order;

    /**
     * This two-argument constructor is the one layout inflation calls.
     */
    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once inflation has finished, so the listener is attached here
        // and not in the constructor.
        findViewById(R.id.order_pay).setOnClickListener(view -> pay());
    }

    /** Null unbinds the view. */
    public void setViewModel(OrderViewModel viewModel) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // getOrder is a BehaviorSubject, so a new binding receives the latest order right away if
        // one has been loaded.
        subscription = viewModel == null ? null : viewModel.getOrder().subscribe(this::show);
    }

    private void show(Order order) {
        this.order = order;
        ((TextView) findViewById(R.id.order_number)).setText(order.getNumber());
        ((TextView) findViewById(R.id.order_status)).setText(order.getStatus());
        ((TextView) findViewById(R.id.order_cost)).setText(order.getCost());
    }

    private void pay() {
        // A tap before the first order arrives does nothing.
        if (order == null) {
            return;
        }
        OrderActivity activity = (OrderActivity) getContext();
        if (order.getQuasaVia() != null) {
            activity.openCloudPayment(order.getQuasaVia(), order.getCost());
        } else {
            activity.openPaymentView(order.getPayment(), order.getPaymentSettings(),
                    order.getPaymentInfo(), order.getCost(), order.getNumber());
        }
    }
}
