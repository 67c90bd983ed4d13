/*
 * Sends one microphone state byte for a single member, identified by its String id. For example,
 * member abc with state 1 posts to /rastel/mon/mic/abc/1.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ConferenceMonitorResponse;

public class ChangeMicByIdRequest extends BaseRequest<ConferenceMonitorResponse> {
    private String memberId;
    private byte state;

    public ChangeMicByIdRequest(String memberId, byte state) {
        super(ConferenceMonitorResponse.class);

        this.memberId = memberId;
        this.state = state;
    }

    @Override
    public ConferenceMonitorResponse loadDataFromNetwork() throws Exception {
        return getService().changeMicById(memberId, state);
    }
}
