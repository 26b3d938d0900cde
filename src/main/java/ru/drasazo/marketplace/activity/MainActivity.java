/*
 * Builds one text view from the titles of the pages that PageStore holds, one title per line, and
 * shows it as the whole screen. It reads the list as it stands when the screen is created.
 */
package ru.drasazo.marketplace.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.drasazo.marketplace.data.PageStore;
import ru.drasazo.marketplace.model.Page;

/**
 * Lists the titles of the pages that the launch fetched.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder titles = new StringBuilder();
        for (Page page : PageStore.get().getPages()) {
            titles.append(page.getTitle()).append('\n');
        }
        TextView pages = new TextView(this);
        // trim drops the last newline, so the texts "Pizza\n" and "Drinks\n" give two lines and no
        // trailing blank one.
        pages.setText(titles.toString().trim());
        setContentView(pages);
    }
}
