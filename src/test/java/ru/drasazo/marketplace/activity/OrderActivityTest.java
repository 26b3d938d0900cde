/*
 * Robolectric tests of the order screen and the payment and rating activities it starts. Most
 * tests start the test server, open OrderActivity from one of its createIntent factories and wait
 * until the order view shows the loaded order. They then drive the screen, pick up the Intent it
 * starts with the shadow's getNextStartedActivity, build that activity for real, and feed results
 * back with receiveResult. Helpers edit or read the server's JSON data under its lock, reach the
 * screen's private view model by reflection, and call a WebView page's JavaScript interface from a
 * second thread.
 */
package ru.drasazo.marketplace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.yandex.money.api.methods.payment.params.ShopParams;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.drasazo.marketplace.Host;
import ru.drasazo.marketplace.R;
import ru.drasazo.marketplace.model.Order;
import ru.drasazo.marketplace.model.OrderRate;
import ru.drasazo.marketplace.model.payment.QuasaViaInfo;
import ru.drasazo.marketplace.viewmodel.OrderViewModel;
import ru.yandex.money.android.PaymentActivity;

public class OrderActivityTest extends Host {

    /**
     * Set by open(). Every helper that reads views or started activities goes through it, so
     * open() must run first.
     */
    private OrderActivity screen;

    /**
     * The server is started before the activity is built, because setup() runs the lifecycle up to
     * resume and the screen's first load can go out then.
     */
    private void open(Intent intent) throws Exception {
        startServer();
        screen = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    private void openAndAwait(long orderId, String number) throws Exception {
        open(OrderActivity.createIntent(orderId));
        // Loading is asynchronous, so this polls until the view's text begins with the order
        // number, for example "A-1" for order 1.
        await(() -> shown().startsWith(number));
    }

    private String shown() {
        // The whole order view as one text, one line per shown item, e.g.
        // "A-1\nCooking\n790\nPay\n" for order 1.
        return shown(screen.findViewById(R.id.order_view));
    }

    private Intent awaitStarted() throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        // Each poll takes one Intent off the shadow's queue. While nothing is stored,
        // compareAndSet(null, x) succeeds even when x is null, but the condition stays false. It
        // becomes true on the poll that stores the first non-null Intent, which is then returned.
        await(() -> started.compareAndSet(null, shadowOf(screen).getNextStartedActivity()) && started.get() != null);
        return started.get();
    }

    private void setStatus(String id, String status) {
        synchronized (server.data) {
            // The order's JSON is changed in place under the data lock, so the next load of that
            // order sees the new status.
            server.data.getAsJsonObject("orders").getAsJsonObject(id).addProperty("status", status);
        }
    }

    private boolean received() {
        synchronized (server.data) {
            // Only order "7" carries a rateRequest in these tests. Its received flag turns true
            // once the screen has called the request's received URL.
            return server.data.getAsJsonObject("orders").getAsJsonObject("7").getAsJsonObject("rateRequest")
                    .get("received").getAsBoolean();
        }
    }

    private Order viewModelOrder() throws Exception {
        java.lang.reflect.Field field = OrderActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        // Reads the private viewModel field and blocks until its order stream emits once.
        return ((OrderViewModel) field.get(screen)).getOrder().toBlocking().first();
    }

