/*
 * Prints whether a fixed boolean array holds any true and any false value, then two constants,
 * then the current time. The time goes through a SimpleDateFormat whose DateFormatSymbols subclass
 * returns the MONTHS array from getMonths.
 */
package ru.rt.audioconference;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Test1 {

    private static final Locale RU_LOCALE = new Locale("ru", "RU");
    private static final String MONTHS[] = {
            "\u044F\u043D\u0432\u0430\u0440\u044F123",
            "\u0444\u0435\u0432\u0440\u0430\u043B\u044F123",
            "\u043C\u0430\u0440\u0442\u0430123",
            "\u0430\u043F\u0440\u0435\u043B\u044F123",
            "\u043C\u04302\u044F",
            "\u04382\u044E\u043D\u044F",
            "\u04382\u044E\u043B\u044F",
            "\u0430\u0432\u0433\u0443\u0441\u0442\u0430",
            "\u0441\u0435\u043D\u0442\u044F\u0431\u0440\u044F",
            "\u043E\u043A\u0442\u044F\u0431\u0440\u044F",
            "\u043D\u043E\u044F\u0431\u0440\u044F",
            "\u0434\u0435\u043A\u0430\u0431\u0440\u044F"
    };

    private static SimpleDateFormat customFormat = new SimpleDateFormat("EEEE, d MMMM yyyy");

    static {
        customFormat.setDateFormatSymbols(
                new DateFormatSymbols() {
                    @Override
                    public String[] getMonths() {
                        return MONTHS;
                    }
                });
    }

    public static void main(String[] args) throws InterruptedException {

        boolean val[] = {false, true, false, false};

        boolean val1 = false;
        boolean val2 = false;
        // After the loop, val1 is true if any element is true and val2 is true if any is false.
        // For {false, true, false, false}, both end true.
        for (boolean b : val) {
            val1 |= b;
            val2 |= !b;
        }
        System.out.println(val1);
        System.out.println(val2);

        System.out.println(13);
        System.out.println(14);

        long now = System.currentTimeMillis();

        // DateFormat.format(Object) takes a Number as epoch milliseconds, so the long is formatted
        // directly.
        System.out.printf("%s\n", customFormat.format(now));
    }
}
