package ru.drasazo.marketplace.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The intro screen: its OK records the intro as done and answers RESULT_OK; leaving it otherwise
 * answers RESULT_CANCELED.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(view -> {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("is_intro_done", true)
                    .apply();
            setResult(RESULT_OK);
            finish();
        });
        setContentView(ok);
    }
}
