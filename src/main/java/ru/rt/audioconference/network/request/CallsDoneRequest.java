/*
 * Loads the finished calls for one conference id through callsDone, whose path always ends in the
 * fixed segments 0/500.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.CallsDoneResponse;

public class CallsDoneRequest extends BaseRequest<CallsDoneResponse> {
    private long id;

    public CallsDoneRequest(long id) {
        super(CallsDoneResponse.class);

        this.id = id;
    }

    @Override
    public CallsDoneResponse loadDataFromNetwork() throws Exception {
        return getService().callsDone(id);
    }
}
