/*
 * Carries a list of Member items and prefixes its string form with "Participants".
 */
package ru.rt.audioconference.network.response;

import java.util.List;

import ru.rt.audioconference.model.Member;

public class ParticipantsResponse extends BaseResponse<List<Member>> {
  @Override
  public String toString() {
    return "Participants" + super.toString();
  }
}
