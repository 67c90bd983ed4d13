/*
 * Removes one party from a conference. Both ids are required, because the path holds the party id
 * and then the conference id.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ResultResponse;

public class DeleteParticipantRequest extends BaseRequest<ResultResponse> {
    private long partyId;
    private long confId;

    public DeleteParticipantRequest(long partyId, long confId) {
        super(ResultResponse.class);

        this.partyId = partyId;
        this.confId = confId;
    }

    @Override
    public ResultResponse loadDataFromNetwork() throws Exception {
        return getService().deleteParticipant(partyId, confId);
    }
}
