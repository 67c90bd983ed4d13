/*
 * Fetches /conference as a raw retrofit Response, so the caller can inspect its status and
 * headers.
 */
package ru.rt.audioconference.network.request;

import retrofit.client.Response;

public class AuthRedirectRequest extends BaseRequest<Response> {

    public AuthRedirectRequest() {
        super(Response.class);
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        return getService().authorizationRedirect();
    }
}