    /** Calls the page's JavaScript bridge from another thread, as the page's script does. */
    private static void bridge(Activity page, String name, String result) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface(name);
        java.lang.reflect.Method showResult = bridge.getClass().getMethod("showResult", String.class);
        showResult.setAccessible(true);
        // showResult runs on a new thread because a page's script reaches the interface off the
        // main thread. get() waits for it and rethrows what it threw, wrapped.
        FutureTask<Object> script = new FutureTask<>(() -> showResult.invoke(bridge, result));
        new Thread(script).start();
        script.get();
    }

    private static EditText field(Activity card, int id) {
        return card.findViewById(id);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Builds an activity the screen only asked to start, so its own lifecycle and result can
        // be checked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void showsTheOrderRefreshesOnBroadcastAndGoesUp() throws Exception {
        openAndAwait(1, "A-1");
        assertEquals("A-1\nCooking\n790\nPay\n", shown());
        setStatus("1", "On the way");
        // A local broadcast with OrderActivity.ACTION makes the screen load the order again and
        // show its changed status.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(OrderActivity.ACTION));
        await(() -> shown().contains("On the way"));
        // The home (up) item finishes the screen.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rateNotificationConfirmsReceiptAndItsRatingMarksTheOrderRated() throws Exception {
        // Opening from an OrderRate starts the rating page with its rateUrl. The screen also calls
        // receivedUrl, which the server records.
        open(OrderActivity.createIntent(new Gson().fromJson("{orderId: 7, receivedUrl: 'orders/7/received',"
                + " rateUrl: 'https://marketplace.example/rate/7'}", OrderRate.class)));
        Intent rating = awaitStarted();
        assertEquals("https://marketplace.example/rate/7", rating.getStringExtra("rateUrl"));
        await(() -> received());
        RateWebViewActivity page = start(RateWebViewActivity.class, rating);
        // The page's "rated" answer sets RESULT_OK and closes the page.
        bridge(page, "AndroidRateResult", "rated");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());

        // A cancelled rating must leave hasRate false, and only the RESULT_OK result that follows
        // sets it true.
        shadowOf(screen).receiveResult(rating, Activity.RESULT_CANCELED, null);
        assertFalse(viewModelOrder().isHasRate());
        shadowOf(screen).receiveResult(rating, Activity.RESULT_OK, null);
        assertTrue(viewModelOrder().isHasRate());
    }

    @Test
    public void unreceivedRatingRequestReopensTheScreenToRate() throws Exception {
        // Order 7 has a rating request not yet received. Opened by id alone, the screen starts
        // itself again with that request as ARG_ORDER_RATE and finishes.
        open(OrderActivity.createIntent(7));
        Intent reopened = awaitStarted();
        assertTrue(screen.isFinishing());
        OrderRate orderRate = reopened.getParcelableExtra(OrderActivity.ARG_ORDER_RATE);
        assertEquals(7, orderRate.getOrderId());
        await(() -> received());
    }

    @Test
    public void unknownOrderShowsNothing() throws Exception {
        // Order 99 is not in the data, so the server answers 404. The sleep gives that load time
        // before the view is read.
        open(OrderActivity.createIntent(99));
        Thread.sleep(300);
        await(() -> true);
        // Only the Pay label is filled; number, status and sum stay empty.
        assertEquals("\n\n\nPay\n", shown());
    }

    @Test
    public void sberbankOrderIsPaidOnItsPage() throws Exception {
        openAndAwait(1, "A-1");
        screen.findViewById(R.id.order_pay).performClick();
        // Order 1 is paid on a web page. Its URL ends in the order's security id "sec-1".
        PaymentWebViewActivity page = start(PaymentWebViewActivity.class, awaitStarted());
        assertEquals("https://payments.example/pay/sec-1",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        bridge(page, "AndroidOrderResult", "completed");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void declinedPageStaysUntilItsDialogIsClosedAndOtherResultsAreIgnored() throws Exception {
        PaymentWebViewActivity page = start(PaymentWebViewActivity.class,
                PaymentWebViewActivity.getIntent(org.robolectric.RuntimeEnvironment.getApplication(), "sec-1"));
        // "pending" is not a final answer, so the page stays open and sets no result.
        bridge(page, "AndroidOrderResult", "pending");
        assertFalse(page.isFinishing());
        // "declined" sets RESULT_CANCELED at once, but the page waits for its dialog before
        // finishing.
        bridge(page, "AndroidOrderResult", "declined");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(page.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(page::isFinishing);
    }

    @Test
    public void otherOrderGoesToYandexMoneyWhoseCancelShowsAnErrorAndRefreshes() throws Exception {
        openAndAwait(2, "A-2");
        // Order 2 goes to the Yandex.Money PaymentActivity. The Intent carries the client id and
        // ShopParams with scid 5551 and the order's number and sum, A-2 and 450.
        screen.findViewById(R.id.order_pay).performClick();
        Intent payment = awaitStarted();
        assertEquals("client-2", payment.getStringExtra("clientId"));
        ShopParams params = (ShopParams) payment.getSerializableExtra("shopParams");
        assertEquals(5551, params.scid);
        assertEquals("{orderNumber=A-2, sum=450}", params.params.toString());
        PaymentActivity unpaid = start(PaymentActivity.class, payment);
        // The status is changed before the result arrives, so the refresh the cancelled result
        // triggers shows "Waiting".
        setStatus("2", "Waiting");
        shadowOf(screen).receiveResult(payment, shadowOf(unpaid).getResultCode(), null);
        assertEquals(screen.getString(R.string.error_payment), ShadowToast.getTextOfLatestToast());
        await(() -> shown().contains("Waiting"));
    }

    @Test
    public void quasaViaOrderIsPaidByCardAndTheStandInAnswersUnpaid() throws Exception {
        openAndAwait(3, "A-3");
        // Order 3 is paid by card. The form shows the order's sum, 1200, as its amount.
        screen.findViewById(R.id.order_pay).performClick();
        CloudPaymentActivity card = start(CloudPaymentActivity.class, awaitStarted());
        assertEquals("1200\n", shown(card.findViewById(R.id.amount)));
        field(card, R.id.cardNumber).setText("4111111111111111");
        field(card, R.id.cardHolderName).setText("IVAN PETROV");
        // Index 0 of the month chooser and index 2 of the year chooser.
        choose(card.findViewById(R.id.expMonth), 0);
        choose(card.findViewById(R.id.expYear), 2);
        field(card, R.id.cvv).setText("123");
        card.findViewById(R.id.pay).performClick();
        // The pay click finishes the form asynchronously, and the result it leaves is
        // RESULT_CANCELED.
        await(card::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
    }

    @Test
    public void completedQuasaViaPaymentOnlyRefreshesAndABadCardFormStaysOpen() throws Exception {
        openAndAwait(4, "A-4");
        // Order 4's payment is already complete, so the click starts no payment activity.
        screen.findViewById(R.id.order_pay).performClick();
        await(() -> true);
        assertNull(shadowOf(screen).getNextStartedActivity());

        CloudPaymentActivity card = start(CloudPaymentActivity.class, CloudPaymentActivity.getIntent(screen,
                new Gson().fromJson("{status: 'new', invoice: 'inv-3'}", QuasaViaInfo.class), "1200"));
        // A four-digit number, no holder name and no CVV: pay keeps the form open and marks all
        // three fields. Focus goes to the holder name field.
        field(card, R.id.cardNumber).setText("4111");
        card.findViewById(R.id.pay).performClick();
        assertFalse(card.isFinishing());
        assertNotNull(field(card, R.id.cardNumber).getError());
        assertNotNull(field(card, R.id.cardHolderName).getError());
        assertTrue(card.findViewById(R.id.cardHolderName).hasFocus());
        assertNotNull(field(card, R.id.cvv).getError());
    }
}
