/*
 * Carries a UserProfile payload and prefixes its string form with "UserProfile".
 */
package ru.rt.audioconference.network.response;

import ru.rt.audioconference.model.UserProfile;

public class UserProfileResponse extends BaseResponse<UserProfile> {
  @Override
  public String toString() {
    return "UserProfile" + super.toString();
  }
}
