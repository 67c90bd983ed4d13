package ru.rt.audioconference.network;

import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * No retries: a failure, such as the login's 302, reaches the listener at once.
 */
public class RetryPolicy implements com.octo.android.robospice.retry.RetryPolicy {

    @Override
    public int getRetryCount() {
        // Zero retries, so the delay and the retry hook have nothing to act on.
        return 0;
    }

    @Override
    public void retry(SpiceException e) {
    }

    @Override
    public long getDelayBeforeRetry() {
        return 0;
    }
}
