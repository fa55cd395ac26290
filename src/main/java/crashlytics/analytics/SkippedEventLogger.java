package crashlytics.analytics;

import android.os.Bundle;

import logging.Logger;

/**
 * Implementation of an {@link AnalyticsEventListener} that skips handling any events.
 */
public class SkippedEventLogger implements AnalyticsEventListener {
    public SkippedEventLogger() {}

    /**
     * Every event is dropped; each call only logs a debug line.
     */
    @Override
    public void onAnalyticsEvent(String name, Bundle bundle) {
        Logger.getInstance().debug("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
