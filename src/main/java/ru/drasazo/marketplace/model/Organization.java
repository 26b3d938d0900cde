/*
 * Carries an organization's id and name as Gson reads them from the API.
 */
package ru.drasazo.marketplace.model;

public class Organization {

    private long id;

    private String name;
}
