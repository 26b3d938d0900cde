/*
 * Holds a page from the API; only its title is read, to list the pages.
 */
package ru.drasazo.marketplace.model;

public class Page {

    private String title;

    public String getTitle() {
        return title;
    }
}
