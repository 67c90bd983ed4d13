/*
 * Sends the user name and password through the service's authorization call and returns the raw
 * Retrofit Response instead of a parsed body.
 */
package ru.rt.audioconference.network.request;

import retrofit.client.Response;

public class AuthRequest extends BaseRequest<Response> {
    private String username;
    private String password;

    public AuthRequest(String username, String password) {
        super(Response.class);

        this.username = username;
        this.password = password;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        return getService().authorization(username, password);
    }
}
