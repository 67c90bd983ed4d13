/*
 * Builds the create call from a Conference. The start time is formatted by TimeUtils.formatGMT,
 * the other fields are passed through, and each slash in subject and creator is rewritten as the
 * text _2F_.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.network.response.ConfResultResponse;
import ru.rt.audioconference.util.TimeUtils;

public class ConferenceCreateRequest extends BaseRequest<ConfResultResponse> {
    private Conference conference;

    public ConferenceCreateRequest(Conference conference) {
        super(ConfResultResponse.class);

        this.conference = conference;
    }

    @Override
    public ConfResultResponse loadDataFromNetwork() throws Exception {
        // For example, subject Q1/Q2 plan is sent as Q1_2F_Q2 plan. A null subject or creator
        // throws NullPointerException here, before any request is made.
        return getService().conferenceCreate(
                TimeUtils.formatGMT(conference.getStartTime()), conference.getFullPin(),
                conference.getCapacity(), conference.getDuration(), conference.getStartType(),
                conference.getWhiteList(), conference.getNoPin(), conference.getSubject().replace("/", "_2F_"),
                conference.getCreator().replace("/", "_2F_"), conference.getPresentation());
    }
}
