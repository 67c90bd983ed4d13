/*
 * Declares two static SimpleDateFormat instances, one for day.month.year hour:minute stamps, and a
 * main method with an empty body.
 */
package ru.rt.audioconference;

import java.text.SimpleDateFormat;

public class Test {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private static SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH\u0447 mm\u043C\u0438\u043D");

    public static void main(String[] args) throws InterruptedException {
    }
}
