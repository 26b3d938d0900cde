/*
 * Shows one order and handles its payment and rating. onCreate takes either a plain order id or an
 * OrderRate, which holds an id plus received and rate URLs, builds an OrderViewModel for that id
 * and subscribes to its rate and reopen streams. The lifecycle callbacks work in pairs: onStart
 * and onStop subscribe and unsubscribe the view model from its data store, and onResume and
 * onPause attach and detach it from OrderView. onDestroy unregisters the local broadcast receiver
 * and disposes the view model. Each activity result and each local order notification asks the
 * view model to refresh the order status.
 */
package ru.drasazo.marketplace.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yandex.money.api.methods.payment.params.ShopParams;

import java.util.Map;
import java.util.TreeMap;

import ru.drasazo.marketplace.MyApplication;
import ru.drasazo.marketplace.R;
import ru.drasazo.marketplace.model.Order;
import ru.drasazo.marketplace.model.OrderRate;
import ru.drasazo.marketplace.model.payment.QuasaViaInfo;
import ru.drasazo.marketplace.model.payment.Payment;
import ru.drasazo.marketplace.model.payment.PaymentInfo;
import ru.drasazo.marketplace.model.payment.PaymentSettings;
import ru.drasazo.marketplace.util.Utils;
import ru.drasazo.marketplace.view.OrderView;
import ru.drasazo.marketplace.viewmodel.OrderViewModel;

public class OrderActivity extends AppCompatActivity {
    public static final String TAG = OrderActivity.class.getSimpleName();

    public static final String ARG_ORDER_ID = "order_id";
    public static final String ARG_ORDER_RATE = "order_rate";
    public static final String ACTION = "order-notification";

    /**
     * Set in onCreate, where -1 means no id was supplied.
     */
    private long mOrderId;

    @BindView(R.id.order_view)
    OrderView orderView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private OrderViewModel viewModel;

    private static final int REQUEST_PAYMENT = 1;
    private static final int REQUEST_RATE = 2;

