/*
 * Saves the favourites string as a single path segment of a POST. The string is passed unchanged,
 * with no local formatting or splitting.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ResultResponse;

public class FavouritesSaveRequest extends BaseRequest<ResultResponse> {
    private String favourites;

    public FavouritesSaveRequest(String favourites) {
        super(ResultResponse.class);

        this.favourites = favourites;
    }

    @Override
    public ResultResponse loadDataFromNetwork() throws Exception {
        return getService().saveFavourites(favourites);
    }
}
