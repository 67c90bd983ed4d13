/*
 * Sends an edited Conference in the same field order as creation, with its id in front. It applies
 * the same formatGMT start time and the same slash-to-_2F_ rewrite of subject and creator.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.network.response.ResultResponse;
import ru.rt.audioconference.util.TimeUtils;

public class ConferenceEditRequest extends BaseRequest<ResultResponse> {
    private Conference conference;

    public ConferenceEditRequest(Conference conference) {
        super(ResultResponse.class);

        this.conference = conference;
    }

    @Override
    public ResultResponse loadDataFromNetwork() throws Exception {
        // The argument order must match conferenceEdit's path exactly. Same-typed neighbours such
        // as startType, whiteList and noPin would still compile if swapped.
        return getService().conferenceEdit(
                conference.getId(), TimeUtils.formatGMT(conference.getStartTime()),
                conference.getFullPin(), conference.getCapacity(),
                conference.getDuration(), conference.getStartType(), conference.getWhiteList(),
                conference.getNoPin(), conference.getSubject().replace("/", "_2F_"),
                conference.getCreator().replace("/", "_2F_"), conference.getPresentation());
    }
}
