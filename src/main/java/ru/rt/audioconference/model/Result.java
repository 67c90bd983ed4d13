/*
 * Generic wrapper holding one response value in field result. Nested Res carries a byte res, and
 * ResParty and ResConf each add an id field, partyId or confId, that defaults to -1.
 */
package ru.rt.audioconference.model;

public class Result<T> {

    public T result;

    @Override
    public String toString() {
        return "Result{" +
                "result=" + result +
                '}';
    }

    public static class ResParty extends Res {
        public long partyId = -1;
    }

    public static class ResConf extends Res {
        public long confId = -1;
    }

    public static class Res {
        public byte res;

        @Override
        public String toString() {
            return "Res{" +
                    "res=" + res +
                    '}';
        }
    }
}
