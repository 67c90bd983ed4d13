/*
 * Carries a result of the ResParty kind and prefixes its string form with "Result".
 */
package ru.rt.audioconference.network.response;

import ru.rt.audioconference.model.Result;

public class PartyResultResponse extends BaseResponse<Result<Result.ResParty>> {
  @Override
  public String toString() {
    return "Result" + super.toString();
  }
}
