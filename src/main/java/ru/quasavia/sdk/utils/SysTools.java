package ru.quasavia.sdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;

public class SysTools {

    /** How many years, the current one first, an expiry date may fall in. */
    private static final int CARD_YEARS = 10;

    /** A message whose data holds the value under the key. */
    public static Message get(String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        Message message = new Message();
        message.setData(data);
        return message;
    }

    /** "01" to "12". */
    public static ArrayList<String> generateMonths() {
        ArrayList<String> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(String.format("%02d", month));
        }
        return months;
    }

    public static ArrayList<String> generateYears(Context context) {
        ArrayList<String> years = new ArrayList<>();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < CARD_YEARS; i++) {
            years.add(String.valueOf(year + i));
        }
        return years;
    }
}
