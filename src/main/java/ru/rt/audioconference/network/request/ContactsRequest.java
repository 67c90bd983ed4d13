/*
 * Fetches the contacts list from the phones endpoint and returns the parsed response without any
 * filtering.
 */
package ru.rt.audioconference.network.request;

import ru.rt.audioconference.network.response.ContactsResponse;

public class ContactsRequest extends BaseRequest<ContactsResponse> {

    public ContactsRequest() {
        super(ContactsResponse.class);
    }

    @Override
    public ContactsResponse loadDataFromNetwork() throws Exception {
        return getService().contacts();
    }
}
