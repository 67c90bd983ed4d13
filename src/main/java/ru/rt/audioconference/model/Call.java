/*
 * Plain public-field record of one call: two identifiers, the calling and dialled numbers, and
 * three timestamps. toString lists every field for logging.
 */
package ru.rt.audioconference.model;

public class Call {

    public long id;
    public long idrow;

    public String ani;
    public String dial;

    public long startTime;
    public long answerTime;
    public long stopTime;

    @Override
    public String toString() {
        // idrow is printed before id, even though id is declared first.
        return "Call{" +
                "idrow=" + idrow +
                ", id=" + id +
                ", ani='" + ani + '\'' +
                ", dial='" + dial + '\'' +
                ", startTime=" + startTime +
                ", answerTime=" + answerTime +
                ", stopTime=" + stopTime +
                '}';
    }
}
