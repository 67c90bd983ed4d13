package ru.rt.audioconference.network;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;

/**
 * Spice service that owns the Retrofit adapter for API. The interceptor is static, so all adapters
 * share one instance.
 */
public class RestService extends RetrofitGsonSpiceService {
    public static ApiCookieInterceptor cookieInterceptor;
    private static final String BASE_URL = "https://audioconference.example";

    static {
        // Created once, when the class loads, before any adapter can be built.
        cookieInterceptor = new ApiCookieInterceptor();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Requests typed with API depend on this registration to obtain their service.
        addRetrofitInterface(API.class);
    }

    @Override
    protected String getServerUrl() {
        // the "audioconference.server" system property points the app at another server
        return System.getProperty("audioconference.server", BASE_URL);
    }

    /**
     * The shared cookie interceptor is attached to every request this adapter builds.
     */
    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // Request bodies and URLs carry passwords, so they are not logged
        return super.createRestAdapterBuilder().setRequestInterceptor(cookieInterceptor)
                .setLog(new AndroidLog("acs_")).setLogLevel(RestAdapter.LogLevel.NONE);
    }
}
