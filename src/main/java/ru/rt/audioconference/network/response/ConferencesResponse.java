/*
 * Carries a list of Conference items and prefixes its string form with "Conferences".
 */
package ru.rt.audioconference.network.response;

import java.util.List;

import ru.rt.audioconference.model.Conference;

public class ConferencesResponse extends BaseResponse<List<Conference>> {
  @Override
  public String toString() {
    return "Conferences" + super.toString();
  }
}
