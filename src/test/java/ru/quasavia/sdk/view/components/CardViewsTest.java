/*
 * Robolectric tests of the card-entry components as CloudPaymentActivity's layout inflates them. A
 * new activity controller, with no payment info and amount "100", is set up for each test, since
 * JUnit creates a new test instance per method. Each test finds views by id and edits them the way
 * typing or choosing would. It then checks the formatted text, the value the component reports,
 * the toasts shown and, for the expiry choosers, the dialog and what survives recreate().
 */
package ru.quasavia.sdk.view.components;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.drasazo.marketplace.Host;
import ru.drasazo.marketplace.activity.CloudPaymentActivity;
import ru.quasavia.sdk.R;

/** The card views as CloudPaymentActivity's layout inflates them. */
public class CardViewsTest extends Host {

    private final ActivityController<CloudPaymentActivity> controller = Robolectric.buildActivity(
            CloudPaymentActivity.class, CloudPaymentActivity.getIntent(RuntimeEnvironment.getApplication(), null, "100"))
            .setup();

    private <T extends View> T view(int id) {
        // The cast is set by the caller's type argument, e.g. this.<CardNumberEditView>view(...).
        return controller.get().findViewById(id);
    }

    @Test
    public void cardNumberIsGroupedInFoursWithTheCursorBesideItsDigit() {
        EditText number = view(R.id.cardNumber);
        number.setText("12345678901234");
        assertEquals("1234 5678 9012 34", number.getText().toString());
        // The component (card_number) reports the digits without the grouping spaces its EditText
        // (cardNumber) shows.
        assertEquals("12345678901234", this.<CardNumberEditView>view(R.id.card_number).getValue());
        number.setText("12345678");
        number.setSelection(2);
        // Inserting 9 at index 2 of "1234 5678" gives digits 12934567 and 8, which are regrouped
        // as "1293 4567 8". The cursor stays right after the 9, at 3.
        number.getText().insert(2, "9");
        assertEquals("1293 4567 8", number.getText().toString());
        assertEquals(3, number.getSelectionStart());
        number.setSelection(7);
        // Deleting index 6, the 5 of "1293 4567 8", regroups to "1293 4678". The cursor lands
        // after the 4, at 6.
        number.getText().delete(6, 7);
        assertEquals("1293 4678", number.getText().toString());
        assertEquals(6, number.getSelectionStart());
    }

    @Test
    public void holderNameKeepsLatinLettersAndNoLeadingSeparator() {
        EditText holder = view(R.id.cardHolderName);
        // The digit is dropped and a toast explains what the field accepts.
        holder.setText("Ivan2 Petrov");
        assertEquals("Ivan Petrov", holder.getText().toString());
        assertEquals(holder.getContext().getString(R.string.card_holder_name_message), ShadowToast.getTextOfLatestToast());
        // The leading space and hyphen are both removed, with a different toast.
        holder.setText(" -Ann");
        assertEquals("Ann", holder.getText().toString());
        assertEquals(holder.getContext().getString(R.string.card_holder_name_cannot_start_with),
                ShadowToast.getTextOfLatestToast());
        holder.setText(".");
        assertEquals("", holder.getText().toString());
    }

    @Test
    public void expiryChoiceIsShownHeldInTheTagAndKeptOnRecreation() throws Exception {
        // Index 2 is the third month, stored and shown as "03". The dialog lists all 12 months
        // under its visible description.
        choose(view(R.id.expMonth), 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView description = dialog.findViewById(R.id.chooser_description);
        assertEquals("Expiry month", description.getText().toString());
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals(12, ((RadioGroup) dialog.findViewById(R.id.radiobuttons)).getChildCount());
        choose(view(R.id.expYear), 0);
        // Index 0 of the year chooser is the current year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        // After recreation, both the choosers' values and the texts they show must be restored.
        controller.recreate();
        assertEquals("03", this.<MonthChooser>view(R.id.month).getValue());
        assertEquals("03", this.<TextView>view(R.id.expMonth).getText().toString());
        assertEquals(year, this.<YearChooser>view(R.id.year).getValue());
        assertEquals(year, this.<TextView>view(R.id.expYear).getText().toString());
    }
}
