/*
 * Turns analytics events into breadcrumbs: once register stores a sink, each onAnalyticsEvent call
 * serializes the event name and bundle parameters to JSON and records the result with a "$A$:"
 * prefix. Events that arrive before registration are dropped.
 */
package crashlytics.analytics;

import android.os.Bundle;

import events.BreadcrumbSink;
import events.EventHandler;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link AnalyticsBridge} that records analytics events as breadcrumbs in a {@link BreadcrumbSink}.
 */
public class BreadcrumbEventListener implements AnalyticsBridge, EventHandler {


    private BreadcrumbSink breadcrumbSink;

    private static String serializeEvent(String name, Bundle bundle) throws JSONException {
        final JSONObject obj = new JSONObject();
        final JSONObject params = new JSONObject();

        for(String key : bundle.keySet()) {
            // A JSONException thrown here, for example for a non-finite number, is caught in
            // onAnalyticsEvent and logged rather than recorded.
            params.put(key, bundle.get(key));
        }

        obj.put("name", name);
        obj.put("parameters", params);

        return obj.toString();
    }

    @Override
    public void register(BreadcrumbSink sink) {
        this.breadcrumbSink = sink;
        Logger.getInstance().debug("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    @Override
    public void onAnalyticsEvent(String name, Bundle bundle) {
        // The field is read once into a local, so the null check and the record call use the same
        // sink reference.
        BreadcrumbSink sink = breadcrumbSink;
        if(sink != null) {
            try {
                sink.record("$A$:" + serializeEvent(name, bundle));
            } catch (JSONException e) {
                Logger.getInstance().error("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }
}
