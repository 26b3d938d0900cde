// Stand-in for the Yandex.Money SDK's PaymentActivity (not served here), a billing service: it
// takes no payment and answers unpaid, RESULT_CANCELED.
package ru.yandex.money.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yandex.money.api.methods.payment.params.ShopParams;

public class PaymentActivity extends Activity {

    public static PaymentParamsBuilder getBuilder(Context context) {
        return new PaymentParamsBuilder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Answers RESULT_CANCELED at once, with no payment form, unlike the SDK's PaymentActivity,
        // which lets the user pay.
        setResult(RESULT_CANCELED);
        finish();
    }

    public static class PaymentParamsBuilder {

        private final Intent intent;

        PaymentParamsBuilder(Context context) {
            intent = new Intent(context, PaymentActivity.class);
        }

        public void setPaymentParams(ShopParams params) {
            intent.putExtra("shopParams", params);
        }

        public void setClientId(String clientId) {
            intent.putExtra("clientId", clientId);
        }

        public Intent build() {
            return intent;
        }
    }
}
