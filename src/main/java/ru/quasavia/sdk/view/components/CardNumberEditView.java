/*
 * Formats a card-number field as groups of four characters split by single spaces while the user
 * types. On each edit the watcher strips every space, inserts a space before every fifth, ninth
 * and later non-space character, writes the result back and moves the cursor. getValue returns the
 * number with the spaces removed.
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
import ru.quasavia.sdk.utils.Logger;

public class CardNumberEditView extends LinearLayout {

    public CardNumberEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.card_number_view, this);
        setupView();
    }

    private void setupView() {

        final EditText cardNumber = this.findViewById(R.id.cardNumber);

        cardNumber.addTextChangedListener(new TextWatcher() {

            // Set while the text is being rewritten, because setText calls onTextChanged again and
            // would otherwise recurse.
            boolean isInOnTextChanged = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.log("beforeTextChanged start " + start + " after " + after + " count " + count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.log("onTextChanged start " + start + " before " + before + " count " + count);
                if (isInOnTextChanged) return;
                // The cursor is read before rewriting. cursor keeps the original position for
                // comparisons, while selector is moved as spaces shift.
                int selector = cardNumber.getSelectionStart();
                int cursor = selector;
                Logger.log("selector " + selector);
                isInOnTextChanged = true;

                // regroup the digits in blocks of four, shifting the cursor accordingly
                String cs = s.toString();
                StringBuilder sb = new StringBuilder();
                int idx = 0;
                int c = 0;

                // Example: "12345" with the cursor at 5. Indices 0 to 3 fill a group. At index 4,
                // c is 4, so a space goes in and selector becomes 6, giving "1234 5" with the
                // cursor after the 5.
                while (idx < cs.length()) {
                    char ch = cs.charAt(idx);
                    if (' ' == ch) {
                        // Each existing space removed before the cursor moves it one place left,
                        // and each space inserted before it moves it one place right.
                        if (idx < cursor) selector--;
                    } else {
                        if (c == 4) { //add space
                            if (idx < cursor) selector++;
                            sb.append(' ');
                            c = 0;
                        }
                        sb.append(ch);
                        c++;
                    }
                    idx++;
                }

                Logger.log("selector " + selector);
                Logger.log("sb length " + sb.length());
                cardNumber.setText(sb.toString());
                // The cursor is clamped so it never lands past the end of the new text.
                cardNumber.setSelection(selector > sb.length() ? sb.length() : selector);

                isInOnTextChanged = false;

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public String getValue() {
        // Non-digit characters are not filtered here; only the spaces are stripped.
        return ((EditText) this.findViewById(R.id.cardNumber)).getText().toString().replace(" ", "");
    }

    public void setError(String error) {
        ((EditText) this.findViewById(R.id.cardNumber)).setError(error);
    }
}
