/*
 * Posts a drop for one member, identified by a String id rather than a numeric one, and returns
 * the resulting ConferenceMonitorResponse.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ConferenceMonitorResponse;

public class DisconnectByIdRequest extends BaseRequest<ConferenceMonitorResponse> {
    private String memberId;

    public DisconnectByIdRequest(String memberId) {
        super(ConferenceMonitorResponse.class);

        this.memberId = memberId;
    }

    @Override
    public ConferenceMonitorResponse loadDataFromNetwork() throws Exception {
        return getService().disconnectById(memberId);
    }
}
