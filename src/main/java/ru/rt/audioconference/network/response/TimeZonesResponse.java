/*
 * Carries a list of TimeZone items and prefixes its string form with "TimeZones".
 */
package ru.rt.audioconference.network.response;

import java.util.List;

import ru.rt.audioconference.model.TimeZone;

public class TimeZonesResponse extends BaseResponse<List<TimeZone>> {
  @Override
  public String toString() {
    return "TimeZones" + super.toString();
  }
}
