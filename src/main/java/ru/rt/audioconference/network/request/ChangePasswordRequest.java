/*
 * Passes the old and new password to changePassword, which places both in the URL path. Nothing
 * here compares or validates the two values before sending.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ResultResponse;

public class ChangePasswordRequest extends BaseRequest<ResultResponse> {
    private String passwordOld;
    private String passwordNew;

    public ChangePasswordRequest(String passwordOld, String passwordNew) {
        super(ResultResponse.class);
        this.passwordOld = passwordOld;
        this.passwordNew = passwordNew;
    }

    @Override
    public ResultResponse loadDataFromNetwork() throws Exception {
        return getService().changePassword(passwordOld, passwordNew);
    }
}
