/*
 * Carries a RowValue payload and prefixes its string form with "RowValue".
 */
package ru.rt.audioconference.network.response;

import ru.rt.audioconference.model.RowValue;

public class RowValueResponse extends BaseResponse<RowValue> {
  @Override
  public String toString() {
    return "RowValue" + super.toString();
  }
}
