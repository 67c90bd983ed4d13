/*
 * Reads the stored favourites value as a RowValueResponse; FavouritesSaveRequest writes that
 * value.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.RowValueResponse;

public class FavouritesRequest extends BaseRequest<RowValueResponse> {

    public FavouritesRequest() {
        super(RowValueResponse.class);
    }

    @Override
    public RowValueResponse loadDataFromNetwork() throws Exception {
        return getService().getFavourites();
    }
}
