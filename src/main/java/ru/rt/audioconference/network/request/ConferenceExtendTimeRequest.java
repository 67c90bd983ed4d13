/*
 * Passes the conference id and extendTime through unchanged as path segments. For example, id 7
 * and 15 request /rastel/conferences/extend/7/15.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ResultResponse;

public class ConferenceExtendTimeRequest extends BaseRequest<ResultResponse> {
    private long id;
    private int extendTime;

    public ConferenceExtendTimeRequest(long id, int extendTime) {
        super(ResultResponse.class);

        this.id = id;
        this.extendTime = extendTime;
    }

    @Override
    public ResultResponse loadDataFromNetwork() throws Exception {
        return getService().conferenceExtendTime(id, extendTime);
    }
}
