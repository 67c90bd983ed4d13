/*
 * Posts to the dropall endpoint for one conference id and returns the ConferenceMonitorResponse
 * the server sends back.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ConferenceMonitorResponse;

public class DisconnectAllRequest extends BaseRequest<ConferenceMonitorResponse> {
    private long confId;

    public DisconnectAllRequest(long confId) {
        super(ConferenceMonitorResponse.class);

        this.confId = confId;
    }

    @Override
    public ConferenceMonitorResponse loadDataFromNetwork() throws Exception {
        return getService().disconnectAll(confId);
    }

}
