/*
 * Opens the URL passed in the intent in a WebView with JavaScript turned on, and exposes a
 * RateResult instance to the page. When the page calls showResult with "rated", the screen sets
 * RESULT_OK and closes; any other value leaves the page open.
 */
package ru.drasazo.marketplace.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.drasazo.marketplace.R;

/**
 * Loads an order's rating page. The page reports through the AndroidRateResult bridge; "rated"
 * answers RESULT_OK, which OrderActivity reads as REQUEST_RATE.
 */
public class RateWebViewActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.web_view)
    WebView webView;

    /**
     * The URL travels under the "rateUrl" extra, which onCreate reads back.
     */
    public static Intent getIntent(Context context, String rateUrl) {
        Intent intent = new Intent(context, RateWebViewActivity.class);
        intent.putExtra("rateUrl", rateUrl);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        // getSupportActionBar is set only after the setSupportActionBar call above, so these two
        // lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Script has to be enabled for the page to reach the bridge, and the bridge is added
        // before loadUrl so the page can see it from its first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new RateResult(), "AndroidRateResult");
        webView.loadUrl(getIntent().getStringExtra("rateUrl"));
    }

    private class RateResult {

        @JavascriptInterface
        public void showResult(String result) {
            // Results other than "rated" are ignored, so the user leaves the page by the up button
            // or back.
            if ("rated".equals(result)) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
