/*
 * Collects card details for a QuasaVia invoice, checks them on the device, and posts them with the
 * invoice to the API's payments endpoint. getIntent packs the invoice info and the cost text into
 * extras, and onCreate shows the cost. pay validates every field before any request is made, and
 * it reads the invoice only once validation passes. The answer arrives on the main thread and ends
 * the screen through finishWith.
 */
package ru.drasazo.marketplace.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.Map;

import ru.drasazo.marketplace.R;
import ru.drasazo.marketplace.data.Api;
import ru.drasazo.marketplace.model.payment.QuasaViaInfo;
import ru.quasavia.sdk.view.components.CardHolderNameEditView;
import ru.quasavia.sdk.view.components.CardNumberEditView;
import ru.quasavia.sdk.view.components.MonthChooser;
import ru.quasavia.sdk.view.components.YearChooser;

/**
 * Card payment of a QuasaVia invoice: "completed" answers RESULT_OK, anything else RESULT_CANCELED.
 */
public class CloudPaymentActivity extends AppCompatActivity {

    /**
     * Extra keys shared by getIntent and the reads in onCreate and pay; a renamed key on one side
     * alone would make those reads return null.
     */
    private static final String ARG_QUASAVIA_INFO = "quasavia_info";
    private static final String ARG_AMOUNT_COST = "amount_cost";

    @BindView(R.id.amount)
    TextView amount;

    @BindView(R.id.card_number)
    CardNumberEditView cardNumber;

    @BindView(R.id.card_holder)
    CardHolderNameEditView cardHolder;

    @BindView(R.id.month)
    MonthChooser month;

    @BindView(R.id.year)
    YearChooser year;

    @BindView(R.id.cvv)
    EditText cvv;

    /**
     * QuasaViaInfo goes in as a Serializable, so pay must read it back with getSerializableExtra
     * under the same key.
     */
    public static Intent getIntent(Context context, QuasaViaInfo quasaViaInfo, String amountCost) {
        Intent intent = new Intent(context, CloudPaymentActivity.class);
        intent.putExtra(ARG_QUASAVIA_INFO, quasaViaInfo);
        intent.putExtra(ARG_AMOUNT_COST, amountCost);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_payment);
        // Binding has to follow setContentView, because the bound views are looked up in that
        // layout.
        ButterKnife.bind(this);
        amount.setText(getIntent().getStringExtra(ARG_AMOUNT_COST));
    }

    @OnClick(R.id.pay)
    void pay() {
        String error = getString(R.string.error_field);
        boolean valid = true;
        // Each check runs before the single return, so every bad field shows its error on the same
        // tap. For example, a 15-digit number fails \d{16,19}.
        if (!cardNumber.getValue().matches("\\d{16,19}")) {
            cardNumber.setError(error);
            valid = false;
        }
        // The value is trimmed, so a name made only of spaces counts as empty; focus moves to the
        // holder field only in this case.
        if (cardHolder.getValue().trim().isEmpty()) {
            cardHolder.setError(error);
            cardHolder.focus();
            valid = false;
        }
        // A null value means nothing has been chosen yet.
        if (month.getValue() == null) {
            month.setError(error);
            valid = false;
        }
        if (year.getValue() == null) {
            year.setError(error);
            valid = false;
        }
        // Only exactly three digits pass, so "12" and "1234" are both rejected.
        if (!cvv.getText().toString().matches("\\d{3}")) {
            cvv.setError(error);
            valid = false;
        }
        if (!valid) {
            return;
        }
        QuasaViaInfo quasaViaInfo = (QuasaViaInfo) getIntent().getSerializableExtra(ARG_QUASAVIA_INFO);
        Map<String, String> form = new HashMap<>();
        form.put("invoice", quasaViaInfo.getInvoice());
        form.put("cardNumber", cardNumber.getValue());
        form.put("cardHolder", cardHolder.getValue());
        form.put("expMonth", month.getValue());
        form.put("expYear", year.getValue());
        form.put("cvv", cvv.getText().toString());
        // onMain delivers on the main thread, so finishWith may touch the activity. Any status
        // other than "completed" and any error both end as RESULT_CANCELED.
        Api.onMain(Api.get().pay(form)).subscribe(
                result -> finishWith("completed".equals(result.getStatus()) ? RESULT_OK : RESULT_CANCELED),
                throwable -> finishWith(RESULT_CANCELED));
    }

    /**
     * setResult must come before finish for the caller to receive the code.
     */
    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
