/*
 * Carries a plain Res result and prefixes its string form with "Result".
 */
package ru.rt.audioconference.network.response;

import ru.rt.audioconference.model.Result;

public class ResultResponse extends BaseResponse<Result<Result.Res>> {
  @Override
  public String toString() {
    return "Result" + super.toString();
  }
}
