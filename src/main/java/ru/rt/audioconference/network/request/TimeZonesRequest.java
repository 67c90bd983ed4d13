/*
 * Asks the service for the list of time zones and returns it as a TimeZonesResponse.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.TimeZonesResponse;

public class TimeZonesRequest extends BaseRequest<TimeZonesResponse> {

  public TimeZonesRequest() {
    super(TimeZonesResponse.class);
  }

  @Override
  public TimeZonesResponse loadDataFromNetwork() throws Exception {
    return getService().timeZones();
  }
}
