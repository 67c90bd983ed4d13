/*
 * Carries a ConferenceMonitor payload and prefixes its string form with "ConferenceMonitor".
 */
package ru.rt.audioconference.network.response;

import ru.rt.audioconference.model.ConferenceMonitor;

public class ConferenceMonitorResponse extends BaseResponse<ConferenceMonitor> {
  @Override
  public String toString() {
    return "ConferenceMonitor" + super.toString();
  }
}
