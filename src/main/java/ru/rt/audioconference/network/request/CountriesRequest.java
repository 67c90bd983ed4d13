/*
 * Fetches the static favoriteTowns.json data as a CountriesResponse. It takes no arguments and
 * returns the parsed file unchanged.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.CountriesResponse;

public class CountriesRequest extends BaseRequest<CountriesResponse> {

    public CountriesRequest() {
        super(CountriesResponse.class);
    }

    @Override
    public CountriesResponse loadDataFromNetwork() throws Exception {
        return getService().countries();
    }
}
