/*
 * Hosts the web payment page for one secure id and reports the outcome to the caller. JavaScript
 * is enabled, and an OrderResult object is exposed to the page as AndroidOrderResult. When the
 * page calls showResult with completed, the activity returns RESULT_OK and closes. With declined,
 * it returns RESULT_CANCELED and closes after the user dismisses an alert. Any other result string
 * leaves the page open.
 */
package ru.drasazo.marketplace.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.drasazo.marketplace.R;

public class PaymentWebViewActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.web_view)
    WebView webView;

    public static Intent getIntent(Context context, String secureId) {
        Intent intent = new Intent(context, PaymentWebViewActivity.class);
        intent.putExtra("secureId", secureId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initWebView();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.addJavascriptInterface(new OrderResult(this), "AndroidOrderResult");

        // The secure id comes from the extra set by getIntent and is placed into the payment URL
        // path.
        String secureId = getIntent().getExtras().getString("secureId");
        webView.loadUrl(String.format("https://payments.example/pay/%s", secureId));
    }

    private static class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
    }

    private class OrderResult {

        private Context mContext;

        OrderResult(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void showResult(String result) {
            switch (result) {
                case "completed":
                    setResult(RESULT_OK);
                    finish();
                    break;
                case "declined":
                    // The result is set before the dialog, so it is already in place when the OK
                    // button calls finish(). OrderActivity shows this cancelled result as a
                    // payment error.
                    setResult(RESULT_CANCELED);

                    runOnUiThread(() -> {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaymentWebViewActivity.this);
                        alertDialog.setMessage("Текст ошибки");
                        alertDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            finish();
                        });
                        alertDialog.show();
                    });
                    break;
            }
        }
    }

    private interface OnSuccess {
        void run();
    }
}
