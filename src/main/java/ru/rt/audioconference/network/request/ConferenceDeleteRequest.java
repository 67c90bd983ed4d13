/*
 * Deletes the conference with the given id and returns the server's ResultResponse. No local state
 * is touched.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ResultResponse;

public class ConferenceDeleteRequest extends BaseRequest<ResultResponse> {
    private long id;

    public ConferenceDeleteRequest(long id) {
        super(ResultResponse.class);

        this.id = id;
    }

    @Override
    public ResultResponse loadDataFromNetwork() throws Exception {
        return getService().conferenceDelete(id);
    }
}
