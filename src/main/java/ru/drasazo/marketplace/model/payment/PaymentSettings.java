/*
 * Tells whether the payment type is exactly "sberbank"; a null type gives false.
 */
package ru.drasazo.marketplace.model.payment;

public class PaymentSettings {

    private String type;

    public boolean isSberbank() {
        return "sberbank".equals(type);
    }
}
