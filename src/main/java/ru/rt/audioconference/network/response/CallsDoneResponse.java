/*
 * Carries a CallsDone payload and prefixes its string form with "CallsDone".
 */
package ru.rt.audioconference.network.response;

import ru.rt.audioconference.model.CallsDone;

public class CallsDoneResponse extends BaseResponse<CallsDone> {
  @Override
  public String toString() {
    return "CallsDone" + super.toString();
  }
}
