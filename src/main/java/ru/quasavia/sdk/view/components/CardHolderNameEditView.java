/*
 * Keeps a card-holder name field limited to Latin letters, spaces, dots and hyphens, with no
 * separator as the first character. Once inflation finishes it adds its own row layout and
 * attaches a text watcher that rewrites the field and shows a long notice whenever input breaks
 * these rules. Callers read the raw text with getValue and use setError and focus to point the
 * user back to the field.
 */
package ru.quasavia.sdk.view.components;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.quasavia.sdk.R;
import ru.quasavia.sdk.utils.Notify;

public class CardHolderNameEditView extends LinearLayout {

    public CardHolderNameEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.card_holder_view, this);
        // The lookup in setupView needs the inflated layout, so it has to run after the inflate
        // call.
        setupView();
    }

    private void setupView(){

        final EditText cardHolder = this.findViewById(R.id.cardHolderName);

        cardHolder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field is accepted as is, and this also ends the pass that runs after
                // clear() below.
                if (s.length() == 0) {
                    return;
                }

                // A lone space, dot or hyphen wipes the field instead of being trimmed, so the
                // notice says a name cannot start with it.
                if (s.length() == 1 && s.toString().matches("[ .-]+")) {
                    cardHolder.getText().clear();
                    Notify.showLong(getContext(), getContext().getString(R.string.card_holder_name_cannot_start_with));
                    return;
                }

                String str = s.toString();
                // Every disallowed run is dropped at once, so "J0hn" becomes "Jhn". setText fires
                // this watcher again, and the second pass finds valid text and changes nothing.
                if (!str.matches("[a-zA-Z .-]+")) {
                    str = str.replaceAll("[^a-zA-Z .-]+", "");
                    cardHolder.setText(str);
                    cardHolder.setSelection(cardHolder.getText().length());
                    Notify.showLong(getContext(), getContext().getString(R.string.card_holder_name_message));
                }
                else if (str.startsWith(" ") || str.startsWith("-") || str.startsWith(".")) {
                    // Only one leading character is removed per pass. "  Jo" becomes " Jo", and
                    // the re-fired watcher then makes it "Jo", showing the notice each time.
                    str = str.substring(1);
                    cardHolder.setText(str);
                    cardHolder.setSelection(cardHolder.getText().length());
                    Notify.showLong(getContext(), getContext().getString(R.string.card_holder_name_cannot_start_with));
                }
            }
        });
    }

    /**
     * Returns the text unchanged, so any trailing spaces or separators are still present.
     */
    public String getValue(){
        return ((EditText) this.findViewById(R.id.cardHolderName)).getText().toString();
    }

    public void setError(String error) {
        ((EditText) this.findViewById(R.id.cardHolderName)).setError(error);
    }

    public void focus() {
        ((EditText) this.findViewById(R.id.cardHolderName)).requestFocus();
    }
}
