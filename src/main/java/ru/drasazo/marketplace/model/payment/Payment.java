/*
 * Holds an order's payment as the API sends it, exposing only its secure id.
 */
package ru.drasazo.marketplace.model.payment;

public class Payment {

    private String secureId;

    public String getSecureId() {
        return secureId;
    }
}
