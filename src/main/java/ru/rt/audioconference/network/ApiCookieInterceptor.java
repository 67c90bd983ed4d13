package ru.rt.audioconference.network;

import retrofit.RequestInterceptor;

/**
 * Sends the session cookie ("JSESSIONID=...") taken from the login redirect with every request.
 */
public class ApiCookieInterceptor implements RequestInterceptor {
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void intercept(RequestFacade request) {
        // Before setSessionId, or after it is set to null, requests go out with no Cookie header.
        if (sessionId != null) {
            request.addHeader("Cookie", sessionId);
        }
    }
}
