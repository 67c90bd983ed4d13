/*
 * Sends the given time zone id to the service through saveTimeZoneId and returns its
 * ResultResponse, which is declared as this request's result type.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ResultResponse;

public class TimeZoneIdSaveRequest extends BaseRequest<ResultResponse> {

  private String timeZoneId;

  public TimeZoneIdSaveRequest(String timeZoneId) {
    super(ResultResponse.class);
    this.timeZoneId = timeZoneId;
  }

  @Override
  public ResultResponse loadDataFromNetwork() throws Exception {
    return getService().saveTimeZoneId(timeZoneId);
  }
}
