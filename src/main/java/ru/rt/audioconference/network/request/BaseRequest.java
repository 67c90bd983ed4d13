/*
 * Common base for every request here: it binds each one to the API interface with its result class
 * and attaches a RetryPolicy.
 */
package ru.rt.audioconference.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import ru.rt.audioconference.network.API;
import ru.rt.audioconference.network.RetryPolicy;

public abstract class BaseRequest<T> extends RetrofitSpiceRequest<T, API> {

    public BaseRequest(Class<T> clazz) {
        super(clazz, API.class);
        setRetryPolicy(new RetryPolicy());
    }
}
