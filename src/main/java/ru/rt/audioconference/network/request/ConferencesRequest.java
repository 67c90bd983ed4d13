/*
 * Loads the conferences between two times, both formatted by TimeUtils.formatGMT. It then removes
 * entries whose isStale() is true and sorts the rest by Conference's natural ordering, changing
 * the returned list in place. setTimeRange can replace the range after construction, so one
 * instance can query another window.
 */
package ru.rt.audioconference.network.request;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.network.response.ConferencesResponse;
import ru.rt.audioconference.util.TimeUtils;

import static ru.rt.audioconference.util.LogUtils.LOGV;
import static ru.rt.audioconference.util.LogUtils.makeLogTag;

public class ConferencesRequest extends BaseRequest<ConferencesResponse> {
    private static final String TAG = makeLogTag(ConferencesRequest.class);
    private long startTime;
    private long finishTime;

    public ConferencesRequest(long startTime, long finishTime) {
        super(ConferencesResponse.class);

        this.startTime = startTime;
        this.finishTime = finishTime;
    }

    /**
     * With no arguments both bounds are 0, so unless setTimeRange is called first the query covers
     * 0 to 0.
     */
    public ConferencesRequest() {
        this(0, 0);
    }

    public void setTimeRange(long startTime, long finishTime) {
        this.startTime = startTime;
        this.finishTime = finishTime;
    }

    @Override
    public ConferencesResponse loadDataFromNetwork() throws Exception {
        ConferencesResponse response = getService().conferences(
                TimeUtils.formatGMT(startTime), TimeUtils.formatGMT(finishTime));

        // The list is changed in place, so the response returned below carries the filtered,
        // sorted data.
        List<Conference> data = response.getData();
        LOGV(TAG, "conferences before:" + data);
        // A null or empty list skips filtering and sorting and is returned as it came.
        if (data != null && !data.isEmpty()) {
            Iterator<Conference> iterator = data.iterator();
            while (iterator.hasNext()) {
                // Removing through the iterator avoids ConcurrentModificationException. For
                // example, the list [A stale, B, C stale] leaves [B] before sorting.
                if (iterator.next().isStale()) {
                    iterator.remove();
                }
            }

            // Sort the list, using the element's compareTo() method
            Collections.sort(data);
        }
        LOGV(TAG, "conferences after:" + data);

        return response;
    }
}
