/*
 * Loads the details of one conference by id through conferenceDetail and returns the parsed
 * ConferenceDetailResponse unchanged.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ConferenceDetailResponse;

public class ConferenceDetailRequest extends BaseRequest<ConferenceDetailResponse> {
    private long id;

    public ConferenceDetailRequest(long id) {
        super(ConferenceDetailResponse.class);

        this.id = id;
    }

    @Override
    public ConferenceDetailResponse loadDataFromNetwork() throws Exception {
        return getService().conferenceDetail(id);
    }
}
