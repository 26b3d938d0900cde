/*
 * Holds an order as the API returns it, filled by Gson from its field names. Number, status and
 * cost are shown as text. OrderView uses the QuasaVia info when it is set and the payment,
 * settings and info trio otherwise. Only the rating fields have setters, which OrderViewModel uses
 * to mark the order as rated or to attach a rating page to it.
 */
package ru.drasazo.marketplace.model;

import ru.drasazo.marketplace.model.payment.Payment;
import ru.drasazo.marketplace.model.payment.PaymentInfo;
import ru.drasazo.marketplace.model.payment.PaymentSettings;
import ru.drasazo.marketplace.model.payment.QuasaViaInfo;

public class Order {

    /**
     * OrderStore compares this id to decide which watchers receive the order.
     */
    private long id;

    private String number;

    private String status;

    private String cost;

    /**
     * OrderViewModel may force this to true after a load, even if the API sent false.
     */
    private boolean hasRate;

    /**
     * OrderViewModel sets this just before it emits the order on its rating stream.
     */
    private String rateUrl;

    /** The order's rating request, if it has one. */
    private OrderRate rateRequest;

    private Payment payment;

    private PaymentSettings paymentSettings;

    private PaymentInfo paymentInfo;

    /** Set only for an order paid through QuasaVia. */
    private QuasaViaInfo quasaVia;

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getCost() {
        return cost;
    }

    public boolean isHasRate() {
        return hasRate;
    }

    public void setHasRate(boolean hasRate) {
        this.hasRate = hasRate;
    }

    public String getRateUrl() {
        return rateUrl;
    }

    public void setRateUrl(String rateUrl) {
        this.rateUrl = rateUrl;
    }

    public OrderRate getRateRequest() {
        return rateRequest;
    }

    public Payment getPayment() {
        return payment;
    }

    public PaymentSettings getPaymentSettings() {
        return paymentSettings;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public QuasaViaInfo getQuasaVia() {
        return quasaVia;
    }
}
