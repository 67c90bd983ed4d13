/*
 * Static helpers for stream reading, digit filtering, phone numbers in a 10-digit national form,
 * and a one-button alert dialog. formatPhoneNumber expects the output of normalizePhoneNumber. The
 * private constructor prevents instances.
 */
package ru.rt.audioconference;

import android.app.AlertDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class Helper {

    /**
     * Decodes the whole stream as UTF-8 in 1024-char chunks. The stream is closed in finally, even
     * when reading throws.
     */
    public static String toString(InputStream inputStream) throws IOException {
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }
        return writer.toString();
    }

    public static byte toByte(boolean flag) {
        return (byte) (flag ? 1 : 0);
    }

    /**
     * Keeps only the characters Character.isDigit accepts, so "+7 (912) 345-67-89" becomes
     * "79123456789".
     */
    public static String toDigitsString(String val) {
        StringBuilder sb = new StringBuilder();
        int l = val.length();
        char ch;
        for (int i = 0; i < l; i++) {
            ch = val.charAt(i);
            if (Character.isDigit(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Returns ten digits or null. "79123456789" and "89123456789" both give "9123456789", and ten
     * digits come back unchanged. Any other length, or eleven digits not starting with 7 or 8,
     * gives null.
     */
    public static String normalizePhoneNumber(String phone) {
        if (phone == null) {
            return null;
        }
        String normalizedPhone = toDigitsString(phone);
        int l = normalizedPhone.length();
        if (l == 11) {
            char ch = normalizedPhone.charAt(0);
            if (ch == '7' || ch == '8') {
                return normalizedPhone.substring(1);
            }
        } else if (l == 10) {
            return normalizedPhone;
        }
        return null;
    }

    /**
     * Never returns null for non-null input. "9123456789" becomes "+79123456789", and other
     * lengths return just the digits.
     */
    public static String normalizePhoneNumberFormatted(String phone) {
        if (phone == null) {
            return null;
        }
        String normalizedPhone = toDigitsString(phone);
        int l = normalizedPhone.length();
        if (l == 11) {
            // A leading trunk 8 is the domestic form of 7, as in normalizePhoneNumber.
            if (normalizedPhone.charAt(0) == '8') {
                return "+7" + normalizedPhone.substring(1);
            }
            return '+' + normalizedPhone;
        } else if (l == 10) {
            return "+7" + normalizedPhone;
        }
        return normalizedPhone;
    }

    /**
     * "9123456789" becomes "+7(912)-345-67-89". Any other length is returned unchanged.
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) {
            return null;
        }
        if (phone.length() == 10) {
            char[] phoneChars = phone.toCharArray();
            StringBuilder sb = new StringBuilder();
            sb.append("+7(").append(phoneChars, 0, 3).append(")-");
            sb.append(phoneChars, 3, 3).append("-");
            sb.append(phoneChars, 6, 2).append("-");
            sb.append(phoneChars, 8, 2);
            return sb.toString();
        }
        return phone;
    }

    /**
     * A null title or message is simply not set. The OK button has no listener, so it only
     * dismisses.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        if (title != null) {
            bld.setTitle(title);
        }
        if (message != null) {
            bld.setMessage(message);
        }
        bld.setPositiveButton("OK", null);

        AlertDialog alert = bld.create();
        alert.show();
    }

    private Helper() {
    }
}
