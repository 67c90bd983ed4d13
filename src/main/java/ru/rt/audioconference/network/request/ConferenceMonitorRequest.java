/*
 * Fetches monitor data for one conference id. The reply has the same response type that the mic
 * and disconnect requests return.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ConferenceMonitorResponse;

public class ConferenceMonitorRequest extends BaseRequest<ConferenceMonitorResponse> {
    private long id;

    public ConferenceMonitorRequest(long id) {
        super(ConferenceMonitorResponse.class);

        this.id = id;
    }

    @Override
    public ConferenceMonitorResponse loadDataFromNetwork() throws Exception {
        return getService().conferenceMonitor(id);
    }
}
