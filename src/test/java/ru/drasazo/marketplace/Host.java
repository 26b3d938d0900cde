package ru.drasazo.marketplace;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** What the tests and the start runner do as the host: the API stand-in and the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    protected ApiServer server;

    @After
    public void stopHost() {
        if (server != null) {
            server.stop();
        }
        FirebaseApp.clearInstancesForTest();
    }

    /** The API stand-in with stubs/data.json, at the port of the app's api_url. */
    protected void startServer() throws IOException {
        String url = RuntimeEnvironment.getApplication().getString(R.string.api_url);
        server = new ApiServer(Uri.parse(url).getPort(), "stubs/data.json");
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /** The texts that a view and its children show, one a line. */
    public static String shown(View view) {
        String texts = view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += shown(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** Taps a chooser's text and then the option at the index in the dialog that opens. */
    public static void choose(View chooserText, int index) throws InterruptedException {
        chooserText.performClick();
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.radiobuttons);
        options.getChildAt(index).performClick();
        await(() -> true);
    }
}
