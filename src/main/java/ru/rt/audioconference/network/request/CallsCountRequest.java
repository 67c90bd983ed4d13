/*
 * Asks callsCount for one id and returns the unparsed Response, so the caller has to read the body
 * itself.
 */
package ru.rt.audioconference.network.request;

import retrofit.client.Response;

public class CallsCountRequest extends BaseRequest<Response> {
    private long id;

    public CallsCountRequest(long id) {
        super(Response.class);

        this.id = id;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        return getService().callsCount(id);
    }
}
