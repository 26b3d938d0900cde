/*
 * Shows a message as a long-duration toast in the given context.
 */
package ru.quasavia.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class Notify {

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