    /**
     * Each local broadcast with ACTION refreshes the order status. The null check covers a
     * broadcast that arrives after onDestroy has cleared viewModel.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewModel != null) {
                viewModel.updateOrderStatus();
            }
        }
    };

    public static Intent createIntent(long orderId) {
        Intent intent = new Intent(MyApplication.getContext(), OrderActivity.class);
        intent.putExtra(ARG_ORDER_ID, orderId);
        return intent;
    }

    public static Intent createIntent(OrderRate orderRate) {
        Intent intent = new Intent(MyApplication.getContext(), OrderActivity.class);
        intent.putExtra(ARG_ORDER_RATE, orderRate);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        ButterKnife.bind(this);

        String receivedUrl = null;
        String rateUrl = null;
        Intent intent = getIntent();
        // An OrderRate extra takes priority. The plain ARG_ORDER_ID extra, defaulting to -1, is
        // read only when the OrderRate extra is absent.
        OrderRate orderRate = intent.getParcelableExtra(ARG_ORDER_RATE);
        if (orderRate != null) {
            mOrderId = orderRate.getOrderId();
            receivedUrl = orderRate.getReceivedUrl();
            rateUrl = orderRate.getRateUrl();
        } else {
            mOrderId = intent.getLongExtra(ARG_ORDER_ID, -1);
        }
        if (mOrderId == -1) {
            finish();
        }

        viewModel = new OrderViewModel(mOrderId);
        viewModel.getRateOrder().subscribe(this::openRateView);
        viewModel.getReopenOrderRate().subscribe(this::reopenToRateOrder);

        // The received URL is confirmed only when it is non-blank, and only a non-blank rate URL
        // is passed to the view model.
        if (Utils.isNotBlank(receivedUrl)) {
            viewModel.confirmRateNotificationReceived(receivedUrl);
        }
        if (Utils.isNotBlank(rateUrl)) {
            viewModel.setRateUrl(rateUrl);
        }

        if (mToolbar != null) {
            // The flags set below draw the layout under the status bar, so the toolbar gets a top
            // margin equal to the status bar height. For example, a 72 px bar gives a 72 px
            // margin.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mToolbar.getLayoutParams());
            lp.setMargins(0, getStatusBarHeight(), 0, 0);
            mToolbar.setLayoutParams(lp);

            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        registerLocalBroadCastReceiver();
    }

    private void registerLocalBroadCastReceiver() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver, new IntentFilter(ACTION));
    }

    private void unregisterLocalBroadCastReceiver() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled payment shows an error toast, and a successful rating marks the order as
        // rated. Whichever request returns, the status is refreshed afterwards.
        switch (requestCode) {
            case REQUEST_PAYMENT:
                if (resultCode == RESULT_CANCELED) {
                    // обработка ошибки
                    Toast.makeText(this, R.string.error_payment, Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_RATE:
                if (resultCode == RESULT_OK) {
                    viewModel.setOrderHasRate(true);
                }
                break;
        }
        viewModel.updateOrderStatus();
    }

    public void openPaymentView(Payment payment, PaymentSettings paymentSettings,
                                PaymentInfo paymentInfo, String amountCost, String orderNum) {
        // Sberbank settings open the in-app web payment with the payment's secure id. Null
        // settings or any other provider take the Yandex Money branch, which needs a non-null
        // paymentInfo.
        if (paymentSettings != null && paymentSettings.isSberbank()) {
            startActivityForResult(
                    PaymentWebViewActivity.getIntent(OrderActivity.this, payment.getSecureId()),
                    REQUEST_PAYMENT);
        } else {
            // форма оплаты будет формировать на основе переданных параметров
            // (сумма заказа, номер заказа)
            Map<String, String> orderParams = new TreeMap<>();
            // TreeMap keeps its keys sorted, so the parameters are ordered orderNumber first, then
            // sum.
            orderParams.put("sum", amountCost);
            orderParams.put("orderNumber", orderNum);

            ShopParams params = new ShopParams(paymentInfo.getScid(), orderParams);
            ru.yandex.money.android.PaymentActivity.PaymentParamsBuilder builder =
                    ru.yandex.money.android.PaymentActivity.getBuilder(OrderActivity.this);
            builder.setPaymentParams(params);
            builder.setClientId(paymentInfo.getClientId());
            startActivityForResult(builder.build(), REQUEST_PAYMENT);
        }
    }

    public void openRateView(Order order) {
        startActivityForResult(
                RateWebViewActivity.getIntent(OrderActivity.this, order.getRateUrl()),
                REQUEST_RATE);
    }

    /**
     * The view model is told first. Then this activity is replaced by a new one built from the
     * OrderRate, so onCreate runs again on the rate path.
     */
    public void reopenToRateOrder(OrderRate orderRate) {
        viewModel.confirmReopenOrderRate();
        Intent intent = OrderActivity.createIntent(orderRate);
        finish();
        startActivity(intent);
    }

    public void openCloudPayment(QuasaViaInfo quasaViaInfo, String amountCost) {
        // An already completed cloud payment only refreshes the status. Any other status opens the
        // payment screen under REQUEST_PAYMENT, so its result comes back through onActivityResult.
        if (quasaViaInfo.getStatus().equals("completed")) {
            viewModel.updateOrderStatus();
        } else {
            startActivityForResult(CloudPaymentActivity
                    .getIntent(this, quasaViaInfo, amountCost), REQUEST_PAYMENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        viewModel.subscribeToDataStore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        orderView.setViewModel(viewModel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching on pause stops OrderView from holding the view model while the activity is not
        // in front.
        orderView.setViewModel(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        viewModel.unsubscribeFromDataStore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLocalBroadCastReceiver();
        viewModel.dispose();
        viewModel = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. A resource id of 0 means it was
     * not found, and 0 px is returned.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
