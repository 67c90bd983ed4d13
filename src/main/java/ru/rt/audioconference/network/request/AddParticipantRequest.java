/*
 * Adds one Member to a conference by sending its type, status, normalized phone number and note to
 * addParticipant.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.Helper;
import ru.rt.audioconference.model.Member;
import ru.rt.audioconference.network.response.PartyResultResponse;

public class AddParticipantRequest extends BaseRequest<PartyResultResponse> {
    private Member member;
    private long confId;

    public AddParticipantRequest(Member member, long confId) {
        super(PartyResultResponse.class);

        this.member = member;
        this.confId = confId;
    }

    @Override
    public PartyResultResponse loadDataFromNetwork() throws Exception {
        // The note fills the partyName segment. The phone number is normalized when the request
        // runs, not when the request is built.
        return getService().addParticipant(member.getType(),
                member.getStatus(), Helper.normalizePhoneNumber(member.getPnumber()),
                confId, member.getNote());
    }
}
