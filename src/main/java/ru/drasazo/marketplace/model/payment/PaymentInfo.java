/*
 * Holds the scid and the client id that the API sends with an order's payment.
 */
package ru.drasazo.marketplace.model.payment;

public class PaymentInfo {

    private long scid;

    private String clientId;

    public long getScid() {
        return scid;
    }

    public String getClientId() {
        return clientId;
    }
}
