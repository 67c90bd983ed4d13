/*
 * Fetches the current user's profile from the service and returns it as a UserProfileResponse.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.UserProfileResponse;

public class UserProfileRequest extends BaseRequest<UserProfileResponse> {

  public UserProfileRequest() {
    super(UserProfileResponse.class);
  }

  @Override
  public UserProfileResponse loadDataFromNetwork() throws Exception {
    return getService().userProfile();
  }
}
