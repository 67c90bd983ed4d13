/*
 * Runs a console session against the conference API through Retrofit. It logs in, takes the
 * session id from the redirect response, then calls the redirect endpoint, lists conferences from
 * now to a year ahead and deletes one conference by id. The session id is set on the same
 * interceptor the adapter was built with, so later calls carry it.
 */
package ru.rt.audioconference;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

import ru.rt.audioconference.network.API;
import ru.rt.audioconference.network.ApiCookieInterceptor;
import ru.rt.audioconference.network.HeaderHelper;
import ru.rt.audioconference.util.TimeUtils;

public class TestClient {

    /**
     * The audioconference.server system property overrides the default server.
     */
    private static final String API_URL = System.getProperty("audioconference.server", "https://conference-api.example");

    private static ApiCookieInterceptor cookieInterceptor = new ApiCookieInterceptor();

    public static void main(String[] args) {

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setRequestInterceptor(cookieInterceptor)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setServer(API_URL)
                .build();
        API api = restAdapter.create(API.class);
        try {
            // Retrofit raises a non-2xx reply as a RetrofitError, so the login response is read in
            // the catch block.
            api.authorization("test_user", "PASSWORD_PLACEHOLDER");
        } catch (RetrofitError error) {
            System.out.printf("error.isNetworkError() : %b; message : %s; response : %s\n",
                    error.isNetworkError(), error.getMessage(), error.getResponse());
            // 302 redirect carries the session cookie
            if (!error.isNetworkError() && error.getResponse() != null && error.getResponse().getStatus() == 302) {
                System.out.printf("HeaderHelper.isAuth: %b\n", HeaderHelper.isAuth(error.getResponse()));
                // Only a response that HeaderHelper.isAuth accepts supplies the session id.
                if (HeaderHelper.isAuth(error.getResponse())) {
                    System.out.printf("cookie: %s \n", HeaderHelper.getValue(error.getResponse(), "Set-Cookie"));
                    cookieInterceptor.setSessionId(HeaderHelper.getSessionId(error.getResponse()));
                }
            }
        }

        api.authorizationRedirect();

        long now = TimeUtils.now();
        // The listing window runs from now to one year later, and both ends are sent as GMT
        // strings.
        long till = TimeUtils.addYear(now);

        System.out.println(api.conferences(TimeUtils.formatGMT(now), TimeUtils.formatGMT(till)).toString());

        System.out.println(api.conferenceDelete(34721L));
    }
}
