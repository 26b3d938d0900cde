/*
 * Holds a QuasaVia invoice and its status. It is Serializable so it can travel in intent extras,
 * and it is also the type of the payments answer.
 */
package ru.drasazo.marketplace.model.payment;

import java.io.Serializable;

public class QuasaViaInfo implements Serializable {

    private String status;

    private String invoice;

    public String getStatus() {
        return status;
    }

    public String getInvoice() {
        return invoice;
    }
}
