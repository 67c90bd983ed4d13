/*
 * Lists the parties of one conference by id. Unlike ConferencesRequest, it returns the response as
 * received, with no filtering or sorting.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ParticipantsResponse;

public class ParticipantsRequest extends BaseRequest<ParticipantsResponse> {
    private long confId;

    public ParticipantsRequest(long confId) {
        super(ParticipantsResponse.class);

        this.confId = confId;
    }

    @Override
    public ParticipantsResponse loadDataFromNetwork() throws Exception {
        return getService().getParticipants(confId);
    }
}
