/*
 * Carries a ConferenceDetail payload and prefixes its string form with "ConferenceDetail".
 */
package ru.rt.audioconference.network.response;

import ru.rt.audioconference.model.ConferenceDetail;

public class ConferenceDetailResponse extends BaseResponse<ConferenceDetail> {
  @Override
  public String toString() {
    return "ConferenceDetail" + super.toString();
  }
}
