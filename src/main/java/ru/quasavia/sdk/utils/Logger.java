/*
 * Writes the message to the Android debug log under the tag "QuasaVia".
 */
package ru.quasavia.sdk.utils;

import android.util.Log;

public class Logger {

    public static void log(String message) {
        Log.d("QuasaVia", message);
    }
}
