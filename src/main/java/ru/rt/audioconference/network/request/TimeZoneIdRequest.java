/*
 * Reads the stored time zone id as a RowValueResponse; the matching write is API.saveTimeZoneId.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.RowValueResponse;

public class TimeZoneIdRequest extends BaseRequest<RowValueResponse> {

    public TimeZoneIdRequest() {
        super(RowValueResponse.class);
    }

    @Override
    public RowValueResponse loadDataFromNetwork() throws Exception {
        return getService().getTimeZoneId();
    }
}
