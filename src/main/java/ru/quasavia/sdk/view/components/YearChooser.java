/*
 * Works the same way as MonthChooser but for the expiry year, using the year_box layout and year
 * options that SysTools builds from the context. The selected year string becomes this view's tag
 * and the visible text of its box. It is carried through saved instance state so it is kept when
 * the view is recreated.
 */
package ru.quasavia.sdk.view.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.quasavia.sdk.R;
import ru.quasavia.sdk.utils.SysTools;

public class YearChooser extends LinearLayout {

    public YearChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.year_box, this);
        setupView();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // getValue may be null here, and onRestoreInstanceState then skips restoring.
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.value = getValue();
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // The cast fails with a ClassCastException if the state was not produced by this class.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        String value = savedState.value;
        if (value != null) {
            setValue(value);
        }

    }

    private void setupView() {

        this.findViewById(R.id.expYear).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap opens a new dialog. The handler writes the choice back through setValue
                // on the UI thread that created it.
                Chooser.show(getContext(), SysTools.generateYears(getContext()),
                        getContext().getString(R.string.enter_exp_year),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                setValue(msg.getData().getString("value"));
                            }
                        });

            }
        });

    }

    /**
     * Tag and text are updated together so getValue always matches what the box shows.
     */
    private void setValue(String value) {

        if (value != null) {

            setTag(value);
            ((TextView) this.findViewById(R.id.expYear)).setText(value);
        }

    }

    /**
     * Returns the year string exactly as listed in the chooser, or null if nothing has been
     * selected yet.
     */
    public String getValue(){
        if (this.getTag() != null) {
            return this.getTag().toString();
        } else {
            return null;
        }
    }

    /**
     * Intentionally a no-op, so validation errors for the year are not displayed on this view.
     */
    public void setError(String error){
        
    }
}
