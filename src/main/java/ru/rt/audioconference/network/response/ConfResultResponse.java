/*
 * Carries a result of the ResConf kind and prefixes its string form with "Result".
 */
package ru.rt.audioconference.network.response;

import ru.rt.audioconference.model.Result;

public class ConfResultResponse extends BaseResponse<Result<Result.ResConf>> {
  @Override
  public String toString() {
    return "Result" + super.toString();
  }
}
