/*
 * Sends one microphone state byte for a whole conference, unchanged. For example, confId 5 with
 * state 0 posts to /rastel/mon/micall/5/0, and the reply is a ConferenceMonitorResponse.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ConferenceMonitorResponse;

public class ChangeMicAllRequest extends BaseRequest<ConferenceMonitorResponse> {
    private long confId;
    private byte state;

    public ChangeMicAllRequest(long confId, byte state) {
        super(ConferenceMonitorResponse.class);

        this.confId = confId;
        this.state = state;
    }

    @Override
    public ConferenceMonitorResponse loadDataFromNetwork() throws Exception {
        return getService().changeMicAll(confId, state);
    }
}
