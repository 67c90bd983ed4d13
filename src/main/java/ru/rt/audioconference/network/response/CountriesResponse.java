/*
 * Carries a list of Country items and prefixes its string form with "Countries".
 */
package ru.rt.audioconference.network.response;

import java.util.List;

import ru.rt.audioconference.model.Country;

public class CountriesResponse extends BaseResponse<List<Country>> {
  @Override
  public String toString() {
    return "Countries" + super.toString();
  }
}
